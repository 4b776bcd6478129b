/* Stand-in for the Aperture framework's FileAccessorFactory (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.accessor.file;

import java.util.Collections;
import java.util.Set;

import org.semanticdesktop.aperture.accessor.DataAccessor;
import org.semanticdesktop.aperture.accessor.DataAccessorFactory;

/**
 * Makes FileAccessors for "file" URLs.
 */
public class FileAccessorFactory implements DataAccessorFactory {

	public Set<String> getSupportedSchemes() {
		return Collections.singleton("file");
	}

	public DataAccessor get() {
		return new FileAccessor();
	}
}
