package com.ixleria.core.user;

/**
 * Stand-in for the Ixleria Dashboard host's UserHasNoActiveDirectoryAccess (checked): the directory of the account cannot be reached.
 */
public class UserHasNoActiveDirectoryAccess extends Exception {
	private static final long serialVersionUID = 1L;

	public UserHasNoActiveDirectoryAccess(String message) {
		super(message);
	}
}
