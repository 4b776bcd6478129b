package org.miridor.is.api.exception;

/**
 * A configuration or log file could not be parsed.
 */
public class ParseException extends Exception {

	/**
	 * This is not java.text.ParseException, which CvsChangeLogParser catches. Mind the import.
	 */
	private static final long serialVersionUID = 1L;

	/** Creates the exception for the given cause. */
	public ParseException(Throwable cause) {
		super(cause);
	}
}
