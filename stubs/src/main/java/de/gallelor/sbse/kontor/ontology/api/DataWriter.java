/* Stand-in for the kontor ontology API's DataWriter (not served by any registry here): written from its callers in 004_metadata; it writes into the RDF2Go model of a SingleModelManager. */
package de.gallelor.sbse.kontor.ontology.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.Node;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.ontoware.rdf2go.vocabulary.RDF;
import org.ontoware.rdf2go.vocabulary.XSD;

import de.gallelor.sbse.kontor.ontology.api.actions.AddIndividualAction;
import de.gallelor.sbse.kontor.ontology.api.actions.AddValueAction;
import de.gallelor.sbse.kontor.ontology.api.actions.DataAction;
import de.gallelor.sbse.kontor.ontology.api.datatypes.DataIndividual;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Entity;
import de.gallelor.sbse.kontor.ontology.api.datatypes.exceptions.KBContentException;

/**
 * Writes individuals into the model of a knowledge base.
 */
public class DataWriter {

	private final Model model;
	private final String base;

	public DataWriter(SingleModelManager modelManager) {
		this.model = modelManager.getModel();
		this.base = modelManager.getBaseURI() + "#";
	}

	/**
	 * Writes the individual by carrying out its data actions: an individual becomes an instance of
	 * its class, a value a statement of the property. RDF has no null, so a value (or a linked
	 * individual) that is not set is not written; a name that is no absolute URI (such as the
	 * placeholder "empty") is taken as a name in the model file.
	 */
	public void addEntity(DataIndividual entity) throws KBContentException {
		for (DataAction action : entity.getDataActions()) {
			if (action instanceof AddIndividualAction) {
				AddIndividualAction a = (AddIndividualAction) action;
				model.addStatement(uri(a.getIndividual()), RDF.type, uri(a.getType()));
			} else if (action instanceof AddValueAction) {
				AddValueAction a = (AddValueAction) action;
				Node value = a.getValue() instanceof Entity ? uri((Entity) a.getValue()) : literal(a.getValue());
				if (value != null) {
					model.addStatement(uri(a.getIndividual()), uri(a.getProperty()), value);
				}
			} else {
				throw new KBContentException();
			}
		}
	}

	private URI uri(Entity e) throws KBContentException {
		String name = e.getURI();
		if (name == null) {
			return null;
		}
		try {
			return new URIImpl(name.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.+") ? name : base + URLEncoder.encode(name, "UTF-8"));
		} catch (UnsupportedEncodingException x) {
			throw new KBContentException();
		}
	}

	private Node literal(Object value) {
		if (value == null) {
			return null;
		}
		return value instanceof Integer ? model.createDatatypeLiteral(value.toString(), XSD._int)
				: model.createPlainLiteral(value.toString());
	}
}
