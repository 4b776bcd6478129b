/* Stand-in for the Aperture framework's ExtractorException (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.extractor;

/**
 * Extraction failed.
 */
public class ExtractorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExtractorException(String message) {
		super(message);
	}

	public ExtractorException(Throwable cause) {
		super(cause);
	}
}
