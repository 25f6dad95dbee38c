package com.ixleria.cwf.model;

/**
 * Stand-in for the Ixleria Dashboard host's CoreInstance: an instance known to the dashboard core.
 */
public class CoreInstance {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
