/* Stand-in for the Aperture framework's SubCrawlerRegistry (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.subcrawler;

import java.util.Set;

/**
 * Holds the sub crawler factories by MIME type.
 */
public interface SubCrawlerRegistry {

	void add(SubCrawlerFactory factory);

	/** The factories for the MIME type, in the order added; empty if none. */
	Set<SubCrawlerFactory> get(String mimeType);
}
