/* Stand-in for the kontor ontology API's AddValueAction (not served by any registry here): written from its callers in 001_api. */
package de.gallelor.sbse.kontor.ontology.api.actions;

import de.gallelor.sbse.kontor.ontology.api.datatypes.Entity;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Individual;

/**
 * Adds a value of a property to an individual: a literal (String, number) for a datatype
 * property, an Individual for an object property.
 */
public class AddValueAction implements DataAction {

	private final Individual individual;
	private final Entity property;
	private final Object value;

	/**
	 * Adds the value of the property to the individual.
	 */
	public AddValueAction(Individual individual, Entity property, Object value) {
		this.individual = individual;
		this.property = property;
		this.value = value;
	}

	public Individual getIndividual() {
		return individual;
	}

	public Entity getProperty() {
		return property;
	}

	public Object getValue() {
		return value;
	}
}
