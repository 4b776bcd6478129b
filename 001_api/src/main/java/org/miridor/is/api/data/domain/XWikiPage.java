package org.miridor.is.api.data.domain;

import de.gallelor.sbse.kontor.ontology.api.actions.ActionList;
import de.gallelor.sbse.kontor.ontology.api.actions.AddIndividualAction;
import de.gallelor.sbse.kontor.ontology.api.actions.DataAction;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Concept;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Individual;

import org.miridor.is.api.data.KnowledgeArtifact;

/**
 * Object representing a WikiPage for usage with the CAKE API. 
 *
 */
public class XWikiPage extends KnowledgeArtifact {

	/**
	 * ID for serialisation
	 */
	private static final long serialVersionUID = -3729645666181317537L;
	
	/**
	 * URL of the Class of the WikiPage
	 */
	private String typeURI 			= "http://www.team-project.eu/ontologies/ka.owl#TechnicalDocumentation";
	
	/**
	 * A wiki page carries no properties of its own; it adds only the creation action after the
	 * inherited ones.
	 */
	@Override
	public ActionList<DataAction> getDataActions() {
		Individual i 					= new Individual(uri);
		ActionList<DataAction> res 		= super.getDataActions(i);

		res.add(new AddIndividualAction(i,getType()));

		return res;
	}

	/**
	 * Constructor for a WIkipage object
	 * @param uri the URI which is given to the wiki page
	 */
	public XWikiPage(String uri){
		// Every wiki page is typed with the TechnicalDocumentation concept fixed by typeURI.
		this.type = new Concept(typeURI);
		this.uri=uri;
	}

}
