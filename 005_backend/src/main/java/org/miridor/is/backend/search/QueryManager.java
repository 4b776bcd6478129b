package org.miridor.is.backend.search;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.Click;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.EntityFreq;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.InformationNeed;
import org.miridor.is.api.data.InformationNeedSet;
import org.miridor.is.api.data.QueryMetadata;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.osgi.MetadataService;
import org.miridor.is.api.osgi.QueryManagerService;
import org.miridor.is.backend.session.SessionManager;

/**
 * Internal entry point of the query manager. 
 * 
 * This class is resposible for the tasks
 * 		- logging of queries and clicks and
 * 		- retrieving the information need
 * on the server side. To reach this additional 
 * subcomponents are used:
 * 		- QueryManagerPersistence: to persist and analyse log data
 * 		- QueryManagerLogPersistence: to write queries and clicks to the log
 * 
 */

public class QueryManager implements QueryManagerService {

	/*
	 * class members
	 */
	static final Logger logger = LoggerFactory.getLogger(QueryManager.class);
	/**
	 * Kept only to be handed on to the persistence in setSessionManager.
	 */
	private SessionManager sm;

	private QueryManagerPersistence qmp;

	/**
	 * Writes a second, text-log copy of every query and click next to the database.
	 */
	private QueryManagerLogPersistence qmpLog = new QueryManagerLogPersistence();

	/**
	 * default constructor
	 */
	public QueryManager() {
		qmp = new QueryManagerDBPersistence();
	}

	/**
	 * OSGi use only constructor declaration
	 * @param ms
	 */
	public QueryManager(MetadataService ms) {
		// The MetadataService argument is never used.
		qmp = new QueryManagerDBPersistence();
	}

	/**
	 * OSGi method reference
	 * @param sessionManager
	 */
	public void setSessionManager(SessionManager sessionManager) {
		sm = sessionManager;
		// qmp is created in the constructor, so it is never null here.
		qmp.setSessionManager(sm);
	}

	/**
	 * 
	 * This method logs clicks on result items.
	 * 
	 * @see QueryManagerService#addClick(ClientInfo, Click)
	 * 
	 */
	public void addClick(ClientInfo ci, Click c) {

		// normalize query string
		c.setQuery(normalizeQueryString(c.getQuery()));

		// log click
		qmp.logClick(ci, c);

		// Runs after the database write, so it records the normalised query too.
		qmpLog.logClick(ci, c);
	}

	/**
	 * This method logs queries.
	 * 
	 * 
	 * @see QueryManagerService#addQuery(ClientInfo, int, int, int, String, String)
	 * 
	 */
	public void addQuery(ClientInfo ci, int numHits, int count, int start, String query, String queryFieldsDisjoint) {

		// normalize query string
		query = normalizeQueryString(query);

		// DB // log query
		qmp.logQuery(ci, numHits, count, start, query, queryFieldsDisjoint);

		// Runs after the database write, so an exception there means nothing is written to the
		// text log.
		qmpLog.logQuery(ci, numHits, count, start, query, queryFieldsDisjoint);
	}

	/**
	 * See also getInformationNeed.
	 * 
	 * 
	 * @see QueryManagerService#getUnsatisfiedQueriesAggregations(int)
	 * 
	 */
	public List<InformationNeedSet> getUnsatisfiedQueriesAggregations(int number) {
		return qmp.getUnsatisfiedQueriesAggregations(number);
	}

	/**
	 * 
	 * 
	 * @see QueryManagerService#getUnsatisfiedQueriesWithFewHits(int, long)
	 * 	 * See also getInformationNeed.
	 */
	public List<QueryMetadata> getUnsatisfiedQueriesWithFewHits(int number, long since) {
		return qmp.getUnsatisfiedQueriesWithFewHits(number, since);
	}

	/**
	 * 
	 * @see QueryManagerService#getUnsatisfiedQueriesWithManyDifferentClicks(int)
	 * 	 * See also getInformationNeed.
	 */
	public List<QueryMetadata> getUnsatisfiedQueriesWithManyDifferentClicks(int number) {
		return qmp.getUnsatisfiedQueriesWithManyDifferentClicks(number);
	}

	/**
	 * 
	 *  @see QueryManagerService#getUnsatisfiedQueriesWithMuchBrowsing(int)
	 * 	 * See also getInformationNeed.
	 */
	public List<QueryMetadata> getUnsatisfiedQueriesWithMuchBrowsing(int number) {
		return qmp.getUnsatisfiedQueriesWithMuchBrowsing(number);
	}

	/**
	 * 
	 * @see QueryManagerService#getPopularSources(int, long)
	 * 
	 */
	public List<EntityFreq<RepositoryInfo>> getPopularSources(int number, long since) {
		return qmp.getPopularSources(number, since);
	}

