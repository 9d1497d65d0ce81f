package me.belnerio.csp.conn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import me.belnerio.csp.ns.cc.ConnectionCommands;

import net.md_5.bungee.BungeeCord;

public class Connection {

	static Socket socket;

	private static String groupName, uuid;
	private static int port, ram;
	private static String name;

	
	public static void buildUpConnection() {
		try {
			// If this connection fails with an IOException, the whole proxy is stopped instead of
			// running without the cloud.
			socket = new Socket("127.0.0.1", 4155);
			socket.setKeepAlive(true);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("CONNECTION TO CLOUD FAILED! STOPPING...");
			BungeeCord.getInstance().stop();
			return;
		}
		System.out.println("Connected to Cloud.");
		new ConnectionCommands();
		// The reader runs on its own thread so that onEnable can return, and the two-second pause
		// comes before the first read.
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
				Connection.startServerMessageListening();
			}
		});
		t1.start();
	}
	
	public static void startServerMessageListening() {
		try {
			InputStream in = socket.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String s = null;
			// An exception from a command, such as a non-numeric port in a handshake, lands in
			// this inner catch and stops the proxy.
			try {
				while ((s = reader.readLine()) != null) {
					if (socket.isClosed() || reader == null || socket == null) {
						System.out.println("CONNECTION TO CLOUD LOST! STOPPING...");
						BungeeCord.getInstance().stop();
					} else {
						ConnectionCommands.executeOnClient(s);
					}
				}
				System.out.println("CONNECTION TO CLOUD LOST! STOPPING...");
				BungeeCord.getInstance().stop();
			} catch (Exception e) {
				System.out.println("CONNECTION TO CLOUD INTERUPPTED! STOPPING...");
				BungeeCord.getInstance().stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}
	
	public static void close() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void writeCommand(String cmd) {
		if (socket == null) {
			return;
		}
		try {
			OutputStream out = socket.getOutputStream();
			// Each call wraps the stream anew and appends a newline so the cloud reads one command
			// per line, and flush sends it at once.
			PrintWriter writer = new PrintWriter(out);
			writer.write(cmd + "\n");
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getServerGroupName() {
		return groupName;
	}

	public static String getServerUUID() {
		return uuid;
	}

	public static int getServerPort() {
		return port;
	}

	public static int getServerRam() {
		return ram;
	}
	
	public static String getServerName() {
		return name;
	}

	public static void setServerGroupName(String groupName) {
		Connection.groupName = groupName;
	}

	public static void setServerUUID(String uuid) {
		Connection.uuid = uuid;
	}

	public static void setServerPort(int port) {
		Connection.port = port;
	}

	public static void setServerRam(int ram) {
		Connection.ram = ram;
	}
	
	public static void setServerName(String name) {
		Connection.name = name;
	}
}
