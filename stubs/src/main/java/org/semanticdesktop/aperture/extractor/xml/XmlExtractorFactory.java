/* Stand-in for the Aperture framework's XmlExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.xml;

import org.semanticdesktop.aperture.extractor.impl.TikaExtractorFactory;

/**
 * Extracts XML documents (their text).
 */
public class XmlExtractorFactory extends TikaExtractorFactory {

	public XmlExtractorFactory() {
		super("text/xml", "application/rdf+xml", "application/xslt+xml", "application/owl+xml");
	}
}
