/* Stand-in for the Aperture framework's RDFContainerImpl (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.rdf.impl;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;

import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.node.Literal;
import org.ontoware.rdf2go.model.node.Node;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.Variable;
import org.ontoware.rdf2go.vocabulary.XSD;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.rdf.UpdateException;
import org.semanticdesktop.aperture.rdf.ValueFactory;

/**
 * An RDFContainer over an open RDF2Go model: each value is a statement with the described URI
 * as subject. Dates are stored as xsd:dateTime in UTC.
 */
public class RDFContainerImpl implements RDFContainer {

	private final Model model;
	private final URI describedUri;

	public RDFContainerImpl(Model model, URI describedUri) {
		this.model = model;
		this.describedUri = describedUri;
	}

	public URI getDescribedUri() {
		return describedUri;
	}

	public Model getModel() {
		return model;
	}

	/** Nothing in the code uses a value factory, so none is offered. */
	public ValueFactory getValueFactory() {
		// Aperture's own container gives a working value factory here, while this stub always
		// returns null.
		return null;
	}

	public void add(Statement statement) {
		model.addStatement(statement);
	}

	public void add(URI property, String value) {
		add(property, plain(value));
	}

	public void add(URI property, Date value) {
		add(property, typed(Instant.ofEpochMilli(value.getTime()).toString(), XSD._dateTime));
	}

	public void add(URI property, Calendar value) {
		add(property, value.getTime());
	}

	public void add(URI property, boolean value) {
		add(property, typed(String.valueOf(value), XSD._boolean));
	}

	public void add(URI property, int value) {
		add(property, typed(String.valueOf(value), XSD._int));
	}

	public void add(URI property, long value) {
		add(property, typed(String.valueOf(value), XSD._long));
	}

	public void add(URI property, Node value) {
		if (value == null) {
			throw new UpdateException("null value for " + property);
		}
		model.addStatement(describedUri, property, value);
	}

	public void put(URI property, String value) {
		Node node = plain(value);
		remove(property);
		add(property, node);
	}

	public void put(URI property, Date value) {
		remove(property);
		add(property, value);
	}

	public void put(URI property, Calendar value) {
		remove(property);
		add(property, value);
	}

	public void put(URI property, boolean value) {
		remove(property);
		add(property, value);
	}

	public void put(URI property, int value) {
		remove(property);
		add(property, value);
	}

	public void put(URI property, long value) {
		remove(property);
		add(property, value);
	}

	public void put(URI property, Node value) {
		remove(property);
		add(property, value);
	}

	public void remove(URI property) {
		model.removeStatements(describedUri, property, Variable.ANY);
	}

	public void remove(Statement statement) {
		model.removeStatement(statement);
	}

	public String getString(URI property) {
		Node node = getNode(property);
		if (node == null) {
			return null;
		}
		return node instanceof Literal ? ((Literal) node).getValue() : node.toString();
	}

	public Integer getInteger(URI property) {
		String value = getString(property);
		return value == null ? null : Integer.valueOf(value.trim());
	}

	public Long getLong(URI property) {
		String value = getString(property);
		return value == null ? null : Long.valueOf(value.trim());
	}

	public Boolean getBoolean(URI property) {
		String value = getString(property);
		return value == null ? null : Boolean.valueOf(value.trim());
	}

	public Date getDate(URI property) {
		String value = getString(property);
		return value == null ? null : Date.from(OffsetDateTime.parse(value.trim()).toInstant());
	}

	public Calendar getCalendar(URI property) {
		Date date = getDate(property);
		if (date == null) {
			return null;
		}
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar;
	}

	public URI getURI(URI property) {
		Node node = getNode(property);
		return node == null ? null : node.asURI();
	}

	/** The first value found, or null. */
	public Node getNode(URI property) {
		ClosableIterator<Statement> it = model.findStatements(describedUri, property, Variable.ANY);
		try {
			return it.hasNext() ? it.next().getObject() : null;
		} finally {
			it.close();
		}
	}

	public Collection<?> getAll(URI property) {
		List<Node> values = new ArrayList<Node>();
		ClosableIterator<Statement> it = model.findStatements(describedUri, property, Variable.ANY);
		try {
			while (it.hasNext()) {
				values.add(it.next().getObject());
			}
		} finally {
			it.close();
		}
		return values;
	}

	public Collection<URI> getAllKeys() {
		Collection<URI> keys = new LinkedHashSet<URI>();
		ClosableIterator<Statement> it = model.findStatements(describedUri, Variable.ANY, Variable.ANY);
		try {
			while (it.hasNext()) {
				keys.add(it.next().getPredicate());
			}
		} finally {
			it.close();
		}
		return keys;
	}

	public void dispose() {
		model.close();
	}

	private Node plain(String value) {
		if (value == null) {
			throw new UpdateException("null value");
		}
		return model.createPlainLiteral(value);
	}

	private Node typed(String lexical, URI datatype) {
		return model.createDatatypeLiteral(lexical, datatype);
	}
}
