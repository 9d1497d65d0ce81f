package me.belnerio.csp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.plugin.Plugin;

/**
 * Plays the cloud on 127.0.0.1:4155 while the proxy stand-in loads the plug-in from target/csp.jar.
 * The steps share that one proxy and connection, so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainIT {

	static ServerSocket server;
	static Socket cloud;
	static BufferedReader in;
	static PrintWriter out;
	static BungeeCord proxy;
	static Plugin plugin;

	@BeforeClass
	public static void enable() throws Exception {
		// The socket listens before the proxy is built, so a connection the plug-in makes while
		// enabling waits in the backlog of one until the accept below.
		server = new ServerSocket(4155, 1, InetAddress.getLoopbackAddress());
		File plugins = new File("target/it/plugins");
		plugins.mkdirs();
		Files.copy(new File("target/csp.jar").toPath(), new File(plugins, "csp.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		proxy = new BungeeCord(plugins);
		plugin = proxy.getPluginManager().getPlugin("csp");
		cloud = server.accept();
		// A reply that never comes fails readLine after 10 seconds instead of hanging the build.
		cloud.setSoTimeout(10000);
		in = new BufferedReader(new InputStreamReader(cloud.getInputStream()));
		out = new PrintWriter(cloud.getOutputStream(), true);
	}

	static String send(String line) throws Exception {
		out.println(line);
		return in.readLine();
	}

	static Object connection(String getter) throws Exception {
		// The plug-in's classes live in its own class loader, so Connection is looked up there and
		// its static no-argument getter is invoked.
		return Class.forName("me.belnerio.csp.conn.Connection", true, plugin.getClass().getClassLoader()).getMethod(getter).invoke(null);
	}

	@Test
	public void a_start() throws Exception {
		assertEquals("handshake bungeecord", in.readLine());
		assertEquals("Steve disconnected: §cLobby-Server is offline.", proxy.connect("Steve"));
	}

	@Test
	public void b_handshake() throws Exception {
		// None of these three lines may answer, since the next line read must be the register
		// reply; the getters below expect the first handshake's values, not the second's.
		out.println("HANDSHAKE Proxy-1 4f3a 25577 512 Proxy");
		out.println("handshake Proxy-2 4f3b 25578 256");
		out.println("status");
		assertEquals("say [BUNGEE] Registered new Server: s0", send("register s0 127.0.0.1 25565"));
		assertEquals("Proxy-1", connection("getServerName"));
		assertEquals("4f3a", connection("getServerUUID"));
		assertEquals(25577, connection("getServerPort"));
		assertEquals(512, connection("getServerRam"));
		assertEquals("Proxy", connection("getServerGroupName"));
	}

	@Test
	public void c_register() throws Exception {
		assertEquals("say [BUNGEE] Registered new Server: s1", send("register s1 127.0.0.1 25566"));
		assertEquals(25566, proxy.getServerInfo("s1").getAddress().getPort());
		assertEquals("say [BUNGEE] Registered new Server: Lobby", send("register Lobby 127.0.0.1 25567"));
		assertEquals("say [BUNGEE] Registered new Server: main", send("register main 127.0.0.1 25568 x"));
		// Lobby was registered yet is absent afterwards, and the lobby field below still holds
		// main even after s2 is also registered with x.
		assertNull(proxy.getServerInfo("Lobby"));
		assertEquals("say [BUNGEE] Registered new Server: s2", send("register s2 127.0.0.1 25569 x"));
		assertSame(proxy.getServerInfo("main"), plugin.getClass().getField("lobby").get(null));
	}

	@Test
	public void d_players() {
		// Without a named server the player goes to main, the lobby set in c_register.
		assertEquals("Alex connected to main", proxy.connect("Alex"));
		assertEquals("Alex connected to s1", proxy.connect("Alex s1"));
	}

	@Test
	public void e_end() throws Exception {
		out.println("end");
		assertTrue(proxy.stops.tryAcquire(10, TimeUnit.SECONDS));
	}

	@Test
	public void f_connectionLost() throws Exception {
		cloud.close();
		// A second permit shows that the plug-in calls stop again once the cloud closes its side.
		assertTrue(proxy.stops.tryAcquire(10, TimeUnit.SECONDS));
	}

	@Test
	public void g_noCloud() throws Exception {
		server.close();
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", new File("stubs/target/bungeecord.jar").getAbsolutePath())
				.directory(new File("target/it")).redirectErrorStream(true).redirectOutput(new File("target/it/noCloud.log")).start();
		boolean stopped = process.waitFor(20, TimeUnit.SECONDS);
		process.destroy();
		assertTrue(stopped);
		// Exit code 0 comes from main's System.exit after stop releases a permit.
		assertEquals(0, process.exitValue());
	}
}
