/* Stand-in for the kontor ontology API's AddIndividualAction (not served by any registry here): written from its callers in 001_api. */
package de.gallelor.sbse.kontor.ontology.api.actions;

import de.gallelor.sbse.kontor.ontology.api.datatypes.Concept;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Individual;

/**
 * Adds an individual of the given class.
 */
public class AddIndividualAction implements DataAction {

	private final Individual individual;
	private final Concept type;

	/**
	 * Adds the individual as an instance of the type.
	 */
	public AddIndividualAction(Individual individual, Concept type) {
		this.individual = individual;
		this.type = type;
	}

	public Individual getIndividual() {
		return individual;
	}

	public Concept getType() {
		return type;
	}
}
