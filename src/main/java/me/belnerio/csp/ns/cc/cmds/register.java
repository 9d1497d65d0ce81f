/*
 * Adds a server announced by the cloud to the proxy's server map and reports back with a say line.
 * Three arguments are id, host and port. A fourth argument, whose value is never read, also makes
 * the server the lobby if none is set yet. Both paths then remove any entry named lobby.
 */
package me.belnerio.csp.ns.cc.cmds;

import java.net.InetSocketAddress;

import me.belnerio.csp.Main;
import me.belnerio.csp.conn.Connection;
import me.belnerio.csp.ns.cc.ConnectionCommand;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;

public class register extends ConnectionCommand {

	public register() {
		super("register");
	}

	@Override
	public void execute(String[] args) {
		if (args.length == 3) {
			String id = args[0];
			String ip = args[1];
			int port = Integer.parseInt(args[2]);
			// createUnresolved builds the address without a DNS lookup, and the id serves as both
			// map key and server name, so a later register with the same id replaces the entry.
			ServerInfo info = ProxyServer.getInstance()
					.constructServerInfo(id, InetSocketAddress.createUnresolved(ip, port),
							"§aCloudSystemPhobos Server", false);
			ProxyServer.getInstance().getServers().put(id, info);
			System.out.println("[CLOUD] Registered new Server.");
			Connection.writeCommand("say [BUNGEE] Registered new Server: " + id);
			try {
				// remove any server registered under the name "lobby"
				for (ServerInfo sinfo : ProxyServer.getInstance().getServers().values()) {
					if (sinfo.getName().equalsIgnoreCase("lobby")) {
						ProxyServer.getInstance().getServers().values().remove(sinfo);
					}
				}
			} catch (Exception e) {
			}
		} else if (args.length == 4) {
			String id = args[0];
			String ip = args[1];
			int port = Integer.parseInt(args[2]);
			ServerInfo info = ProxyServer.getInstance()
					.constructServerInfo(id, InetSocketAddress.createUnresolved(ip, port),
							"§aCloudSystemPhobos Server", false);
			ProxyServer.getInstance().getServers().put(id, info);
			// Only the first four-argument server becomes the lobby, and later ones leave
			// Main.lobby unchanged.
			if (Main.lobby == null) {
				Main.lobby = info;
			}
			System.out.println("[CLOUD] Registered new Server.");
			Connection.writeCommand("say [BUNGEE] Registered new Server: " + id);
			try {
				// remove any server registered under the name "lobby"
				for (ServerInfo sinfo : ProxyServer.getInstance().getServers().values()) {
					if (sinfo.getName().equalsIgnoreCase("lobby")) {
						ProxyServer.getInstance().getServers().values().remove(sinfo);
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
