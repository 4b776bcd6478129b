/* Stand-in for the Aperture framework's ExtractorRegistry (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.extractor;

import java.util.Set;

/**
 * Holds the extractor factories by MIME type.
 */
public interface ExtractorRegistry {

	void add(ExtractorFactory factory);

	void add(FileExtractorFactory factory);

	void remove(ExtractorFactory factory);

	/** The stream extractor factories for the MIME type, in the order added; empty if none. */
	Set<ExtractorFactory> getExtractorFactories(String mimeType);

	/** The file extractor factories for the MIME type, in the order added; empty if none. */
	Set<FileExtractorFactory> getFileExtractorFactories(String mimeType);
}
