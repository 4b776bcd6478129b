/* Stand-in for the Aperture framework's WorksExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.works;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts Microsoft Works files.
 */
public class WorksExtractorFactory extends TikaExtractorFactory {

	public WorksExtractorFactory() {
		super("application/vnd.ms-works");
	}
}
