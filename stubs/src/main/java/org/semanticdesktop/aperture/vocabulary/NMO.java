/* Stand-in for the Aperture framework's NMO vocabulary (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.vocabulary;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

/**
 * Terms of the NEPOMUK Message ontology used by the mail processors.
 */
public final class NMO {

	private static final String NS = "http://www.semanticdesktop.org/ontologies/2007/03/22/nmo#";

	public static final URI contentMimeType = new URIImpl(NS + "contentMimeType");
	public static final URI messageId = new URIImpl(NS + "messageId");
	public static final URI messageSubject = new URIImpl(NS + "messageSubject");
	public static final URI plainTextMessageContent = new URIImpl(NS + "plainTextMessageContent");
	public static final URI receivedDate = new URIImpl(NS + "receivedDate");
	public static final URI sentDate = new URIImpl(NS + "sentDate");

	private NMO() {
	}
}
