/* Stand-in for the kontor ontology API's DataAction (not served by any registry here): written from its callers in 001_api. */
package de.gallelor.sbse.kontor.ontology.api.actions;

/**
 * An action that changes the data (individuals and their values) of a knowledge base.
 */
public interface DataAction {
}
