package org.miridor.is.backend.search;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.Click;
import org.miridor.is.api.data.ClientInfo;

/**
 * Logs query and click events to the user query and click loggers
 * 
 * TODO: Data maintenance ! a highly data intensive journal that can be read and rotated ...
 * 
 */
public class QueryManagerLogPersistence {

	/**
	 * Named loggers, so the logging configuration can send clicks and queries to their own
	 * outputs.
	 */
	private Logger clickLogger;
	private Logger queryLogger;

	public QueryManagerLogPersistence() {
		clickLogger = LoggerFactory.getLogger("miridor.is.user.click");
		queryLogger = LoggerFactory.getLogger("miridor.is.user.query");
	}

	public void logClick(ClientInfo clientInfo, Click click) {

		// Fields are "; " separated: position, URL, query, then the client info values.
		String logMessage = click.getPosition() + "; " + click.getUrl() + "; " + click.getQuery();

		// add all strings from client info delimited by ; to log Message
		for (String s : clientInfo.getList()) {
			// An empty client info list leaves only the click fields in the line.
			logMessage += "; " + s;
		}

		clickLogger.info(logMessage);
	}

	public void logQuery(ClientInfo ci, int numHits, int count, int start, String query, String queryFieldsDisjoint) {

		// query and queryFieldsDisjoint are joined without a separator.
		String logMessage = Integer.toString(numHits) + "; " + Integer.toString(count) + "; " + Integer.toString(start) + "; " + query + queryFieldsDisjoint;

		// add all strings from client info delimited by ; to log Message
		for (String s : ci.getList()) {
			logMessage += "; " + s;
		}

		queryLogger.info(logMessage);
	}
}
