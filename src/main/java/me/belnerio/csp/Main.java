/*
 * Connects the proxy to the cloud controller at startup, sends a handshake line, and sends each
 * player's first connection to the lobby that the register command stores.
 */
package me.belnerio.csp;

import me.belnerio.csp.conn.Connection;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public class Main extends Plugin implements Listener {
	
	/**
	 * Stays null until a four-argument register message arrives, and while it is null every
	 * connect attempt disconnects the player.
	 */
	public static ServerInfo lobby;
	
	@Override
	public void onEnable() {
		Connection.buildUpConnection();
		Connection.writeCommand("handshake bungeecord");
		BungeeCord.getInstance().getPluginManager().registerListener(this, this);
	}
	
	@EventHandler
	public void onConnect(ServerConnectEvent e) {
		if(lobby != null) {
			if(e.getPlayer().getServer() == null) {
				e.setTarget(lobby);
				e.setCancelled(false);
			}
		}else {
			e.getPlayer().disconnect("§cLobby-Server is offline.");
		}
	}

}
