/* Stand-in for the Aperture framework's ExtractorRegistryImpl (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.extractor.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.semanticdesktop.aperture.extractor.ExtractorFactory;
import org.semanticdesktop.aperture.extractor.ExtractorRegistry;
import org.semanticdesktop.aperture.extractor.FileExtractorFactory;

/**
 * Keeps the factories in the order they were added; adding a factory again keeps both.
 */
public class ExtractorRegistryImpl implements ExtractorRegistry {

	private final List<ExtractorFactory> factories = new ArrayList<ExtractorFactory>();
	private final List<FileExtractorFactory> fileFactories = new ArrayList<FileExtractorFactory>();

	public synchronized void add(ExtractorFactory factory) {
		factories.add(factory);
	}

	public synchronized void add(FileExtractorFactory factory) {
		fileFactories.add(factory);
	}

	public synchronized void remove(ExtractorFactory factory) {
		factories.remove(factory);
	}

	public synchronized Set<ExtractorFactory> getExtractorFactories(String mimeType) {
		Set<ExtractorFactory> result = new LinkedHashSet<ExtractorFactory>();
		for (ExtractorFactory factory : factories) {
			if (factory.getSupportedMimeTypes().contains(mimeType)) {
				result.add(factory);
			}
		}
		return result;
	}

	public synchronized Set<FileExtractorFactory> getFileExtractorFactories(String mimeType) {
		Set<FileExtractorFactory> result = new LinkedHashSet<FileExtractorFactory>();
		for (FileExtractorFactory factory : fileFactories) {
			if (factory.getSupportedMimeTypes().contains(mimeType)) {
				result.add(factory);
			}
		}
		return result;
	}
}
