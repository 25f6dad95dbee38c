package com.ixleria.cwf.model;

import java.util.List;

/**
 * Stand-in for the Ixleria Dashboard host's UpdateUser: the new account, enabled flag and permissions of a user.
 */
public class UpdateUser {
	private String account;
	private Boolean isEnabled;
	private List<UpdateUserPermissions> permissions;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public Boolean getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public List<UpdateUserPermissions> getPermissions() {
		return permissions;
	}

	public void setPermissions(List<UpdateUserPermissions> permissions) {
		this.permissions = permissions;
	}
}
