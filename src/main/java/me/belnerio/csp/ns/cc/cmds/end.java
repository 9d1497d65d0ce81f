/*
 * Connection command "end" that shuts the proxy down by calling BungeeCord's stop.
 */
package me.belnerio.csp.ns.cc.cmds;

import me.belnerio.csp.ns.cc.ConnectionCommand;

import net.md_5.bungee.BungeeCord;

public class end extends ConnectionCommand {

	public end() {
		super("end");
	}

	@Override
	public void execute(String[] args) {
		BungeeCord.getInstance().stop();
	}
}
