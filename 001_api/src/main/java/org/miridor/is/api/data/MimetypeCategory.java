package org.miridor.is.api.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A group of mimetypes shown together (e.g. documents, images), with per-locale labels.
 */
public class MimetypeCategory {

	private String id;
	/**
	 * Keyed by locale, so a second label for the same locale replaces the first one.
	 */
	private Map<Locale, String> labels = new HashMap<Locale, String>();
	private List<MimetypeInfo> mimetypes = new ArrayList<MimetypeInfo>();

	/**
	 * The category id, e.g. "documents".
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The category's label in one language.
	 */
	public void addLabel(Locale locale, String label) {
		labels.put(locale, label);
	}

	/**
	 * Adds a mimetype to this category, in reading order.
	 */
	public void addMimetype(MimetypeInfo mimetype) {
		mimetypes.add(mimetype);
	}

	/**
	 * The mimetypes of this category, in reading order.
	 */
	public List<MimetypeInfo> getMimetypes() {
		// Returns the live list, not a copy. Changes made through it change the category.
		return mimetypes;
	}
}
