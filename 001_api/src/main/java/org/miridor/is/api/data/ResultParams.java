/*
 * Collects the settings handed to the output formatters: the attribute list, a maximum refinement
 * count (default 8) and a minimum refinement weight factor (default 1/8). setDefaults appends five
 * attributes, content, label, source, uri and mimetype, each with its outputs. An optional input
 * map can give one value per field. The list is never cleared, so a second call adds all five
 * again.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class to wrap input parameters for the output formatters
 * 
 */
public class ResultParams implements Serializable {
	private static final long serialVersionUID = 8496133933489549102L;

	private int maxRefinements = 8;
	/**
	 * Minimum relative weight of a refinement in relation to the query match of the best matching hit
	 */
	private float minRefinementWeightFactor = 1f/8f;
	
	private List<Attribute> attributes = new ArrayList<Attribute>();

	public List<Attribute> getAttributes(){
		return this.attributes;
	}
	
	public void setAttributes(List<Attribute> attributes){
		// A null argument is ignored and the current list is kept.
		if(attributes!=null)
			this.attributes = attributes;
	}

	public int getMaxRefinements() {
		return this.maxRefinements;
	}

	public void setMaxRefinements(int maxRefinements) {
		this.maxRefinements = maxRefinements;
	}

	public void setDefaults() {
		setDefaults(null);
	}

	public void setDefaults(Map<String, String> inputMap) {

		// This single Highlight, set to its defaults, is shared by the content and label outputs.
		Highlight h = new Highlight();
		h.setDefaults();

		List<String> fields = new ArrayList<String>();

		fields.add("content");
		fields.add("label");
		fields.add("source");
		fields.add("uri");
		fields.add("mimetype");

		for (String f : fields) {
			boolean useDefault = false;
			List<String> inputValues = null;

			// Only content and label are marked useDefault; the other three fields get false.
			if (f.equals("content"))
				useDefault = true;

			if (f.equals("label"))
				useDefault = true;

			if (inputMap != null) {
				for (String inputField : inputMap.keySet()) {
					if (inputField.equals(f)) {
						// A value is taken only if it is non-null and not the literal text "null".
						// For example, {"source": "null"} leaves inputValues null for source.
						if (inputMap.get(inputField) != null && !inputMap.get(inputField).equals("null")) {
							inputValues = new ArrayList<String>();
							inputValues.add(inputMap.get(inputField));
							break;
						}
					}
				}
			}

			Attribute a = new Attribute(f, useDefault, inputValues);
			Attribute.Output o = null;

			if (f.equals("content")) {
				// Content and label get Highlight-based outputs with their own numeric settings,
				// while the other fields get a plain output carrying only the name.
				o = new Attribute.Output(f, h, 3, 70);
			} else if (f.equals("label")) {
				o = new Attribute.Output(f, h, 70, 0.5f);
			} else {
				o = new Attribute.Output(f);
			}

			a.addOutput(o);

			// uri gets a second output, urishort, with no highlight.
			if (f.equals("uri"))
				a.addOutput(new Attribute.Output("urishort", null, 90, 0.3f));

			this.attributes.add(a);
		}
	}

	/**
	 * @return the minRefinementWeightFactor
	 */
	public float getMinRefinementWeightFactor() {
		return minRefinementWeightFactor;
	}

	/**
	 * @param minRefinementFactor the minRefinementWeightFactor to set
	 */
	public void setMinRefinementWeightFactor(float minRefinementFactor) {
		this.minRefinementWeightFactor = minRefinementFactor;
	}
}
