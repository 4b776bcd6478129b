/* Stand-in for the kontor ontology API's DatatypeProperty (not served by any registry here): written from its callers in 001_api. */
package de.gallelor.sbse.kontor.ontology.api.datatypes;

/**
 * A property giving an individual a literal value.
 */
public class DatatypeProperty extends Entity {
	private static final long serialVersionUID = 1L;

	/**
	 * Names the property by its URI.
	 */
	public DatatypeProperty(String uri) {
		super(uri);
	}
}
