/*
 * Splits each incoming line into a label and arguments, then runs every registered command whose
 * label matches, ignoring case.
 */
package me.belnerio.csp.ns.cc;

import java.util.ArrayList;

import me.belnerio.csp.ns.cc.cmds.end;
import me.belnerio.csp.ns.cc.cmds.handshake;
import me.belnerio.csp.ns.cc.cmds.register;

public class ConnectionCommands {
	
	private static ArrayList<ConnectionCommand> connectionCommands = new ArrayList<>();
	
	/**
	 * Each construction appends the three commands to the shared static list again, and since
	 * every match runs, a second instance would make each command run twice.
	 */
	public ConnectionCommands() {
		connectionCommands.add(new handshake());
		connectionCommands.add(new end());
		connectionCommands.add(new register());
	}
	
	public ArrayList<ConnectionCommand> getConnectionCommands() {
		return connectionCommands;
	}

	public static void executeCommand(String label, String[] args) {
		for (ConnectionCommand command : connectionCommands) {
			if (label.equalsIgnoreCase(command.getLabel())) {
				command.execute(args);
			}
		}
	}
	
	public static void executeOnClient(String msg) {
		if(msg.contains(" ")) {
			String[] cmd = msg.split(" ");
			String label = cmd[0];
			String preArgsText = "";
			// Joining and then splitting again drops trailing empty strings, so "register s1 host
			// 25565" yields the label register and the args [s1, host, 25565].
			for(int i = 1; i < cmd.length; i++) {
				preArgsText += cmd[i] + " ";
			}
			executeCommand(label, preArgsText.split(" "));
		}else {
			String[] args = {};
			executeCommand(msg, args);
		}
	}
}
