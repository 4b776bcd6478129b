/*
 * Singleton, built on first use, that holds all mimetype categories from mimetypes.xml plus an
 * index from id to mimetype for label lookups.
 */
package org.miridor.is.backend.util;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.miridor.is.api.data.MimetypeCategory;
import org.miridor.is.api.data.MimetypeInfo;
import org.miridor.is.api.exception.FileException;

public class MimetypeManager {

	private static MimetypeManager mimetypeManager;

	// list of all Mimetypes
	private List<MimetypeCategory> mimetypeCategories;
	private Map<String, MimetypeInfo> mimetypes;
	
	
	private MimetypeManager() throws FileException {
		mimetypeCategories = MimetypeInfoParser.parse();
		mimetypes = new HashMap<String, MimetypeInfo>();
		// If two mimetypes share an id, the one parsed later replaces the earlier one in the
		// index.
		for(MimetypeCategory c: mimetypeCategories) {
			for(MimetypeInfo i: c.getMimetypes()) {
				mimetypes.put(i.getId(), i);
			}
		}
	}
	
	public static MimetypeManager getInstance() throws FileException {
		if(mimetypeManager==null) {
			mimetypeManager = new MimetypeManager();
		}
		return mimetypeManager;
	}
	
	public List<MimetypeCategory> getMimetypeCategories() {
		return mimetypeCategories;
	}
	
	/**
	 * An unknown id falls back to the id itself, so a mimetype missing from mimetypes.xml is shown
	 * as is; otherwise the label is chosen for locale, with def passed on as the fallback.
	 */
	public String getMimetypeLocalized(String id, Locale locale, Locale def) {
		if(mimetypes.get(id) != null)
			return mimetypes.get(id).getLabel(locale, def);
		else return id;
	}
}
