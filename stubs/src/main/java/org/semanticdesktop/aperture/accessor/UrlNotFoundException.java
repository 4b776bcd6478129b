/* Stand-in for the Aperture framework's UrlNotFoundException (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.accessor;

import java.io.IOException;

/**
 * The object a DataAccessor was asked for does not exist.
 */
public class UrlNotFoundException extends IOException {

	private static final long serialVersionUID = 1L;

	public UrlNotFoundException(String url) {
		super("not found: " + url);
	}
}
