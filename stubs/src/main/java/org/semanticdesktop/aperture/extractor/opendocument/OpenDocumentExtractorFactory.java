/* Stand-in for the Aperture framework's OpenDocumentExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.opendocument;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts OpenDocument files.
 */
public class OpenDocumentExtractorFactory extends TikaExtractorFactory {

	public OpenDocumentExtractorFactory() {
		super("application/vnd.oasis.opendocument.text", "application/vnd.oasis.opendocument.spreadsheet", "application/vnd.oasis.opendocument.presentation", "application/vnd.oasis.opendocument.graphics");
	}
}
