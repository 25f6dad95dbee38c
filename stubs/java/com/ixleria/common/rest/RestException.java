package com.ixleria.common.rest;

/**
 * Stand-in for the Ixleria Dashboard host's RestException: a failed REST call, carrying the message the
 * service returned.
 */
public class RestException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String restApiMessage;

	public RestException(String message) {
		this(message, (String) null);
	}

	public RestException(String message, Throwable cause) {
		super(message, cause);
		this.restApiMessage = null;
	}

	public RestException(String message, String restApiMessage) {
		super(message);
		this.restApiMessage = restApiMessage;
	}

	/**
	 * @return the service's message; if this exception has none, the first one found along the cause chain
	 */
	public String getRestApiMessage() {
		Throwable t = this;
		while (t != null) {
			if (t instanceof RestException && ((RestException) t).restApiMessage != null) {
				return ((RestException) t).restApiMessage;
			}
			t = t.getCause() != t ? t.getCause() : null;
		}
		return null;
	}
}
