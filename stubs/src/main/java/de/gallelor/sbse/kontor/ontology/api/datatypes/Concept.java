/* Stand-in for the kontor ontology API's Concept (not served by any registry here): written from its callers in 001_api. */
package de.gallelor.sbse.kontor.ontology.api.datatypes;

/**
 * A class of the ontology.
 */
public class Concept extends Entity {
	private static final long serialVersionUID = 1L;

	/**
	 * Names the concept by its URI.
	 */
	public Concept(String uri) {
		super(uri);
	}
}
