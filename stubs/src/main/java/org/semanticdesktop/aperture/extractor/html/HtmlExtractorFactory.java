/* Stand-in for the Aperture framework's HtmlExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.html;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts HTML and XHTML pages.
 */
public class HtmlExtractorFactory extends TikaExtractorFactory {

	public HtmlExtractorFactory() {
		super("text/html", "application/xhtml+xml");
	}
}
