/* Stand-in for the Aperture framework's DataAccessorRegistry (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.accessor;

import java.util.Set;

/**
 * Holds the data accessor factories, by the URL schemes they serve.
 */
public interface DataAccessorRegistry {

	/**
	 * Registers a factory for all the schemes it serves.
	 */
	void add(DataAccessorFactory factory);

	/**
	 * The factories serving a scheme (e.g. "file"); empty if none.
	 */
	Set<DataAccessorFactory> get(String scheme);
}
