package com.ixleria.cwf.model;

/**
 * Stand-in for the Ixleria Dashboard host's UpdateUserPermissions: one role on one product, in an UpdateUser.
 */
public class UpdateUserPermissions {
	private int productId;
	private int roleId;

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
}
