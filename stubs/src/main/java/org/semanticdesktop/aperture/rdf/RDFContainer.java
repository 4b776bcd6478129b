/* Stand-in for the Aperture framework's RDFContainer (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.rdf;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.NoSuchElementException;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.node.Node;
import org.ontoware.rdf2go.model.node.URI;

/**
 * The properties of one described resource. add() adds a value, put() replaces all values of the
 * property; adding a null value throws. The getters return null when the property has no value.
 */
public interface RDFContainer {

	URI getDescribedUri();

	Model getModel();

	ValueFactory getValueFactory();

	void add(Statement statement) throws UpdateException;

	void add(URI property, String value) throws UpdateException;

	void add(URI property, Date value) throws UpdateException;

	void add(URI property, Calendar value) throws UpdateException;

	void add(URI property, boolean value) throws UpdateException;

	void add(URI property, int value) throws UpdateException;

	void add(URI property, long value) throws UpdateException;

	void add(URI property, Node value) throws UpdateException;

	void put(URI property, String value) throws UpdateException;

	void put(URI property, Date value) throws UpdateException;

	void put(URI property, Calendar value) throws UpdateException;

	void put(URI property, boolean value) throws UpdateException;

	void put(URI property, int value) throws UpdateException;

	void put(URI property, long value) throws UpdateException;

	void put(URI property, Node value) throws UpdateException;

	void remove(URI property) throws UpdateException;

	void remove(Statement statement) throws UpdateException;

	/** Literal values give their lexical form, URIs their string form. */
	String getString(URI property);

	Integer getInteger(URI property);

	Long getLong(URI property);

	Boolean getBoolean(URI property) throws NoSuchElementException;

	Date getDate(URI property) throws NoSuchElementException;

	Calendar getCalendar(URI property) throws NoSuchElementException;

	URI getURI(URI property);

	Node getNode(URI property);

	/** All values of the property. */
	Collection<?> getAll(URI property);

	/** The properties that have a value. */
	Collection<URI> getAllKeys();

	/** Closes the underlying model. */
	void dispose();
}
