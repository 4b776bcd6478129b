/* Stand-in for the Aperture framework's WordPerfectExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.wordperfect;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts WordPerfect documents.
 */
public class WordPerfectExtractorFactory extends TikaExtractorFactory {

	public WordPerfectExtractorFactory() {
		super("application/vnd.wordperfect");
	}
}
