/* Stand-in for the Aperture framework's LinkExtractorRegistry (not served by any registry here): written from its callers in 002_backend (CrawlerFactory). */
package org.semanticdesktop.aperture.hypertext.linkextractor;

/**
 * Holds the link extractor factories the web crawler is given.
 */
public interface LinkExtractorRegistry {

	void add(LinkExtractorFactory factory);
}
