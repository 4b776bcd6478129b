package org.miridor.is.api.exception;

/**
 * A caller is not allowed to use a service, e.g. a wrong authorization key for push indexing.
 */
public class AuthorizationException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Creates the exception with a message. */
	public AuthorizationException(String message) {
		super(message);
	}

	/** Creates the exception for the given cause. */
	public AuthorizationException(Throwable cause) {
		// With only a cause, the message is the cause's toString, or null when the cause is null.
		super(cause);
	}
}
