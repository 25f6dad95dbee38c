package com.ixleria.cwf.model;

/**
 * Stand-in for the Ixleria Dashboard host's Role: a dashboard role, e.g. "ProductAdministrator".
 */
public class Role {
	private final int roleId;
	private final String roleName;

	public Role(int roleId, String roleName) {
		this.roleId = roleId;
		this.roleName = roleName;
	}

	public int getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}
}
