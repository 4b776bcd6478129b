/*
 * Represents one hit as a list of attributes plus a fixed relevance score. createMapsSmall
 * flattens every output of every attribute into three maps keyed by output name: value, validity
 * and the output object itself. createMaps builds those and also a date map holding only the
 * outputs whose value DateTools can parse. The map getters return null until the matching create
 * method has run, so one of them must be called first.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.DateTools;

/** Class to represent a hit in the refinement process.
 * 
 */
public class ResultObject implements Serializable {
	private static final long serialVersionUID = -5556913061930290651L;

	/**
	 * The attributes of the Result Object.
	 */
	private List<Attribute> attributes;

	private final float relevance;

	private Map<String, String> valueMap;
	private Map<String, Attribute.Output> outputMap;
	private Map<String, Boolean> validMap;
	private Map<String, Date> dateMap;
	
	/**
	 * Starts as an empty list; setTags replaces the reference rather than adding to it.
	 */
	private List<TermFreq> tags = new ArrayList<TermFreq>();
	
	/**
	 * The list is kept by reference and must be non-null before either create method runs.
	 */
	public ResultObject(List<Attribute> attributes, float relevance) {
		this.attributes=attributes;
		this.relevance=relevance;
	}

	public long getQueryOccurences(){
		return 0;
	}
	
	public float getRelevance(){
		return this.relevance;
	}
	
	public List<TermFreq> getTagCloud(){
		return null;
	}

	public List<Attribute> getAttributes(){
		return this.attributes;
	}
	
	/**
	 * If two outputs share a name, the one reached later overwrites the earlier one in every map.
	 */
	public void createMapsSmall() {
		this.valueMap = new HashMap<String, String>();
		for(Attribute a : this.attributes)
			for(Attribute.Output o : a.getOutputs())
				this.valueMap.put(o.getName(),o.getValue());

		this.validMap = new HashMap<String, Boolean>();
		for(Attribute a : this.attributes)
			for(Attribute.Output o : a.getOutputs())
				this.validMap.put(o.getName(),o.isValid());

		this.outputMap = new HashMap<String, Attribute.Output>();
		for(Attribute a : this.attributes)
			for(Attribute.Output o : a.getOutputs())
				this.outputMap.put(o.getName(),o);
	}
	
	public void createMaps() {
		createMapsSmall();

		this.dateMap = new HashMap<String, Date>();
		for(Attribute a : this.attributes)
			for(Attribute.Output o : a.getOutputs()) {
				try {
					// Values that fail to parse are skipped, so dateMap can hold fewer entries
					// than valueMap.
					Date date = DateTools.stringToDate(o.getValue());
					this.dateMap.put(o.getName(),date);
				} catch (ParseException e) {
					// value is not a date; skip it
				}
			}
		
	}
	
	// full convenience methods ( includes date conversion for -date )
	public Map<String,String> getValue() {
		// Null until createMapsSmall or createMaps has run; getDate stays null unless createMaps
		// was used.
		return valueMap;
	}
	public Map<String, Boolean> getValid() {
		return validMap;
	}
	public Map<String, Date> getDate() {
		return dateMap;
	}
	public Map<String, Attribute.Output> getOutput() {
		return outputMap;
	}
	
	/**
	 * @return the tags
	 */
	public List<TermFreq> getTags() {
		return tags;
	}

	/**
	 * @param tags the tags to set
	 */
	public void setTags(List<TermFreq> tags) {
		this.tags = tags;
	}
}
