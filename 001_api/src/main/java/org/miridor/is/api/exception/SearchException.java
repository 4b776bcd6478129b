package org.miridor.is.api.exception;

/**
 * A search could not be carried out.
 */
public class SearchException extends Exception {

	/**
	 * Only wraps a cause. Its message is the cause's toString.
	 */
	private static final long serialVersionUID = 1L;

	/** Creates the exception for the given cause. */
	public SearchException(Throwable cause) {
		super(cause);
	}
}
