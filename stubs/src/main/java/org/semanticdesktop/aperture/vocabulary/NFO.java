/* Stand-in for the Aperture framework's NFO vocabulary (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.vocabulary;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

/**
 * Terms of the NEPOMUK File ontology used by the crawlers, extractors and processors.
 */
public final class NFO {

	private static final String NS = "http://www.semanticdesktop.org/ontologies/2007/03/22/nfo#";

	public static final URI Folder = new URIImpl(NS + "Folder");
	public static final URI fileCreated = new URIImpl(NS + "fileCreated");
	public static final URI fileLastModified = new URIImpl(NS + "fileLastModified");
	public static final URI fileSize = new URIImpl(NS + "fileSize");
	public static final URI pageCount = new URIImpl(NS + "pageCount");

	private NFO() {
	}
}
