/*
 * Describes one mimetype by its category, an id, and display labels kept per locale.
 */
package org.miridor.is.api.data;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MimetypeInfo {

	
	private String id;
	private Map<Locale, String> labels = new HashMap<Locale, String>();
	
	private MimetypeCategory category;
	
	public MimetypeInfo(MimetypeCategory category){
		this.category = category;
	}
	
	public void addLabel(Locale locale, String label) {
		labels.put(locale, label);
	}
	
	/**
	 * Tries the requested locale, then def, then falls back to the id, which is null until setId
	 * is called. For example, with only an English label, a German request with English default
	 * gets the English label.
	 */
	public String getLabel(Locale locale, Locale def) {
		if (labels.get(locale) != null){
			return labels.get(locale);
		} else if (labels.get(def) != null){
			return labels.get(def);
		} else {
			return id;
		}
	}
	
	public MimetypeCategory getCategory() {
		return category;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

}
