package org.miridor.is.api.data.domain;

import de.gallelor.sbse.kontor.ontology.api.actions.ActionList;
import de.gallelor.sbse.kontor.ontology.api.actions.AddIndividualAction;
import de.gallelor.sbse.kontor.ontology.api.actions.AddValueAction;
import de.gallelor.sbse.kontor.ontology.api.actions.DataAction;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Concept;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Individual;
import de.gallelor.sbse.kontor.ontology.api.datatypes.ObjectProperty;

import org.miridor.is.api.data.KnowledgeArtifact;

/**
 * Extended Class of an Issue for usage with CAKE API. 
 *
 */
public class XIssue extends KnowledgeArtifact {

	/**
	 * ID for serialisation
	 */
	private static final long serialVersionUID = 8139161295809765009L;
	
	/**
	 * the project of the issue
	 */
	private String project;
	/**
	 * the reporter of the issue
	 */
	private String reporter;
	/**
	 * the assignee of the issue
	 */
	private String assignee;
	
	/**
	 * The URL of the Issue-Class
	 */
	private String typeURI 		= "http://www.team-project.eu/ontologies/ka.owl#Issue";
	/**
	 * The URL for the hasProject-property
	 */
	private String projectURI	= "http://www.team-project.eu/ontologies/team.owl#hasProject";
	/**
	 * The URL for the hasReporter-property
	 */
	private String reporterURI	= "http://www.team-project.eu/ontologies/team.owl#hasReporter";
	/**
	 * The URL for the hasAssignee-property
	 */
	private String assigneeURI	= "http://www.team-project.eu/ontologies/team.owl#hasAssignee";


	/**
	 * Constructor for the XIssue
	 * @param uri The URI for the XIssue individual
	 */
	public XIssue(String uri){
		// The type concept is fixed from typeURI at construction; changing typeURI later does not
		// affect this object.
		this.type = new Concept(typeURI);
		this.uri=uri;
	}
	
	/**
	 * Returns the data actions necessary to create the issue on CAKE
	 */
	@Override
	public ActionList<DataAction> getDataActions() {
		Individual i 					= new Individual(uri);
		// Inherited actions come first, then the creation of the issue individual, then its links.
		ActionList<DataAction> res 		= super.getDataActions(i);

		ObjectProperty projectProperty				= new ObjectProperty(projectURI);
		ObjectProperty reporterProperty				= new ObjectProperty(reporterURI);
		ObjectProperty assigneeProperty				= new ObjectProperty(assigneeURI);

		res.add(new AddIndividualAction(i,getType()));

		// Project, reporter and assignee are stored as links to other individuals, so they are
		// expected to be URIs rather than display names; a null is passed on unchanged.
		res.add(new AddValueAction(i,projectProperty,new Individual(this.getProject())));
		res.add(new AddValueAction(i,reporterProperty,new Individual(this.getReporter())));
		res.add(new AddValueAction(i,assigneeProperty,new Individual(this.getAssignee())));

		return res;	}


	/**
	 * Returns the assignee
	 */
	public String getAssignee() {
		return assignee;
	}

	/**
	 * Sets the assignee
	 * @param assignee
	 */
	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	/**
	 * returns the reporter
	 */
	public String getReporter() {
		return reporter;
	}


	/**
	 * Sets the reporter
	 * @param reporter
	 */
	public void setReporter(String reporter) {
		this.reporter = reporter;
	}

	/**
	 * returns the project 
	 */
	public String getProject() {
		return project;
	}

	/**
	 * sets the project
	 * @param project
	 */
	public void setProject(String project) {
		this.project = project;
	}

}
