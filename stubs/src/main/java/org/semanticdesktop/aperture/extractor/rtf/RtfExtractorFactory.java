/* Stand-in for the Aperture framework's RtfExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.rtf;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts RTF documents.
 */
public class RtfExtractorFactory extends TikaExtractorFactory {

	public RtfExtractorFactory() {
		super("text/rtf");
	}
}
