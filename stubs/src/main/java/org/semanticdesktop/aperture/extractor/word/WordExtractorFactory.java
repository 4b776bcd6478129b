/* Stand-in for the Aperture framework's WordExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.word;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts Word documents.
 */
public class WordExtractorFactory extends TikaExtractorFactory {

	public WordExtractorFactory() {
		super("application/vnd.ms-word");
	}
}
