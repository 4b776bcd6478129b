/* Stand-in for the Aperture framework's SubCrawlerRegistryImpl (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.subcrawler.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.semanticdesktop.aperture.subcrawler.SubCrawlerFactory;
import org.semanticdesktop.aperture.subcrawler.SubCrawlerRegistry;

/**
 * Keeps the factories in the order they were added.
 */
public class SubCrawlerRegistryImpl implements SubCrawlerRegistry {

	private final List<SubCrawlerFactory> factories = new ArrayList<SubCrawlerFactory>();

	public synchronized void add(SubCrawlerFactory factory) {
		factories.add(factory);
	}

	public synchronized Set<SubCrawlerFactory> get(String mimeType) {
		Set<SubCrawlerFactory> result = new LinkedHashSet<SubCrawlerFactory>();
		for (SubCrawlerFactory factory : factories) {
			if (factory.getSupportedMimeTypes().contains(mimeType)) {
				result.add(factory);
			}
		}
		return result;
	}
}
