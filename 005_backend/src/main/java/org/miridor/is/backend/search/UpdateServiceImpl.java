/*
 * Takes user feedback from clients. A click is packed into a Click with no repository (ID -1) and
 * handed to the query manager service, which must be injected through setQueryManagerService
 * first. A feedback message is joined with the client info entries using "; " separators, written
 * to the ".feedback" logger and passed on to the issue-creator helper.
 */
package org.miridor.is.backend.search;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.UpdateService;
import org.miridor.is.api.data.Click;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.osgi.QueryManagerService;
import org.miridor.is.backend.util.JiraIssueCreator;

public class UpdateServiceImpl implements UpdateService {
	private Logger logger = LoggerFactory
			.getLogger(this.getClass().getName() + ".feedback");

	private QueryManagerService queryManager;

	public void setQueryManagerService(QueryManagerService queryManagerService) {
		this.queryManager = queryManagerService;
	}

	public void addClick(ClientInfo ci, int position, String url,
			String query) {

		// Trimming keeps surrounding whitespace out of the query text, which is hashed into click
		// and query IDs downstream.
		query = query.trim();

		Click c = new Click();
		c.setPosition(position);
		c.setUrl(url);
		c.setQuery(query);
		c.setRepositoryId(-1);

		queryManager.addClick(ci, c);

	}

	@Override
	public void updateAttribute() {
		
	}
	
	// logs the feedback together with the client info entries
	@Override
	public void addFeedback(ClientInfo ci, String name, String email, String text) {
		String logMessage = name + "; " + email + "; " + text;
		// An empty client info list leaves just the name, email and text fields.
		for(String s: ci.getList()) {
			logMessage += "; " + s;
		}
		logger.info(logMessage);
		// sending the feedback to Jira issue tracker.
		JiraIssueCreator.sendSupportMessage(email, text, "", ci.getClientVersion());
	}
	
	// replaces spaces with "%20"
	public static String removeSpaces(String s) {
		// Only literal space characters are replaced. Tabs and other whitespace stay as they are.
		return s.replaceAll(" ", "%20");
	}
}
