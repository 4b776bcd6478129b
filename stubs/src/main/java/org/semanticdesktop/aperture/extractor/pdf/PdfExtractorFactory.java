/* Stand-in for the Aperture framework's PdfExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.pdf;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts PDF documents.
 */
public class PdfExtractorFactory extends TikaExtractorFactory {

	public PdfExtractorFactory() {
		super("application/pdf");
	}
}
