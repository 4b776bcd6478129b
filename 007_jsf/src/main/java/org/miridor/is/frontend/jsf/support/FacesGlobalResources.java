/*
 * Holds shared frontend settings: the prefixes of the view and edit page URLs, which end in "uri="
 * so a value can be appended, and a map of XSL sheet resources by key.
 */
package org.miridor.is.frontend.jsf.support;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.Resource;

public class FacesGlobalResources {
	
	private String viewURL = "view.jsf?uri=";	
	private String editXhtmlURL = "edit.jsf?uri=";		
	/**
	 * Starts empty; setXslSheets replaces the reference and does not merge into it.
	 */
	private Map<String, Resource> xslSheets = new HashMap<String, Resource>();

	public String getEditXhtmlURL() {
		return editXhtmlURL;
	}

	public void setEditXhtmlURL(String editXhtmlURL) {
		this.editXhtmlURL = editXhtmlURL;
	}
	
	public String getViewURL() {
		return viewURL;
	}

	public void setViewURL(String viewURL) {
		this.viewURL = viewURL;
	}
		
	public Map<String, Resource> getXslSheets() {
		return xslSheets;
	}

	public void setXslSheets(Map<String, Resource> xslSheets) {
		this.xslSheets = xslSheets;
	}

}
