/* Stand-in for the Aperture framework's HttpAccessorFactory (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.accessor.http;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.semanticdesktop.aperture.accessor.DataAccessor;
import org.semanticdesktop.aperture.accessor.DataAccessorFactory;

/**
 * Makes HttpAccessors for "http" and "https" URLs.
 */
public class HttpAccessorFactory implements DataAccessorFactory {

	public Set<String> getSupportedSchemes() {
		return new HashSet<String>(Arrays.asList("http", "https"));
	}

	public DataAccessor get() {
		return new HttpAccessor();
	}
}
