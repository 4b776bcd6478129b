/* Stand-in for the Aperture framework's DataAccessor (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.accessor;

import java.io.IOException;
import java.util.Map;

import org.semanticdesktop.aperture.datasource.DataSource;

/**
 * Reads one object by its URL.
 */
public interface DataAccessor {

	/**
	 * The object at the URL, or null if the access data shows it unchanged since the last access;
	 * the access data is updated. Without access data the object is always returned.
	 */
	DataObject getDataObjectIfModified(String url, DataSource source, AccessData accessData, Map<?, ?> params,
			RDFContainerFactory containerFactory) throws UrlNotFoundException, IOException;
}
