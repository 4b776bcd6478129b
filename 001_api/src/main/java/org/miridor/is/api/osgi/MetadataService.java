package org.miridor.is.api.osgi;

import de.gallelor.sbse.kontor.ontology.api.DataReader;
import de.gallelor.sbse.kontor.ontology.api.DataWriter;
import de.gallelor.sbse.kontor.ontology.api.QueryReader;
import de.gallelor.sbse.kontor.ontology.api.datatypes.DataIndividual;

/**
 * Access to the metadata store that holds data individuals. After close, the readers and writers
 * obtained from this service should not be used.
 */
public interface MetadataService {

	/**
	 * Closes the connection to the metadata backend and frees all associated resources
	 */
	void close();

	/**
	 * Adds a new data individual to the metadata store.
	 * 
	 * @param result
	 *            The individual to add.
	 */
	void addItem(DataIndividual result);

	/**
	 * Returns the data writer used to store information into the metadata store
	 * 
	 * @return A DataWriter for this metadata store
	 */
	DataWriter getDataWriter();

	/**
	 * Returns the query reader used to search for information in the metadata store
	 * 
	 * @return A QueryReader for this metadata store
	 */
	QueryReader getQueryReader();

	/**
	 * Returns the data reader used to read single elements from the metadata store
	 * 
	 * @return A DataReader for this metadata store
	 */
	DataReader getDataReader();

	/**
	 * Pushes pending writes to the metadata store. Nothing else in this interface persists
	 * buffered data on its own.
	 */
	void flush();

	/**
	 * Returns the stored MD5 hash for the item with the given ID. A crawler can compare it with a
	 * freshly computed hash to decide whether an item changed.
	 */
	String getMD5Hash(String id);

}
