/* Stand-in for the Aperture framework's ExitCode (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.crawler;

/**
 * How a crawl ended.
 */
public enum ExitCode {
	/** The whole source was crawled. */
	COMPLETED,
	/** The crawl ended early because stop was called. */
	STOP_REQUESTED,
	/** The crawl ended early because of an error. */
	FATAL_ERROR
}
