/*
 * Reads config.xml into a settings object: the Aperture SAX parser calls startTag for each
 * element, and matching tags overwrite defaults held in instance fields. The static parse builds a
 * fresh listener for each file, so any tag missing from the file keeps its field default.
 * getInstance finds the file through Path.getPath, which on first use also copies default
 * resources out of the jar, and caches the first parsed result for all later callers.
 */
package org.miridor.is.backend.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import org.semanticdesktop.aperture.util.SimpleSAXAdapter;
import org.semanticdesktop.aperture.util.SimpleSAXParser;
import org.miridor.is.api.exception.FileException;
import org.xml.sax.SAXException;

public class ConfigInfoParser extends SimpleSAXAdapter {
	
	/**
	 * Holds the result of the first successful parse; it stays null after a failed one, so the
	 * next getInstance call tries again.
	 */
	private static ConfigInfoParser configInfoParser;

	private static String SECURITY_TAG = "security";
	private static String KISSY_ENABLE_TAG = "kissyenabled";
	private static String AUTH_KEY_TAG = "authkey";
	private static String CHECK_USER_TAG = "checkuser";
	private static String JIRA_URL_TAG = "jiraurl";
	private static String JIRA_USER_TAG = "jirauser";
	private static String JIRA_PASSWORD_TAG = "jirapassword";
	private static String JIRA_PROJECT_TAG = "jiraproject";
	
	/**
	 * Defaults that apply when config.xml lacks the matching tag.
	 */
	private boolean securityEnabled = true;
	private boolean kissyEnabled = true;
	private String authKey = "";
	private boolean checkUser = true;
	private String jiraURL = "http://jira.example:8080";
	private String jiraUser = "support";
	private String jiraPassword = "<JIRA_PASSWORD>";
	private String jiraProject = "WIB";
	
	@Override
	public void startDocument() throws SAXException {

	};

	@Override
	public void endDocument() throws SAXException {

	}

	/** 
	 * each time a tag is started, this method is called back
	 **/
	@Override
	public void startTag(String tagName, Map atts, String text) throws SAXException {
		// The three boolean switches can only be turned off: the exact text "false" sets them
		// false, while any other text, such as "False" or "no", leaves them true.
		if (SECURITY_TAG.equals(tagName)) { 
			if(text.equals("false")) {
				securityEnabled = false;
			}
		} else if (KISSY_ENABLE_TAG.equals(tagName)) { 
			if(text.equals("false")) {
				kissyEnabled = false;
			}
		} else if (AUTH_KEY_TAG.equals(tagName)) { 
			// String settings take the element text as is, replacing the default.
			authKey = text;
		} else if (CHECK_USER_TAG.equals(tagName)) { 
			if(text.equals("false")) {
				checkUser = false;
			}
		} else if (JIRA_URL_TAG.equals(tagName)) {
			jiraURL = text;
		} else if (JIRA_USER_TAG.equals(tagName)) {
			jiraUser = text;
		} else if (JIRA_PASSWORD_TAG.equals(tagName)) {
			jiraPassword = text;
		} else if (JIRA_PROJECT_TAG.equals(tagName)) {
			jiraProject = text;
		}
	}

	/* Getter: */
	/**
	 * @return securityEnabled
	 */
	public boolean isSecurityEnabled() {
		return securityEnabled;
	}
	/**
	 * @return kissyEnabled
	 */
	public boolean isKissyEnabled() {
		return kissyEnabled;
	}
	/**
	 * @return checkUser
	 */
	public boolean isCheckUser() {
		return checkUser;
	}
	/**
	 * @return authKey
	 */
	public String getAuthKey() {
		return authKey;
	}
	/**
	 * @return the base URL of the Jira server that feedback is sent to
	 */
	public String getJiraURL() {
		return jiraURL;
	}
	/**
	 * @return the Jira user that files feedback
	 */
	public String getJiraUser() {
		return jiraUser;
	}
	/**
	 * @return the Jira user's password
	 */
	public String getJiraPassword() {
		return jiraPassword;
	}
	/**
	 * @return the key of the Jira project that feedback is filed in
	 */
	public String getJiraProject() {
		return jiraProject;
	}
	
	
	/* STATIC */
	private static ConfigInfoParser parse(String path2MimetypeFile) throws FileException {
		
		// Every failure, including a missing file or malformed XML, is wrapped in a FileException.
		try {
			SimpleSAXParser parser = new SimpleSAXParser();
			ConfigInfoParser listener = new ConfigInfoParser();
			parser.setListener(listener);

			InputStream stream = new FileInputStream(new File(path2MimetypeFile));
			parser.parse(stream);
			return listener;

		} catch (Exception e) {
			throw new FileException(e);
		}
	}
	
	/**
	 * Parses userdata/conf/config.xml under the Path root on the first call; a FileException from
	 * parse propagates and leaves the cache empty.
	 */
	public static ConfigInfoParser getInstance() throws FileException {
		if(configInfoParser==null) {
			configInfoParser = parse(Path.getPath(Configuration.CONFIG_CONFIG_FILE_PATH));
		}
		return configInfoParser;
	}
	
}
