/* Stand-in for the Aperture framework's PowerPointExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.powerpoint;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts PowerPoint presentations.
 */
public class PowerPointExtractorFactory extends TikaExtractorFactory {

	public PowerPointExtractorFactory() {
		super("application/vnd.ms-powerpoint");
	}
}
