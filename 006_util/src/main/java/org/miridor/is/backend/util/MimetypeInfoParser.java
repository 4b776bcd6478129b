/*
 * Turns mimetypes.xml into a list of MimetypeCategory objects with their MimetypeInfo entries. The
 * SAX callbacks keep a small state machine: startTag opens a category or mimetype and fills in ids
 * and localized labels, and endTag attaches the finished mimetype to its category and the finished
 * category to the list. The static parse runs a fresh listener for each file and returns that
 * list; the no-argument form reads the file under the Path root.
 */
package org.miridor.is.backend.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.semanticdesktop.aperture.util.SimpleSAXAdapter;
import org.semanticdesktop.aperture.util.SimpleSAXParser;
import org.miridor.is.api.data.MimetypeCategory;
import org.miridor.is.api.data.MimetypeInfo;
import org.miridor.is.api.exception.FileException;
import org.xml.sax.SAXException;

/** 
 * this class parses the mimetypes.xml file,
 * which is located at userdata/conf/mimetypes.xml
 * 
 *
 */
public class MimetypeInfoParser extends SimpleSAXAdapter {

	private static String MIMETYPE_CATEGORY_TAG = "mimetypeCategory";
	private static String CATEGORY_ID_TAG = "catId";
	private static String CATEGORY_LABEL_TAG = "catLabel";
	private static String MIMETYPE_TAG = "mimetype";
	private static String MIME_ID_TAG = "mimeId";
	private static String MIME_LABEL_TAG = "mimeLabel";
	
	private List<MimetypeCategory> mimetypeCategories;
	/**
	 * The category and mimetype being built right now; they only hold meaning while the matching
	 * inside flag is true.
	 */
	private MimetypeCategory actMimetypeCategory;
	private MimetypeInfo actMimetypeInfo;
	private boolean insideCategoryTag = false;
	private boolean insideMimetypeTag = false;
	
	@Override
	public void startDocument() throws SAXException {
		// Resets the result list at the start of each document.
		mimetypeCategories = new ArrayList<MimetypeCategory>();
	};

	@Override
	public void endDocument() throws SAXException {

	}

	/** 
	 * each time a tag is started, this method is called back
	 **/
	@Override
	public void startTag(String tagName, Map atts, String text) throws SAXException {
		    if (MIMETYPE_CATEGORY_TAG.equals(tagName)) { 
		    	insideCategoryTag = true;
		    	actMimetypeCategory = new MimetypeCategory();
		    } if(insideCategoryTag) {
			    // Every branch needs non-null text, and the label branches also need a language
			    // attribute used as the Locale language; for example, language="de" gives new
			    // Locale("de").
			    if (CATEGORY_ID_TAG.equals(tagName) && text!=null) { 
			    	this.actMimetypeCategory.setId(text);
			    } else if (CATEGORY_LABEL_TAG.equals(tagName) && text!=null && atts.get("language")!=null) { 
			    	this.actMimetypeCategory.addLabel(new Locale((String)atts.get("language")), text);
			    } else if (MIMETYPE_TAG.equals(tagName) && text!=null) { 
			    	this.insideMimetypeTag = true;
			    	// The new mimetype keeps a reference to its category but joins the category's
			    	// list only when its end tag arrives.
			    	this.actMimetypeInfo = new MimetypeInfo(actMimetypeCategory);
			    } else if (MIME_ID_TAG.equals(tagName) && insideMimetypeTag && text!=null) { 
			    	this.actMimetypeInfo.setId(text);
			    } else if (MIME_LABEL_TAG.equals(tagName) && insideMimetypeTag && text!=null && atts.get("language")!=null) { 
			    	this.actMimetypeInfo.addLabel(new Locale((String)atts.get("language")), text);
			    }
		    }
	}
	
	@Override
	public void endTag(String name) throws SAXException {
		// Without these appends the parsed objects would never reach the result, since startTag
		// only creates them.
		if(MIMETYPE_CATEGORY_TAG.equals(name)) {
			//category finished
			mimetypeCategories.add(actMimetypeCategory);
			insideCategoryTag = false;
		}else if(MIMETYPE_TAG.equals(name)) {
			//mimetype finished
			actMimetypeCategory.addMimetype(actMimetypeInfo);
			insideMimetypeTag = false;
		}
	}
	
	private List<MimetypeCategory> getMimetypeCategories() {
		return mimetypeCategories;
	}
	
	/* STATIC */
	public static List<MimetypeCategory> parse(String path2MimetypeFile) throws FileException {
		
		try {
			SimpleSAXParser parser = new SimpleSAXParser();
			MimetypeInfoParser listener = new MimetypeInfoParser();
			parser.setListener(listener);

			InputStream stream = new FileInputStream(new File(path2MimetypeFile));
			parser.parse(stream);
			return listener.getMimetypeCategories();

		} catch (Exception e) {
			throw new FileException(e);
		}
	}
	
	public static List<MimetypeCategory> parse() throws FileException {
		return parse(Path.getPath(Configuration.MIMETYPES_CONFIG_FILE_PATH));
	}
	
}
