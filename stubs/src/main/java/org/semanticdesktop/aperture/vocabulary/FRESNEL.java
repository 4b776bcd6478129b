/* Stand-in for the Aperture framework's FRESNEL vocabulary (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.vocabulary;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

/**
 * Fresnel term the CVS and SVN check-out crawlers use for the repository URL of an object.
 */
public final class FRESNEL {

	private static final String NS = "http://www.w3.org/2004/09/fresnel#";

	public static final URI uri = new URIImpl(NS + "uri");

	private FRESNEL() {
	}
}
