package org.miridor.is.api.exception;

/**
 * A crawl is not in the state an operation needs (e.g. started twice, or not running).
 */
public class CrawlStateException extends Exception {

	/**
	 * Only a message constructor exists, so no cause can be attached.
	 */
	private static final long serialVersionUID = 1L;

	/** Creates the exception with a message. */
	public CrawlStateException(String message) {
		super(message);
	}
}
