/* Stand-in for the Aperture framework's ExtractorFactory (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.extractor;

import java.util.Set;

/**
 * Makes Extractors for some MIME types.
 */
public interface ExtractorFactory {

	Set<String> getSupportedMimeTypes();

	Extractor get();
}
