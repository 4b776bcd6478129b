/* Stand-in for the Aperture framework's DataObject (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.accessor;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.rdf.RDFContainer;

/**
 * A crawled object: its id and its metadata.
 */
public interface DataObject {

	URI getID();

	RDFContainer getMetadata();

	/** Frees the metadata and any open content; calling it again does nothing. */
	void dispose();
}
