/* Stand-in for the Aperture framework's FileExtractor (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.extractor;

import java.io.File;
import java.nio.charset.Charset;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.rdf.RDFContainer;

/**
 * Extracts the text and metadata of a local file into a container.
 */
public interface FileExtractor {

	/** The charset is a hint for text formats. */
	void extract(URI id, File file, Charset charset, String mimeType, RDFContainer result)
			throws ExtractorException;
}
