/* Stand-in for the kontor ontology API's ObjectProperty (not served by any registry here): written from its callers in 001_api. */
package de.gallelor.sbse.kontor.ontology.api.datatypes;

/**
 * A property linking an individual to another individual.
 */
public class ObjectProperty extends Entity {
	private static final long serialVersionUID = 1L;

	/**
	 * Names the property by its URI.
	 */
	public ObjectProperty(String uri) {
		super(uri);
	}
}
