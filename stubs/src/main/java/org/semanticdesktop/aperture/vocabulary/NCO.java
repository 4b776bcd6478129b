/* Stand-in for the Aperture framework's NCO vocabulary (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.vocabulary;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

/**
 * Terms of the NEPOMUK Contact ontology used by the Outlook processor.
 */
public final class NCO {

	private static final String NS = "http://www.semanticdesktop.org/ontologies/2007/03/22/nco#";

	public static final URI emailAddress = new URIImpl(NS + "emailAddress");

	private NCO() {
	}
}
