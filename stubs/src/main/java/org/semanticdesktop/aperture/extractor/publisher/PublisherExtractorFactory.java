/* Stand-in for the Aperture framework's PublisherExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.publisher;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts Publisher documents.
 */
public class PublisherExtractorFactory extends TikaExtractorFactory {

	public PublisherExtractorFactory() {
		super("application/x-mspublisher");
	}
}
