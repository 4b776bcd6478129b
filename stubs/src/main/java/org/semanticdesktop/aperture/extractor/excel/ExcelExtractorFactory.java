/* Stand-in for the Aperture framework's ExcelExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.excel;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts Excel workbooks.
 */
public class ExcelExtractorFactory extends TikaExtractorFactory {

	public ExcelExtractorFactory() {
		super("application/vnd.ms-excel");
	}
}
