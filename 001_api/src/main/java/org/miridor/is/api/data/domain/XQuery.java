package org.miridor.is.api.data.domain;

import de.gallelor.sbse.kontor.ontology.api.actions.ActionList;
import de.gallelor.sbse.kontor.ontology.api.actions.AddIndividualAction;
import de.gallelor.sbse.kontor.ontology.api.actions.AddValueAction;
import de.gallelor.sbse.kontor.ontology.api.actions.DataAction;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Concept;
import de.gallelor.sbse.kontor.ontology.api.datatypes.DatatypeProperty;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Individual;

import org.miridor.is.api.data.KnowledgeArtifact;

/**
 * Object representing a Query for usage with the CAKE API. 
 *
 */
public class XQuery extends KnowledgeArtifact {

	/**
	 * ID for serialisation 
	 */
	private static final long serialVersionUID = 3507725483250885549L;
	/**
	 * The string representation of the query
	 */
	private String query;
	/**
	 * The amount of clicks
	 */
	private int clicks;
	/**
	 * The amount of clicks within 30 days
	 */
	private int clicks30;
	/**
	 * The amount of hits
	 */
	private int hits;

	/**
	 * The URL of the Query-Class
	 */
	private String typeURI = "http://www.team-project.eu/ontologies/query.owl#Query";
	/**
	 * The URL for the queryString-property
	 */
	private String qsURI 	= "http://www.team-project.eu/ontologies/query.owl#queryString";
	/**
	 * The URL for the clicks-property
	 */
	private String clURI 	= "http://www.team-project.eu/ontologies/query.owl#clicks";
	/**
	 * The URL for the clicks30-property
	 */
	private String cl30URI 	= "http://www.team-project.eu/ontologies/query.owl#clicks30";
	/**
	 * The URL for the hits-property
	 */
	private String qHits 	= "http://www.team-project.eu/ontologies/query.owl#hits";


	/**
	 * Constructor for the XQuery
	 * @param uri The URI for the XQuery individual
	 */
	public XQuery(String uri){
		// The concept is built once here from typeURI; later changes to the field have no effect
		// on type.
		this.type = new Concept(typeURI);
		this.uri=uri;
	}

	/**
	 * Returns the data actions necessary to create the query on CAKE
	 */
	@Override
	public ActionList<DataAction> getDataActions() {
		Individual i 					= new Individual(uri);
		// Inherited actions come first, followed by the creation of the query individual and its
		// values.
		ActionList<DataAction> res 		= super.getDataActions(i);
		DatatypeProperty clicksProperty 			= new DatatypeProperty(clURI);
		DatatypeProperty clicks30Property 			= new DatatypeProperty(cl30URI);
		DatatypeProperty queryStringProperty 			= new DatatypeProperty(qsURI);
		DatatypeProperty hitsProperty 			= new DatatypeProperty(qHits);

		res.add(new AddIndividualAction(i,getType()));

		// Clicks, clicks30 and hits are ints, so unset counts are written as 0, not left out.
		res.add(new AddValueAction(i,clicksProperty,this.getClicks()));
		res.add(new AddValueAction(i,clicks30Property,this.getClicks30()));
		// Unlike the click and query actions, the query text is a literal datatype value here, not
		// a linked individual.
		res.add(new AddValueAction(i,queryStringProperty,this.getQuery()));
		res.add(new AddValueAction(i,hitsProperty,this.getHits()));

		return res;
	}

	/**
	 * Returns the query string
	 * @return The query
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * Sets the query string
	 * @param query The query
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Returns the clicks
	 * @return The clicks
	 */
	public int getClicks() {
		return clicks;
	}
	/**
	 * Sets the clicks
	 * @param clicks The clicks
	 */
	public void setClicks(int clicks) {
		this.clicks = clicks;
	}

	/**
	 * Returns the clicks within 30 days
	 * @return The clicks within 30 days
	 */
	public int getClicks30() {
		return clicks30;
	}

	/**
	 * Sets the clicks within 30 days
	 * @param clicks30 The clicks within 30 days
	 */
	public void setClicks30(int clicks30) {
		this.clicks30 = clicks30;
	}

	/**
	 * Returns the amount of hits
	 * @return The hits
	 */
	public int getHits() {
		return hits;
	}

	/**
	 * Sets the amount of hits
	 * @param hits The hits
	 */
	public void setHits(int hits) {
		this.hits = hits;
	}


}
