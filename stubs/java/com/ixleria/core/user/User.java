package com.ixleria.core.user;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Ixleria Dashboard host's User: a dashboard user and the roles it holds on products.
 */
public class User {
	private final int id;
	private String account;
	private boolean enabled = true;
	private final List<Permission> permissions = new ArrayList<Permission>();
	private boolean disAllowPermissionUpdates;

	public User(int id, String account) {
		this.id = id;
		this.account = account;
	}

	public int getId() {
		return id;
	}

	/** @return the account name, e.g. DOMAIN\\user */
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<Permission> getPermissions() {
		return permissions;
	}

	/** @return true when the user holds the dashboard (core) administrator role */
	public boolean isCoreAdmin() {
		return hasRole("DashboardAdministrator") || hasRole("CoreAdministrator");
	}

	/**
	 * @return true when the user administers products; the host knows one product, so the names only
	 *         matter to callers
	 */
	public boolean isProductAdmin(String productName, String productInstanceName) {
		return isCoreAdmin() || hasRole("ProductAdministrator");
	}

	public boolean isDisAllowPermissionUpdates() {
		return disAllowPermissionUpdates;
	}

	public void setDisAllowPermissionUpdates(boolean disAllowPermissionUpdates) {
		this.disAllowPermissionUpdates = disAllowPermissionUpdates;
	}

	private boolean hasRole(String roleName) {
		for (Permission permission : permissions) {
			if (roleName.equalsIgnoreCase(permission.getRole())) {
				return true;
			}
		}
		return false;
	}
}
