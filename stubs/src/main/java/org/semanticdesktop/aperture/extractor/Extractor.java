/* Stand-in for the Aperture framework's Extractor (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.extractor;

import java.io.InputStream;
import java.nio.charset.Charset;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.rdf.RDFContainer;

/**
 * Extracts the text and metadata of content read from a stream into a container.
 */
public interface Extractor {

	/** The charset is a hint for text formats. */
	void extract(URI id, InputStream stream, Charset charset, String mimeType, RDFContainer result)
			throws ExtractorException;
}
