/*
 * Stores the name, UUID, port, RAM and group name that a five-argument handshake line reports into
 * Connection's static fields.
 */
package me.belnerio.csp.ns.cc.cmds;

import me.belnerio.csp.conn.Connection;
import me.belnerio.csp.ns.cc.ConnectionCommand;

public class handshake extends ConnectionCommand{

	public handshake() {
		super("handshake");
	}
	
	@Override
	public void execute(String[] args) {
		// Any other argument count is ignored, and a non-numeric port or RAM throws, which stops
		// the proxy through the listener's catch.
		if(args.length == 5) {
			String name = args[0];
			String uuid = args[1];
			int port = Integer.parseInt(args[2]);
			int ram = Integer.parseInt(args[3]);
			String groupName = args[4];
			Connection.setServerName(name);
			Connection.setServerUUID(uuid);
			Connection.setServerPort(port);
			Connection.setServerRam(ram);
			Connection.setServerGroupName(groupName);
			System.out.println("[SERVER] Server Infos recived. [Name: " + name + " | UUID: " + uuid + " | Group: " + groupName + " | Port: " + port + " | Ram: " + ram + "]");
		}
	}
}
