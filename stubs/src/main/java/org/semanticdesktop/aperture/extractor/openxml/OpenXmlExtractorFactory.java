/* Stand-in for the Aperture framework's OpenXmlExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.openxml;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts Office Open XML files.
 */
public class OpenXmlExtractorFactory extends TikaExtractorFactory {

	public OpenXmlExtractorFactory() {
		super("application/vnd.openxmlformats-officedocument.wordprocessingml", "application/vnd.openxmlformats-officedocument.spreadsheetml", "application/vnd.openxmlformats-officedocument.presentationml");
	}
}
