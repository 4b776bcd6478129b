/* Stand-in for the Aperture framework's FileExtractorFactory (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.extractor;

import java.util.Set;

/**
 * Makes FileExtractors for some MIME types.
 */
public interface FileExtractorFactory {

	Set<String> getSupportedMimeTypes();

	FileExtractor get();
}
