package org.miridor.is.api.data.domain;

import de.gallelor.sbse.kontor.ontology.api.actions.ActionList;
import de.gallelor.sbse.kontor.ontology.api.actions.AddIndividualAction;
import de.gallelor.sbse.kontor.ontology.api.actions.AddValueAction;
import de.gallelor.sbse.kontor.ontology.api.actions.DataAction;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Concept;
import de.gallelor.sbse.kontor.ontology.api.datatypes.DatatypeProperty;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Individual;
import de.gallelor.sbse.kontor.ontology.api.datatypes.ObjectProperty;

import org.miridor.is.api.data.KnowledgeArtifact;

/**
 * Object representing a QueryAction for usage with the CAKE API. 
 *
 */
public class XQueryAction extends KnowledgeArtifact {

	/**
	 * ID for serialisation
	 */
	private static final long serialVersionUID = -3827248691388313629L;
	/**
	 * Timestamp of the QueryAction
	 */
	private String timestamp;
	/**
	 * The query the user was searching for
	 */
	private String query;
	/**
	 * The IP the QueryAction is initiated at
	 */
	private String remoteIP;
	/**
	 * The referrer URL of the query
	 */
	private String referer;
	/**
	 * The amount of hits of the query
	 */
	private int hits;
	/**
	 * The set size to be returned
	 */
	private int count;
	/**
	 * The starting index position of returned items
	 */
	private int start;


	/**
	 * The URL of the QueryAction-Class
	 */
	private String typeURI = "http://www.team-project.eu/ontologies/query.owl#QueryAction";
	/**
	 * The URL for the hits-property
	 */
	private String hitURI = "http://www.team-project.eu/ontologies/query.owl#hits";
	/**
	 * The URL for the count-property
	 */
	private String cntURI = "http://www.team-project.eu/ontologies/query.owl#count";
	/**
	 * The URL for the remoteIP-property
	 */
	private String ipURI 	= "http://www.team-project.eu/ontologies/query.owl#remoteIP";;
	/**
	 * The URL for the start-property
	 */
	private String stURI 	= "http://www.team-project.eu/ontologies/query.owl#start";;
	/**
	 * The URL for the referer-property
	 */
	private String refURI 	= "http://www.team-project.eu/ontologies/query.owl#referer";;
	/**
	 * The URL for the hasTimestamp-property
	 */
	private String tmURI 	= "http://www.team-project.eu/ontologies/query.owl#hasTimestamp";
	/**
	 * The URL for the hasQuery-property
	 */
	private String qURI 	= "http://www.team-project.eu/ontologies/query.owl#hasQuery";

	/**
	 * Constructor for the XQueryAction
	 * @param uri The URI for the XQueryAction individual
	 */
	public XQueryAction(String uri){
		// The concept is fixed from typeURI when the object is built.
		this.type = new Concept(typeURI);
		this.uri=uri;
	}

	/**
	 * Returns the actions to create the queryACtion on CAKE
	 */
	@Override
	public ActionList<DataAction> getDataActions() {
		Individual i 					= new Individual(uri);
		// Base actions precede the creation action, which precedes all property values.
		ActionList<DataAction> res 		= super.getDataActions(i);
		DatatypeProperty hitsProperty 			= new DatatypeProperty(hitURI);
		DatatypeProperty remoteIPProperty 			= new DatatypeProperty(ipURI);
		DatatypeProperty timestampProperty 			= new DatatypeProperty(tmURI);
		DatatypeProperty countProperty 			= new DatatypeProperty(cntURI);
		DatatypeProperty startProperty 			= new DatatypeProperty(stURI);
		DatatypeProperty refererProperty 			= new DatatypeProperty(refURI);
		ObjectProperty queryProperty				= new ObjectProperty(qURI);


		// Creation comes before the values so each AddValueAction targets an individual already
		// declared in the list.
		res.add(new AddIndividualAction(i,getType()));

		// hits, count and start are ints, so when never set they are sent as 0; count and start
		// describe the requested page of results.
		res.add(new AddValueAction(i,hitsProperty,this.getHits()));
		res.add(new AddValueAction(i,remoteIPProperty,this.getRemoteIP()));
		res.add(new AddValueAction(i,timestampProperty,this.getTimestamp()));
		res.add(new AddValueAction(i,countProperty,this.getCount()));
		res.add(new AddValueAction(i,startProperty,this.getStart()));
		// A null referer is passed to the action unchanged.
		res.add(new AddValueAction(i,refererProperty,this.getReferer()));
		// The query is linked as an individual, so this field must hold the URI of a query
		// individual, such as an XQuery's uri, not the raw search text.
		res.add(new AddValueAction(i,queryProperty,new Individual(this.getQuery())));

		return res;
	}

	/**
	 * Returns the timestamp
	 * @return The timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * Sets the timestamp of the QueryAction
	 * @param timestamp The timestamp of the QueryACtion
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Returns the query string
	 * @return The query string
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * Sets the query string
	 * @param query The query string
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Returns the remoteIP
	 * @return The remoteIP
	 */
	public String getRemoteIP() {
		return remoteIP;
	}

	/**
	 * Sets the remoteIP
	 * @param remoteIP The remoteIP
	 */
	public void setRemoteIP(String remoteIP) {
		this.remoteIP = remoteIP;
	}

	/**
	 * Returns the referrer URL of the query
	 * @return The referrer URL
	 */
	public String getReferer() {
		return referer;
	}

	/**
	 * Sets the referrer URL
	 * @param referer The referrer URL
	 */
	public void setReferer(String referer) {
		this.referer = referer;
	}

	/**
	 * Returns the amount of hits
	 * @return The amount of hits
	 */
	public int getHits() {
		return hits;
	}

	/**
	 * Sets the amount of hits
	 * @param hits The amount of hits
	 */
	public void setHits(int hits) {
		this.hits = hits;
	}

	/**
	 * Returns the count of the query
	 * @return The count of the query
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Sets the count of the query
	 * @param count The count of the query
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Returns the startIndex of the query
	 * @return The startIndex of the query
	 */
	public int getStart() {
		return start;
	}
	/**
	 * Sets the startInex of the query
	 * @param start The startIndex of the query
	 */
	public void setStart(int start) {
		this.start = start;
	}


}
