/*
 * Holds the metadata of one indexed document (id, content, mimetype, dates, source, repository,
 * page, size and text counts, genre, scope, language) and turns part of it into ontology actions.
 * getDataActions(Individual) is the export path: it fills defaults for a missing URI, label,
 * content and source, then builds one add-value action per property, so the given individual
 * receives title, id, description, created, updated and source values. The URI is not kept in a
 * field here; it lives in the parent and is reached through getUri/setUri. getType falls back to a
 * default concept when none was set.
 */
package org.miridor.is.api.data;

import de.gallelor.sbse.kontor.ontology.api.actions.ActionList;
import de.gallelor.sbse.kontor.ontology.api.actions.AddValueAction;
import de.gallelor.sbse.kontor.ontology.api.actions.DataAction;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Concept;
import de.gallelor.sbse.kontor.ontology.api.datatypes.DataIndividual;
import de.gallelor.sbse.kontor.ontology.api.datatypes.DatatypeProperty;
import de.gallelor.sbse.kontor.ontology.api.datatypes.Individual;
import de.gallelor.sbse.kontor.ontology.api.datatypes.ObjectProperty;

import java.util.Date;

public class KnowledgeArtifact extends DataIndividual implements Indexable {
	private static final long serialVersionUID = 2579696050300623781L;
	

	private String id;
	private String content;
	private String mimetype;
	private Date created;
	private Date changed;
	private String source;
	private int repository;
	private int pages;
	private long size;
	
	private long sizeChars;
	private long sizeWords;
	private long sizeLines;

	private String genre;
	private String scope;
	private String language;
	
	protected Concept type;
	/**
	 * Concept URI that getType returns while no type was set; the six URI fields below name the
	 * properties that getDataActions(Individual) writes.
	 */
	private String defaultType = "http://www.team-project.eu/ontologies/query.owl#KnowledgeArtefact";

	private String titleURI = "http://www.team-project.eu/ontologies/query.owl#hasTitle";
	private String urlURI = "http://www.team-project.eu/ontologies/query.owl#hasID";
    private String descURI = "http://www.team-project.eu/ontologies/query.owl#hasDescription";
    private String createdURI = "http://www.team-project.eu/ontologies/query.owl#createdDate";
    private String updatedURI = "http://www.team-project.eu/ontologies/query.owl#updated";
    private String sourceURI = "http://www.team-project.eu/ontologies/query.owl#locatedIn";
    
    /**
     * Builds the add-value actions for individual i in the order title, id, description, created,
     * updated, source. Calling it also changes this object: the defaults are written through the
     * setters, so a null label reads "empty" afterwards.
     */
    public  ActionList<DataAction> getDataActions(Individual i) 
    {
    	ActionList<DataAction> res = new ActionList();
    	
    	DatatypeProperty titleProperty = new DatatypeProperty(titleURI);
    	DatatypeProperty urlProperty = new DatatypeProperty(urlURI);
    	DatatypeProperty descProperty = new DatatypeProperty(descURI);
    	DatatypeProperty createdProperty = new DatatypeProperty(createdURI);
    	DatatypeProperty updatedProperty = new DatatypeProperty(updatedURI);
    	ObjectProperty  sourceProperty  = new ObjectProperty(sourceURI);
    	
    	// These fallbacks make sure no action below receives a null value for the URI, label,
    	// content or source.
    	if (this.getUri() == null) this.setUri("http://error");
    	if (this.getLabel() == null) this.setLabel("empty");
    	if (this.getContent() == null) this.setContent("empty");
    	if (this.getSource() == null) this.setSource("empty");
    	// Fixed text used when no created date was set; otherwise the Date's toString form is
    	// sent, so both dates reach the ontology as strings rather than typed date values.
    	String cr = "Thu Apr 26 18:27:38 CEST 2008";
    	if(this.getCreated()!=null)
    		{
    			cr = this.getCreated().toString();
    		}
    	String ch = "Thu Apr 26 18:27:38 CEST 2008";
    	if(this.getChanged()!=null)
    		{
    			ch = this.getChanged().toString();
    		}
    		
    	res.add(new AddValueAction(i, titleProperty, this.getLabel()));
    	res.add(new AddValueAction(i, urlProperty, this.getUri()));
    	res.add(new AddValueAction(i, descProperty, this.getContent()));
    	res.add(new AddValueAction(i, createdProperty, cr));
    	res.add(new AddValueAction(i, updatedProperty, ch));
    	// Unlike the other five, the source is written through an object property, so the source
    	// string is wrapped in a new Individual instead of being sent as a literal.
    	res.add(new AddValueAction(i, sourceProperty, new Individual(this.getSource())));
    	return res;
    }
    
    
	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	/**
	 * Wraps the inherited URI accessors, so the value set here is the one
	 * getDataActions(Individual) sends as the id property.
	 */
	public String getUri()
	{
		return getURI();
	}
	
	public void setUri(String uri)
	{
		this.setURI(uri);
	}
	
	public String getContent()
	{
		return content;
	}
	
	public void setContent(String content)
	{
		this.content = content;
	}
	
	public String getMimetype() {
		return mimetype;
	}
	
	/**
	 * Retrieve the original mimetype.
	 * !!! Use carefully and only if you are really sure to need it.
	 * @return
	 */
	@Deprecated
	public String getRawMimetype() {
		return mimetype;
	}
	
	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}
	
	/**
	 * Joins the two parts with a slash, e.g. "text" and "plain" give "text/plain"; neither part is
	 * checked, so a null part ends up as the text "null".
	 */
	public void setMimetype(String primaryType, String subType) {
		mimetype = primaryType + "/" + subType;
	}

	public Date getCreated()
	{
		return created;
	}
	
	public void setCreated(Date created)
	{
		this.created = created;
	}

	public Date getChanged()
	{
		return changed;
	}

	public void setChanged(Date changed)
	{
		this.changed = changed;
	}
	
	/**
	 * Returns the source string, that can be compared to a KnowledgeSourceCore source string.
	 * @return source string
	 */
	public String getSource()
	{
		return source;
	}
	
	/**
	 * Sets a KnowledgeSourceCore source string
	 * @param source source string
	 */
	public void setSource(String source)
	{
		this.source = source;
	}

	public int getRepository() {
		return repository;
	}

	public void setRepository(int repository) {
		this.repository = repository;
	}

	public int getPages()
	{
		return pages;
	}

	public void setPages(int pages)
	{
		this.pages = pages;
	}

	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public String getGenre()
	{
		return genre;
	}

	public void setGenre(String genre)
	{
		this.genre = genre;
	}

	public String getScope()
	{
		return scope;
	}

	public void setScope(String scope)
	{
		this.scope = scope;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}
	
	@Override
	public ActionList<DataAction> getDataActions() {
		
		return null;
	}

	@Override
	public Concept getType() {

		// While type is null a new Concept is built on each call and the field stays null, so
		// setType(null) brings back the default.
		if(this.type == null) {
			return new Concept(defaultType);
		}
		else {
			return this.type;
		}
	}

	@Override
	public void setType(Concept c) {
		type = c;
	}

	public long getSizeChars() {
		return sizeChars;
	}

	public void setSizeChars(long sizeChars) {
		this.sizeChars = sizeChars;
	}

	public long getSizeWords() {
		return sizeWords;
	}

	public void setSizeWords(long sizeWords) {
		this.sizeWords = sizeWords;
	}

	public long getSizeLines() {
		return sizeLines;
	}

	public void setSizeLines(long sizeLines) {
		this.sizeLines = sizeLines;
	}
	
	
}
