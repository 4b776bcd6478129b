/* Stand-in for the Aperture framework's OutlookAccessorFactory (not served by any registry here): written from its callers in 002_backend (CrawlerFactory registers it). A plain stand-in: Outlook access comes with a later issue. */
package org.semanticdesktop.aperture.outlook;

import java.util.Collections;
import java.util.Set;

import org.semanticdesktop.aperture.accessor.DataAccessor;
import org.semanticdesktop.aperture.accessor.DataAccessorFactory;

/**
 * Data accessor factory for "outlook" URLs (not yet able to access them).
 */
public class OutlookAccessorFactory implements DataAccessorFactory {

	public Set<String> getSupportedSchemes() {
		return Collections.singleton("outlook");
	}

	public DataAccessor get() {
		// Aperture's factory returns an accessor; this throws.
		throw new UnsupportedOperationException("Outlook access is not available yet");
	}
}
