package org.miridor.is.api.exception;

/**
 * A file of the MiriDor IS home (configuration, access data, logs) could not be read or written.
 */
public class FileException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Creates the exception for the given cause. */
	public FileException(Throwable cause) {
		// Only wraps a cause. Its message is the cause's toString.
		super(cause);
	}
}
