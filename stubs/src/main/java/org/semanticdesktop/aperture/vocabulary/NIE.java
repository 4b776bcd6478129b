/* Stand-in for the Aperture framework's NIE vocabulary (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.vocabulary;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

/**
 * Terms of the NEPOMUK Information Element ontology used by the crawlers, extractors and processors.
 */
public final class NIE {

	private static final String NS = "http://www.semanticdesktop.org/ontologies/2007/01/19/nie#";

	public static final URI mimeType = new URIImpl(NS + "mimeType");
	public static final URI plainTextContent = new URIImpl(NS + "plainTextContent");
	public static final URI title = new URIImpl(NS + "title");
	public static final URI byteSize = new URIImpl(NS + "byteSize");
	public static final URI contentCreated = new URIImpl(NS + "contentCreated");
	public static final URI contentLastModified = new URIImpl(NS + "contentLastModified");
	public static final URI url = new URIImpl(NS + "url");

	private NIE() {
	}
}
