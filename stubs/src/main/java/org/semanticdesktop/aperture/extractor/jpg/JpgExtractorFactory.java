/* Stand-in for the Aperture framework's JpgExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.jpg;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts JPEG images (their metadata).
 */
public class JpgExtractorFactory extends TikaExtractorFactory {

	public JpgExtractorFactory() {
		super("image/jpeg");
	}
}
