/* Stand-in for the Aperture framework's DataAccessorFactory (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.accessor;

import java.util.Set;

/**
 * Makes DataAccessors for some URL schemes.
 */
public interface DataAccessorFactory {

	/** The URL schemes served, e.g. "file". */
	Set<String> getSupportedSchemes();

	DataAccessor get();
}