	/**
	 * 
	 * @see QueryManagerService#getPopularResults(int, long)
	 * 
	 */
	public List<EntityFreq<Indexable>> getPopularResults(int number, long since) {
		return qmp.getPopularResults(number, since);
	}

	/**
	 * 
	 * @see QueryManagerService#getPopularQueries(int, long)
	 * 
	 */
	public List<TermFreq> getPopularQueries(int number, long since) {
		return qmp.getPopularQueries(number, since);
	}

	/** 
	 * @see QueryManagerService#getRelatedQueries(String, int, boolean)
	 * @param query
	 * @param max
	 * @return
	 */
	public List<QueryMetadata> getRelatedQueries(String query, int max) {
		// normalize query string
		query = normalizeQueryString(query);
		// query is normalised here and again in the overload; normalising twice gives the same
		// result.
		return getRelatedQueries(query, max, true);
	}

	/** 
	 * @see QueryManagerService#getRelatedQueries(String, int, boolean)
	 * @param query
	 * @param max
	 * @param excludeQuery
	 * @return
	 */
	public List<QueryMetadata> getRelatedQueries(String query, int max, boolean excludeQuery) {
		// normalize query string
		query = normalizeQueryString(query);
		return qmp.getRelatedQueries(query, max, excludeQuery);
	}

	/** 
	 * @see QueryManagerService#getInformationNeed(String)
	 * @param query
	 * @return
	 */
	public InformationNeed getInformationNeed(String query) {
		// normalize query string
		query = normalizeQueryString(query);

		return qmp.getInformationNeed(query);
	}

	/** 
	 * @see QueryManagerService#getTags(String)
	 * @param knowledgeArtefactURI
	 * @return
	 */
	public List<TermFreq> getTags(String knowledgeArtefactURI) {
		return qmp.getTags(knowledgeArtefactURI);
	}

	/*
	 * 
	 * generic helper methods
	 * 
	 */
	public static String wrap(String s) {
		return "<" + s + ">";
	}

	/**
	 * Returns the integer between the first two double quotes, e.g. "\"42\"^^xsd:int" gives 42.
	 * Throws if there are no quotes.
	 */
	public static int getInt(String lg) {
		logger.debug("getInt of: " + lg);
		// strips quotes of int string
		int li = lg.indexOf("\"");
		String num = lg.substring(li + 1, lg.indexOf("\"", li + 1));
		int n = Integer.parseInt(num);
		logger.debug("getInt results in: " + n);
		return n;
	}

	/**
	 * Removes one pair of surrounding quotes; null becomes "". A lone "\"" is both prefix and
	 * suffix, so substring(1, 0) throws.
	 */
	public static String getString(String in) {
		if (in != null) {
			if (in.startsWith("\"") && in.endsWith("\"")) {
				return in.substring(1, in.length() - 1);
			} else {
				return in;
			}
		} else {
			return "";
		}
	}

	/**
	 * Joins with ';' and drops the trailing separator, e.g. [a, b] gives "a;b". An empty list
	 * gives "".
	 */
	public static String toCSV(List<String> input) {

		String res = "";
		for (String s : input) {
			res = res + s + ";";
		}
		if (res.length() > 0) {
			res = res.substring(0, res.length() - 1);
		}
		logger.debug("toCSV() with : \n" + res);
		return res;
	}

	/**
	 * Empty fields are dropped, so toCSV followed by fromCSV does not keep empty strings.
	 */
	public static List<String> fromCSV(String input) {

		List<String> res = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(input, ";");
		while (st.hasMoreTokens()) {
			res.add(st.nextToken());
		}
		return res;
	}

	/**
	 * Whole days, rounded down, e.g. 90000000 ms gives 1.
	 */
	protected static long getDays(long milliseconds) {
		return milliseconds / 1000 / 60 / 60 / 24;
	}

	/**
	 * Cleans the query string: Trims spaces and changes letters to lowercase.
	 * 
	 * @param query
	 * @return
	 */
	protected static String normalizeQueryString(String query) {
		if (query != null) {
			// toLowerCase uses the default locale, so the result can depend on the server locale.
			return query.trim().toLowerCase();
		}
		return "";
	}

	public static long getDays(Date d) {
		Calendar c = Calendar.getInstance();
		// Years below 1970 are raised by 1900, so a real date before 1970 is also moved forward.
		int year = d.getYear();
		if (year < 1970) // Date.getYear() counts from 1900
		{
			year += 1900;
		}
		// Time of day is not reset, only the date fields are set, so the milliseconds include the
		// current clock time.
		c.set(year, d.getMonth(), d.getDate());
		logger.debug("  => Setting to: " + year + " M: " + d.getMonth() + " D: " + d.getDate());
		return getDays(c.getTimeInMillis());
	}

	public static long getDays() {
		return getDays(System.currentTimeMillis());
	}

	/**
	 * for testing only
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {

	}
}
