/*
 * Turns a source-file record into a list of knowledge-store actions. The constructor sets the
 * concept type and starts both entity lists empty. Callers then fill in the package and the lists
 * through setters or addImport and addMethod, and getDataActions reads all of it into one action
 * list. The lists are held by reference, so a list passed to a setter stays linked to this object.
 */
package org.miridor.is.api.data.domain;

import de.gallelor.sbse.kontor.ontology.api.actions.ActionList;
import de.gallelor.sbse.kontor.ontology.api.actions.AddIndividualAction;
import de.gallelor.sbse.kontor.ontology.api.actions.AddValueAction;
import de.gallelor.sbse.kontor.ontology.api.actions.DataAction;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Concept;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Entity;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Individual;
import de.gallelor.sbse.kontor.ontology.api.datatypes.ObjectProperty;

import java.util.ArrayList;
import java.util.List;

import org.miridor.is.api.data.KnowledgeArtifact;

/**
 * Object representing a JavaFile for usage with the CAKE API. 
 *
 */
public class XJavaFile extends KnowledgeArtifact {
	
	private static final long serialVersionUID = -2907642076761945249L;
	
	private String typeURI 			= "http://www.team-project.eu/ontologies/ka.owl#SourceFile";
	private String javapackage;
	
	private String methodURI 		= "http://www.team-project.eu/ontologies/ka.owl#contains";
	/**
	 * Same URI as methodURI, so imports and methods are both written under one property.
	 */
	private String importURI 		= "http://www.team-project.eu/ontologies/ka.owl#contains";
	private String packageURI 		= "http://www.team-project.eu/ontologies/ka.owl#isContainedIn";
	
	private List<Entity> hasImport;
	private List<Entity> hasMethod;
	
	/**
	 * Returns the actions to create the JavaFile on CAKE
	 */
	@Override
	public ActionList<DataAction> getDataActions() {
		Individual i 					= new Individual(uri);
		// The base-class actions come first; this method only appends after them.
		ActionList<DataAction> res 		= super.getDataActions(i);

		ObjectProperty importProperty				= new ObjectProperty(importURI);
		ObjectProperty methodProperty				= new ObjectProperty(methodURI);
		ObjectProperty packageProperty				= new ObjectProperty(packageURI);

		res.add(new AddIndividualAction(i,getType()));
		res.add(new AddValueAction(i,packageProperty,new Individual(this.getJavapackage())));
		
		// Each entry adds one value action, and an empty list adds none. With two imports and one
		// method, this loop and the next append three actions after the type and package actions.
		for(Entity we : getHasImport()){
			res.add(new AddValueAction(i,importProperty,new Individual(we.getURI())));
		}
		for(Entity we : getHasMethod()){
			res.add(new AddValueAction(i,methodProperty,new Individual(we.getURI())));
		}
		return res;
	}

	public XJavaFile(String uri){
		// The lists start empty so addImport and addMethod work without a setter being called
		// first.
		this.hasImport 	= new ArrayList<Entity>();
		this.hasMethod 	= new ArrayList<Entity>();
		this.type = new Concept(typeURI);
		this.uri=uri;
	}

	public List<Entity> getHasImport() {
		return hasImport;
	}

	/**
	 * Stores the given list itself, so later addImport calls also change the caller's list.
	 */
	public void setHasImport(List<Entity> hasImport) {
		this.hasImport = hasImport;
	}
	public void addImport(Entity we) {
		this.hasImport.add(we);
	}
	
	public List<Entity> getHasMethod() {
		return hasMethod;
	}

	public void setHasMethod(List<Entity> hasMethod) {
		this.hasMethod = hasMethod;
	}
	public void addMethod(Entity we) {
		this.hasMethod.add(we);
	}
	
	public String getJavapackage() {
		return javapackage;
	}

	public void setJavapackage(String javapackage) {
		this.javapackage = javapackage;
	}

	

}
