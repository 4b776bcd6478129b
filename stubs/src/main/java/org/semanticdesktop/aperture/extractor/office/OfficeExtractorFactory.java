/* Stand-in for the Aperture framework's OfficeExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.office;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts Microsoft Office (OLE2) files of no more specific type.
 */
public class OfficeExtractorFactory extends TikaExtractorFactory {

	public OfficeExtractorFactory() {
		super("application/vnd.ms-office");
	}
}
