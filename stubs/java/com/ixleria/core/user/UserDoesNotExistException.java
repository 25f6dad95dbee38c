package com.ixleria.core.user;

/**
 * Stand-in for the Ixleria Dashboard host's UserDoesNotExistException (checked): no such user (or not a domain account).
 */
public class UserDoesNotExistException extends Exception {
	private static final long serialVersionUID = 1L;

	public UserDoesNotExistException(String message) {
		super(message);
	}
}
