/* Stand-in for the kontor ontology API's Entity (not served by any registry here): written from its callers in 001_api. */
package de.gallelor.sbse.kontor.ontology.api.datatypes;

import java.io.Serializable;

/**
 * Something of an ontology named by a URI.
 */
public abstract class Entity implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String uri;

	protected Entity() {
	}

	protected Entity(String uri) {
		this.uri = uri;
	}

	public String getURI() {
		return uri;
	}

	public void setURI(String uri) {
		this.uri = uri;
	}
}
