package com.ixleria.core.user;

/**
 * Stand-in for the Ixleria Dashboard host's UserPermission: one user with the permissions it holds, as listed
 * by CoreRestClient.getUsers().
 */
public class UserPermission {
	private final User user;

	public UserPermission(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}
