/* Stand-in for the Aperture framework's RDFContainerFactoryImpl (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.rdf.impl;

import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.rdf.RDFContainer;

/**
 * Makes containers backed by a new, opened in-memory model.
 */
public class RDFContainerFactoryImpl implements RDFContainerFactory {

	public RDFContainer getRDFContainer(URI uri) {
		Model model = RDF2Go.getModelFactory().createModel(uri);
		model.open();
		return new RDFContainerImpl(model, uri);
	}

	/** A container describing the given URI. */
	public RDFContainer newInstance(String uri) {
		return getRDFContainer(new URIImpl(uri));
	}
}
