package com.ixleria.core.user;

/**
 * Stand-in for the Ixleria Dashboard host's Permission: a user holds a role on a product.
 */
public class Permission {
	private int userid;
	private int roleid;
	private int productid;
	private String role;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getRoleid() {
		return roleid;
	}

	public void setRoleid(int roleid) {
		this.roleid = roleid;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	/** @return the role's name, e.g. "ProductAdministrator" */
	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
