package org.miridor.is.api.exception;

/**
 * A crawl or the processing of a crawled object failed.
 */
public class CrawlException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Creates the exception with a message. */
	public CrawlException(String message) {
		super(message);
	}

	/** Creates the exception for the given cause. */
	public CrawlException(Throwable cause) {
		// The message becomes the cause's toString. Use the two-argument constructor to keep a
		// message of your own.
		super(cause);
	}

	/** Creates the exception with a message and its cause. */
	public CrawlException(String message, Throwable cause) {
		super(message, cause);
	}
}
