package com.ixleria.sqlsafe.exception;

/**
 * Error raised by the console's services when the management service
 * can't be reached or its answer can't be used.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public static ServiceException cannotMapToObject(Throwable cause) {
		return new ServiceException("Can't map the service's answer to an object: " + cause.getMessage(), cause);
	}

	public static ServiceException notImplemented() {
		return new ServiceException("Not implemented");
	}

	public static ServiceException errorDuringGettingData() {
		return new ServiceException("Error during getting data");
	}
}
