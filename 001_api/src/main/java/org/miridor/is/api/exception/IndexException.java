package org.miridor.is.api.exception;

/**
 * The index could not be read, written or opened.
 */
public class IndexException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Creates the exception with a message. */
	public IndexException(String message) {
		// Use this when there is no underlying exception, since no cause can be passed with it.
		super(message);
	}

	/** Creates the exception for the given cause. */
	public IndexException(Throwable cause) {
		super(cause);
	}
}
