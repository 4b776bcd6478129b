package org.miridor.is.api.exception;

/**
 * No repository with the requested id is configured.
 */
public class RepositoryNotFoundException extends Exception {

	/**
	 * Only a message constructor exists, so no cause can be attached.
	 */
	private static final long serialVersionUID = 1L;

	/** Creates the exception with a message. */
	public RepositoryNotFoundException(String message) {
		super(message);
	}
}
