/* Stand-in for the Aperture framework's LinkExtractorRegistryImpl (not served by any registry here): written from its callers in 002_backend (CrawlerFactory) and the WebCrawler. */
package org.semanticdesktop.aperture.hypertext.linkextractor.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.semanticdesktop.aperture.hypertext.linkextractor.LinkExtractorFactory;
import org.semanticdesktop.aperture.hypertext.linkextractor.LinkExtractorRegistry;

/**
 * Keeps the factories in the order they were added.
 */
public class LinkExtractorRegistryImpl implements LinkExtractorRegistry {

	private final List<LinkExtractorFactory> factories = new ArrayList<LinkExtractorFactory>();

	public void add(LinkExtractorFactory factory) {
		factories.add(factory);
	}

	public Set<LinkExtractorFactory> get(String mimeType) {
		Set<LinkExtractorFactory> result = new LinkedHashSet<LinkExtractorFactory>();
		for (LinkExtractorFactory factory : factories) {
			if (factory.getSupportedMimeTypes().contains(mimeType)) {
				result.add(factory);
			}
		}
		return result;
	}
}
