/*
 * Base for cloud commands, holding a label and an empty execute that subclasses override.
 */
package me.belnerio.csp.ns.cc;

public class ConnectionCommand {

	private String label;

	public ConnectionCommand(String label) {
		this.label = label;
	}

	public void execute(String[] args) {

	}

	public String getLabel() {
		return label;
	}
}
