/* Stand-in for the Aperture framework's PresentationsExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.presentations;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts Corel Presentations files (Tika reads what it can).
 */
public class PresentationsExtractorFactory extends TikaExtractorFactory {

	public PresentationsExtractorFactory() {
		super("application/x-corelpresentations");
	}
}
