/* Stand-in for the kontor ontology API's DataWriter (not served by any registry here): written from its callers in 004_metadata. */
package de.gallelor.sbse.kontor.ontology.api;

import de.gallelor.sbse.kontor.ontology.api.datatypes.DataIndividual;
import de.gallelor.sbse.kontor.ontology.api.datatypes.exceptions.KBContentException;

/**
 * Writes individuals into a knowledge base.
 */
public interface DataWriter {

	/**
	 * Writes the individual by carrying out its data actions.
	 */
	void addEntity(DataIndividual entity) throws KBContentException;
}
