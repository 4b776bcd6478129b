/* Stand-in for the kontor ontology API's DataIndividual (not served by any registry here): written from its callers in 001_api (KnowledgeArtifact, domain X* classes) and 004_metadata. */
package de.gallelor.sbse.kontor.ontology.api.datatypes;

import de.gallelor.sbse.kontor.ontology.api.actions.ActionList;
import de.gallelor.sbse.kontor.ontology.api.actions.DataAction;

/**
 * An individual with a label and a type that can describe itself as the data actions which
 * write it into a knowledge base.
 */
public abstract class DataIndividual extends Entity {
	private static final long serialVersionUID = 1L;

	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * The actions that write this individual and its values.
	 */
	public abstract ActionList<DataAction> getDataActions();

	/**
	 * The class of this individual.
	 */
	public abstract Concept getType();

	public abstract void setType(Concept c);
}
