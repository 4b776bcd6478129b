/* Stand-in for the Aperture framework's QuattroExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.quattro;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts Quattro Pro spreadsheets.
 */
public class QuattroExtractorFactory extends TikaExtractorFactory {

	public QuattroExtractorFactory() {
		super("application/x-quattro-pro");
	}
}
