/* Stand-in for the Aperture framework's LinkExtractorRegistry (not served by any registry here): written from its callers in 002_backend (CrawlerFactory) and the WebCrawler. */
package org.semanticdesktop.aperture.hypertext.linkextractor;

import java.util.Set;

/**
 * Holds the link extractor factories the web crawler is given.
 */
public interface LinkExtractorRegistry {

	void add(LinkExtractorFactory factory);

	/** The factories for the MIME type, in the order they were added; empty if none. */
	Set<LinkExtractorFactory> get(String mimeType);
}
