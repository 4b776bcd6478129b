/*
 * Supplies application-wide settings through static lookups backed by one shared Properties
 * object, loaded on the first lookup from global_settings.properties under WEB-INF/classes. Every
 * getter goes through get, which needs a current FacesContext and places the file over built-in
 * defaults, so keys missing from the file still resolve. Boolean getters compare the text with
 * "true" and numeric getters parse integers. getServiceParams combines several of these values
 * with the host name and the current request's remote address into a ClientInfo.
 */
package org.miridor.is.frontend.jsf.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Properties;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.miridor.is.api.data.ClientInfo;

public class GlobalSettings {
	
	private static final String NAME = "name";
	private static final String VERSION = "version";
	private static final String DEVELOPMENT = "development";
	// Search
	private static final String SEARCH_AUTH_KEY = "searchAuthKey";
	private static final String SEARCH_GROUP = "group";
	private static final String SEARCH_PAGE_OFFSET = "searchPageOffset";
	private static final String SEARCH_HIDDEN_REDIRECT = "searchHiddenRedirect";
	private static final String SEARCH_DEFAULT_COUNT = "searchDefaultCount";
	private static final String SEARCH_REFINEMENT_AS_TAG_CLOUD = "searchRefinementsAsTagCloud";
	
	private static Properties properties;
	
	/**
	 * Every key the getters read has an entry here, so get never returns null for them; for
	 * example, a file without searchPageOffset yields "4", and getSearchPageOffset returns 4.
	 */
	private static Properties defaultProperties() {
		Properties def = new Properties();
		def.setProperty(NAME,"miridorIS");
		def.setProperty(VERSION,"defVersion");
		def.setProperty(DEVELOPMENT, "false");
		def.setProperty(SEARCH_REFINEMENT_AS_TAG_CLOUD,"true");
		def.setProperty(SEARCH_DEFAULT_COUNT,"10");
		def.setProperty(SEARCH_PAGE_OFFSET,"4");
		def.setProperty(SEARCH_HIDDEN_REDIRECT,"false");
		def.setProperty(SEARCH_AUTH_KEY,"YOUR_SEARCH_AUTH_KEY");
		def.setProperty(SEARCH_GROUP, "all");
		return def;
	}
		
	private static String get(String key) {
		FacesContext fc = FacesContext.getCurrentInstance();
        ExternalContext econtext = fc.getExternalContext();
        ServletContext servletContext = (ServletContext) econtext.getContext();
        String propertiesPath = servletContext
                .getRealPath("WEB-INF/classes/global_settings.properties");
		// The file is loaded only while the shared field is still null, so later calls reuse the
		// first load even if the file changes.
		if (properties == null) {
			
			properties = new Properties(defaultProperties());
			try {
				// If the file cannot be opened, the empty catch leaves only the defaults visible.
				properties.load(new FileInputStream(propertiesPath));
			} catch (IOException e) {
			}
		}
		return properties.getProperty(key);
	}
	
	public static String getVersion() {
		return get(VERSION);
	}
	
	/**
	 * Unlike the other getters this is an instance method, and the comparison is case-sensitive,
	 * so "TRUE" reads as false.
	 */
	public boolean isInDevelopment() {
		return get(DEVELOPMENT).equals("true");
	}
	
	public static String getName() {
		return getName(false);
	}
	
	public static String getName(boolean includeVersion) {
		// With only the defaults, getName(true) yields "miridorIS defVersion".
		if (includeVersion) return get(NAME)+" "+get(VERSION);
		else return get(NAME);
	}	
	
	public static ClientInfo getServiceParams() {
		String hostName;
		try {
			 InetAddress ia = InetAddress.getLocalHost();
			 hostName = ia.getHostName();
		} catch (UnknownHostException e1) {
			 hostName="localhost";
		}
		
		// This must run within a Faces request, because the remote address comes from casting the
		// current request to HttpServletRequest.
		ClientInfo ci = new ClientInfo(getName(), getVersion(), hostName, "frontend", 
				// TODO should probably do some InetAddress lookup here
				((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest()).getRemoteAddr(), 
				Locale.getDefault(), Locale.ENGLISH, getAuthKey(), getSearchGroup());
		return ci;
	}	
	
	private static String getSearchGroup() {
		// TODO determine effective user group
		return get(SEARCH_GROUP);
	}

	/**
	 * This converts a property in the search properties file to a boolean.
	 * @return A boolean representing the value of the property.
	 */
	public static boolean isSearchHiddenRedirect() {
		return get(SEARCH_HIDDEN_REDIRECT).equals("true");
	}

	public static boolean isSearchRefinementsAsTagCloud() {
		return get(SEARCH_REFINEMENT_AS_TAG_CLOUD).equals("true");
	}	

	/**
	 * This converts a property in the search properties file to a 32-bit integer. 
	 * @return An int representing the value of the property.
	 */
	public static int getSearchDefaultCount() {
		// A value that is not a decimal integer makes parseInt throw NumberFormatException.
		return Integer.parseInt(get(SEARCH_DEFAULT_COUNT));
	}
	
	public static int getSearchPageOffset() {
		return Integer.parseInt(get(SEARCH_PAGE_OFFSET));
	}
		
	/**
	 * Get the authentication key required for the search service.
	 */
	public static String getAuthKey() {
		return get(SEARCH_AUTH_KEY);
	}	 
}
