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
 * Object representing a ClickETA for usage with the CAKE API. 
 *
 */
public class XClickAction extends KnowledgeArtifact {

	private static final long serialVersionUID = -7990041145868326847L;

	/**
	 * Timestamp of the ClickETA 
	 */
	private String timestamp;
	
	/**
	 * The clicked document
	 */
	private String clickSubject;
	
	/**
	 * The url the clicked document was presented with 
	 */
	private String clickSource;
	
	/**
	 * The query the user was searching for
	 */
	private String clickQuery;

	/**
	 * The IP the ClickETA was initiated at
	 */
	private String remoteIP;
	
	/**
	 * The position of the clicked document at the list
	 */
	private int position;
	
	/**
	 * The URL of the Click-Class
	 */
	private String typeURI = "http://www.team-project.eu/ontologies/query.owl#ClickAction";
	/**
	 * The URL for the clickSubject-property
	 */
	private String csURI 	= "http://www.team-project.eu/ontologies/query.owl#clickSubject";;
	/**
	 * The URL for the clickRepository-property
	 */
	private String crURI 	= "http://www.team-project.eu/ontologies/query.owl#clickRepository";;
	/**
	 * The URL for the remoteIP-property
	 */
	private String ipURI 	= "http://www.team-project.eu/ontologies/query.owl#remoteIP";;
	
	/**
	 * The URL for the position-property
	 */
	private String posURI 	= "http://www.team-project.eu/ontologies/query.owl#position";;
	
	/**
	 * The URL for the hasTimestamp-property
	 */
	private String tmURI 	= "http://www.team-project.eu/ontologies/query.owl#hasTimestamp";
	
	/**
	 * The URL for the hasQuery-property
	 */
	private String qURI 	= "http://www.team-project.eu/ontologies/query.owl#hasQuery";
	
	/**
	 * Constructor for the XClickAction
	 * @param uri The URI for the XClickAction individual
	 */
	public XClickAction(String uri){
		// The field initializers have already run before this body, so typeURI is set here; a
		// subclass overriding typeURI by field would not change the concept chosen.
		this.type = new Concept(typeURI);
		this.uri=uri;
	}
	
	/**
	 * Returns the data actions necessary to create the click on CAKE
	 */
	@Override
	public ActionList<DataAction> getDataActions() {
		Individual i 					= new Individual(uri);
		// The base list comes first, so the artifact's inherited actions precede the individual's
		// creation action in the returned list.
		ActionList<DataAction> res 		= super.getDataActions(i);
		DatatypeProperty positionProperty 			= new DatatypeProperty(posURI);
		DatatypeProperty remoteIPProperty 			= new DatatypeProperty(ipURI);
		DatatypeProperty timestampProperty 			= new DatatypeProperty(tmURI);
		
		ObjectProperty clickSubjectProperty				= new ObjectProperty(csURI);
		ObjectProperty clickRepositoryProperty				= new ObjectProperty(crURI);
		ObjectProperty queryProperty				= new ObjectProperty(qURI);

		// The individual is declared with its type before any value is attached, so every
		// AddValueAction below refers to an individual already added in this list.
		res.add(new AddIndividualAction(i,getType()));

		// Position is a primitive int, so an unset click still sends 0 rather than leaving the
		// value out.
		res.add(new AddValueAction(i,positionProperty,this.getPosition()));
		res.add(new AddValueAction(i,remoteIPProperty,this.getRemoteIP()));
		res.add(new AddValueAction(i,timestampProperty,this.getTimestamp()));
		
		// Subject, source and query are linked as individuals, so each getter must hold a URI
		// string; a null field is passed straight into the Individual constructor.
		res.add(new AddValueAction(i,clickSubjectProperty,new Individual(this.getClickSubject())));
		// The clickSource value is written under the clickRepository property, not a clickSource
		// property.
		res.add(new AddValueAction(i,clickRepositoryProperty,new Individual(this.getClickSource())));
		res.add(new AddValueAction(i,queryProperty,new Individual(this.getClickQuery())));

		return res;
	}

	/**
	 * Returns the timestamp
	 * @return The timestamp of the ClickETA
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * Sets the timestamp of the ClickETA
	 * @param timestamp The timestamp of the ClickETA
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Returns the clickSubject
	 * @return The clickSubject
	 */
	public String getClickSubject() {
		return clickSubject;
	}

	/**
	 * Sets the clickSubject
	 * @param clickSubject The clickSubject
	 */
	public void setClickSubject(String clickSubject) {
		this.clickSubject = clickSubject;
	}

	/**
	 * Returns the clickSource
	 * @return The clickSource
	 */
	public String getClickSource() {
		return clickSource;
	}

	/**
	 * Sets the clickSource
	 * @param clickSource The clickSource
	 */
	public void setClickSource(String clickSource) {
		this.clickSource = clickSource;
	}

	/**
	 * Returns the clickQuery
	 * @return The clickQuery
	 */
	public String getClickQuery() {
		return clickQuery;
	}

	/**
	 * Sets the clickQuery
	 * @param query The query
	 */
	public void setClickQuery(String query) {
		this.clickQuery = query;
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
	 * Returns the position
	 * @return The position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Sets the position
	 * @param position The position
	 */
	public void setPosition(int position) {
		this.position = position;
	}

}
