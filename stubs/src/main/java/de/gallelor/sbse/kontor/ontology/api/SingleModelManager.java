/* Stand-in for the kontor ontology API's SingleModelManager (not served by any registry here): written from its callers in 004_metadata. */
package de.gallelor.sbse.kontor.ontology.api;

/**
 * Holds the one model of a knowledge base.
 */
public interface SingleModelManager {

	/**
	 * Writes pending changes of the model.
	 */
	void flush();

	/**
	 * Closes the model; it must not be used afterwards.
	 */
	void close();
}
