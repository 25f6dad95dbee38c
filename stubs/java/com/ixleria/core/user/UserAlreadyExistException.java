package com.ixleria.core.user;

/**
 * Stand-in for the Ixleria Dashboard host's UserAlreadyExistException (checked): the account to create is already a user.
 */
public class UserAlreadyExistException extends Exception {
	private static final long serialVersionUID = 1L;

	public UserAlreadyExistException(String message) {
		super(message);
	}
}
