/* Stand-in for the Aperture framework's MimeTypeIdentifier (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.mime.identifier;

import org.ontoware.rdf2go.model.node.URI;

/**
 * Tells the MIME type of content from its leading bytes.
 */
public interface MimeTypeIdentifier {

	/** How many leading bytes identify() wants. */
	int getMinArrayLength();

	/** The MIME type, or null if the bytes cannot be read; the file name (may be null) is a hint. */
	String identify(byte[] firstBytes, String fileName, URI uri);
}
