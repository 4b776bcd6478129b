package org.miridor.is.backend.util;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redstone.xmlrpc.XmlRpcClient;

public class JiraIssueCreator {

	private static Logger logger = LoggerFactory.getLogger(JiraIssueCreator.class);

	
	private final static String JIRA_DEFAULT_ASSIGNEE = "jdoe";
	private final static String JIRA_DEFAULT_REPORTER = "support";
	private final static String JIRA_COMPONENT_ID = "10210";
	
	/**
	 * Files a support issue over XML-RPC, on the Jira server, with the login and in the project that
	 * config.xml names (ConfigInfoParser). All failures, such as network or login errors, are only
	 * logged, so callers are never told.
	 */
	public static void sendSupportMessage(String eMail, String feedBackText, String userEnvironment, String version) {

		try {
			feedBackText += "\n\nWaves IS version Affected: " + version + "\n\nReporter eMail: " + eMail;
			
           
			String accurateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH).format(System.currentTimeMillis());
			ConfigInfoParser config = ConfigInfoParser.getInstance();
			//Create Redstone XMLRPC client
			XmlRpcClient xmlRpcClient = new XmlRpcClient(new URL(config.getJiraURL() + "/rpc/xmlrpc"), true);
			//Login and save auth token
			Object token = xmlRpcClient.invoke("jira1.login", new Object[]{config.getJiraUser(), config.getJiraPassword()});
			//Create hashtable to parse method parameter. 
			Hashtable<Object, Object> issue = new Hashtable<Object, Object>();
			//Fill in hash wit values
			
			issue.put("reporter", JIRA_DEFAULT_REPORTER);  
			issue.put("created", accurateDate);
			// Summary is the first 23 characters of the text, which already has the version and
			// e-mail appended, or fewer for short text.
			issue.put("summary", feedBackText.subSequence(0, Math.min(23, feedBackText.length())));
			issue.put("description", feedBackText);
			issue.put("type", "3"); // see issue types via jira1.getIssueTypes
			issue.put("priority", "3"); // see priorities via jira1.getPriorities
			issue.put("assignee", JIRA_DEFAULT_ASSIGNEE);
			issue.put("project", config.getJiraProject());
			List<Object> components = new ArrayList<Object>();
			Map<Object, Object> component = new HashMap<Object, Object>();
			component.put("id", JIRA_COMPONENT_ID);
			component.put("name", "Support");
			components.add(component);
			issue.put("components", components);
			//Issue is defined. It can now be created!
			xmlRpcClient.invoke("jira1.createIssue", new Object[] {token, issue});

		} catch (Exception e) {
			logger.error("Could not create Jira Issue for support request", e);
		}
	}

}
