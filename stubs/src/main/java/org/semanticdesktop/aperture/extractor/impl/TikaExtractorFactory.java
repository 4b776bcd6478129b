/* Stand-in for the Aperture framework's format extractor factories (not served by any registry here): the base of the extractor factories ProcessorBase registers. */
package org.semanticdesktop.aperture.extractor.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.semanticdesktop.aperture.extractor.Extractor;
import org.semanticdesktop.aperture.extractor.ExtractorFactory;

/**
 * A factory of TikaExtractors for the MIME types its subclass names (in the names
 * MagicMimeTypeIdentifier gives).
 */
public abstract class TikaExtractorFactory implements ExtractorFactory {

	private final Set<String> mimeTypes;

	protected TikaExtractorFactory(String... mimeTypes) {
		this.mimeTypes = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(mimeTypes)));
	}

	public Set<String> getSupportedMimeTypes() {
		return mimeTypes;
	}

	public Extractor get() {
		return new TikaExtractor();
	}
}
