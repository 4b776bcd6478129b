/* Stand-in for the Aperture framework's VisioExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.visio;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts Visio drawings.
 */
public class VisioExtractorFactory extends TikaExtractorFactory {

	public VisioExtractorFactory() {
		super("application/vnd.visio");
	}
}
