/* Stand-in for the Aperture framework's LinkExtractorFactory (not served by any registry here): written from its callers in 002_backend (CrawlerFactory) and the WebCrawler. */
package org.semanticdesktop.aperture.hypertext.linkextractor;

import java.util.Set;

/**
 * Makes link extractors for hypertext formats.
 */
public interface LinkExtractorFactory {

	/** The MIME types whose links the extractors find. */
	Set<String> getSupportedMimeTypes();

	LinkExtractor get();
}
