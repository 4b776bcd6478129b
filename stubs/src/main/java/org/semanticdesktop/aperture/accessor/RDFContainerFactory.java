/* Stand-in for the Aperture framework's RDFContainerFactory (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.accessor;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.rdf.RDFContainer;

/**
 * Gives the metadata container of a crawled object.
 */
public interface RDFContainerFactory {

	RDFContainer getRDFContainer(URI uri);
}
