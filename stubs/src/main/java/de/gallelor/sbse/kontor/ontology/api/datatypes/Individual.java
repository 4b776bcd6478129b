/* Stand-in for the kontor ontology API's Individual (not served by any registry here): written from its callers in 001_api. */
package de.gallelor.sbse.kontor.ontology.api.datatypes;

/**
 * An individual (instance) of the ontology.
 */
public class Individual extends Entity {
	private static final long serialVersionUID = 1L;

	/**
	 * Names the individual by its URI.
	 */
	public Individual(String uri) {
		super(uri);
	}
}
