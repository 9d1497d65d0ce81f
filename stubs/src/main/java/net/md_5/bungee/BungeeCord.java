/*
 * Each stop() adds a permit to stops, so main and the tests wait on it instead of the process
 * ending. Server info and player objects are dynamic proxies that answer only a few methods.
 */
package net.md_5.bungee;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Stand-in for the BungeeCord proxy program, which no registry serves; it is not the real proxy. It
 * loads and enables the plug-in jars of a plugins folder through the API's own PluginManager and keeps
 * the server map. It has no network for players: each line typed at its console is one, "NAME" for a
 * first connection and "NAME SERVER" for a switch. stop() disables the plug-ins and lets main end the
 * process.
 */
public class BungeeCord extends ProxyServer {

	private final Logger logger = Logger.getLogger("BungeeCord");
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, ServerInfo> servers = new HashMap<>();
	private final Map<String, ServerInfo> playerServers = new HashMap<>();
	public final Semaphore stops = new Semaphore(0);

	public BungeeCord(File plugins) {
		ProxyServer.setInstance(this);
		pluginManager.detectPlugins(plugins);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
	}

	public static void main(String[] args) throws InterruptedException {
		BungeeCord proxy = new BungeeCord(new File("plugins"));
		Thread console = new Thread(() -> {
			Scanner in = new Scanner(System.in);
			while (in.hasNextLine()) {
				System.out.println(proxy.connect(in.nextLine()));
			}
		});
		console.setDaemon(true);
		console.start();
		proxy.stops.acquire();
		System.exit(0);
	}

	/**
	 * Fires the ServerConnectEvent for a console line and tells where the player ends up.
	 */
	public String connect(String line) {
		String[] words = line.trim().split(" +");
		String name = words[0];
		ServerInfo current = playerServers.get(name);
		Server server = current == null ? null : stub(Server.class, (p, m, a) -> m.getName().equals("getInfo") ? current : null);
		String[] reason = new String[1];
		ProxiedPlayer player = stub(ProxiedPlayer.class, (p, m, a) -> {
			if (m.getName().equals("disconnect")) {
				reason[0] = String.valueOf(a[0]);
			}
			return m.getName().equals("getName") ? name : m.getName().equals("getServer") ? server : null;
		});
		ServerInfo target = pluginManager.callEvent(new ServerConnectEvent(player, words.length > 1 ? servers.get(words[1]) : null)).getTarget();
		if (reason[0] != null) {
			playerServers.remove(name);
			return name + " disconnected: " + reason[0];
		}
		if (target == null) {
			return name + " has no server to connect to";
		}
		playerServers.put(name, target);
		return name + " connected to " + target.getName();
	}

	private static <T> T stub(Class<T> type, InvocationHandler answers) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, answers));
	}

	@Override
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		return stub(ServerInfo.class, (p, m, a) -> m.getName().equals("getName") ? name
				: m.getName().equals("getAddress") ? address : m.getName().equals("equals") ? p == a[0] : null);
	}

	@Override
	public Map<String, ServerInfo> getServers() {
		return servers;
	}

	@Override
	public ServerInfo getServerInfo(String name) {
		return servers.get(name);
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	/**
	 * The real proxy's stop also disconnects players and ends the JVM itself. This one only calls
	 * onDisable on each plug-in and releases a permit, and every call releases another.
	 */
	@Override
	public void stop() {
		System.out.println("Stopping the proxy.");
		for (Plugin plugin : pluginManager.getPlugins()) {
			plugin.onDisable();
		}
		stops.release();
	}

	@Override
	public void stop(String reason) { stop(); }

	@Override public String getName() { return "BungeeCord"; }
	@Override public String getVersion() { return "stand-in"; }
	/**
	 * Returns the message key unchanged, where the real proxy looks up and formats the message
	 * text.
	 */
	@Override public String getTranslation(String name, Object... args) { return name; }
	@Override public Collection<ProxiedPlayer> getPlayers() { return null; }
	@Override public ProxiedPlayer getPlayer(String name) { return null; }
	@Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
	@Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
	@Override public ReconnectHandler getReconnectHandler() { return null; }
	@Override public void setReconnectHandler(ReconnectHandler handler) { }
	@Override public void registerChannel(String channel) { }
	@Override public void unregisterChannel(String channel) { }
	@Override public Collection<String> getChannels() { return null; }
	@Override public String getGameVersion() { return null; }
	@Override public int getProtocolVersion() { return 0; }
	/**
	 * Gives null for a general SocketAddress, while the real proxy builds server info from it.
	 * Here only the InetSocketAddress overload works.
	 */
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
	@Override public CommandSender getConsole() { return null; }
	@Override public File getPluginsFolder() { return null; }
	@Override public TaskScheduler getScheduler() { return null; }
	@Override public int getOnlineCount() { return 0; }
	@Override public void broadcast(String message) { }
	@Override public void broadcast(BaseComponent... message) { }
	@Override public void broadcast(BaseComponent message) { }
	@Override public Collection<String> getDisabledCommands() { return null; }
	@Override public ProxyConfig getConfig() { return null; }
	@Override public Collection<ProxiedPlayer> matchPlayer(String name) { return null; }
	@Override public Title createTitle() { return null; }
	@Override public Unsafe unsafe() { return null; }
}
