/* Stand-in for the Aperture framework's PlainTextExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.plaintext;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts plain text.
 */
public class PlainTextExtractorFactory extends TikaExtractorFactory {

	public PlainTextExtractorFactory() {
		super("text/plain");
	}
}
