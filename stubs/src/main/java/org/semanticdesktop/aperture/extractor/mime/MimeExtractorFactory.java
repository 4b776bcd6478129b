/* Stand-in for the Aperture framework's MimeExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.mime;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts mail messages (RFC 822).
 */
public class MimeExtractorFactory extends TikaExtractorFactory {

	public MimeExtractorFactory() {
		super("message/rfc822");
	}
}
