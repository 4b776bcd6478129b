package org.miridor.is.api.exception;

/**
 * No crawl with the requested id is configured.
 */
public class CrawlNotFoundException extends Exception {

	/**
	 * Only a message constructor exists, so no cause can be attached.
	 */
	private static final long serialVersionUID = 1L;

	/** Creates the exception with a message. */
	public CrawlNotFoundException(String message) {
		super(message);
	}
}
