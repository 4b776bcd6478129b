/*
 * Records search queries and result clicks as per-query and per-click usage statistics, and
 * declares the reporting queries that a concrete store must answer. logQuery and logClick hash the
 * query text into stable IDs, look up the existing record through the abstract storage hooks, then
 * either build a new record or fold the new event into running counters and averages before
 * writing it back. The session manager held in sm supplies user IDs and per-session facts, such as
 * how often a query ran in this session or whether this is the session's first click. It must be
 * set before any logging call.
 */
package org.miridor.is.backend.search;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.Click;
import org.miridor.is.api.data.ClickMetadata;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.EntityFreq;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.InformationNeed;
import org.miridor.is.api.data.InformationNeedSet;
import org.miridor.is.api.data.QueryMetadata;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.backend.session.SessionManager;

public abstract class QueryManagerPersistence {

	// SessionManager
	protected SessionManager sm;

	/**
	 * Subclasses must assign sm here, because createQueryMetadata, updateQueryMetadata and
	 * updateQueryMetadataOnClick all dereference it.
	 */
	public abstract void setSessionManager(SessionManager sm);

	// extracting tag cloud
	public abstract List<TermFreq> getTags(String uri);

	// extracting statistics
	public abstract List<QueryMetadata> getUnsatisfiedQueriesWithFewHits(
			int numQueries, long since);

	public abstract List<QueryMetadata> getUnsatisfiedQueriesWithManyDifferentClicks(
			int numQueries);

	public abstract List<QueryMetadata> getUnsatisfiedQueriesWithMuchBrowsing(
			int numQueries);

	public abstract List<InformationNeedSet> getUnsatisfiedQueriesAggregations(
			int numQueries);

	// related queries
	public abstract InformationNeed getInformationNeed(String query);

	public abstract List<QueryMetadata> getRelatedQueries(String query,
			int numQueries, boolean excludeQuery);

	// dash-boards
	public abstract List<TermFreq> getPopularQueries(int numQueries, long since);

	public abstract List<EntityFreq<Indexable>> getPopularResults(int numQueries, long since);
	
	public abstract List<EntityFreq<RepositoryInfo>> getPopularSources(int numSources, long since);

	/**
	 * The MD5 digest is 16 bytes, and each byte is written as two lowercase hex digits, so the
	 * buffer is sized for 32 characters. The input is encoded with the platform default charset.
	 * If MD5 is unavailable, the exception is logged and the still-empty buffer is returned.
	 */
	public static String getMD5Hash(String in) {
		StringBuffer result = new StringBuffer(32);

		try {

			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(in.getBytes());

			Formatter f = new Formatter(result);
			for (byte b : md5.digest()) {
				f.format("%02x", b);
			}

		} catch (NoSuchAlgorithmException e) {
			log.error(e.getMessage(), e);
		}

		return result.toString();
	}

	private static final Logger log = LoggerFactory
			.getLogger(QueryManagerPersistence.class);

	/**
	 * The prefix keeps the ID spaces apart: "q" marks query records and "c" marks click records.
	 * Each ID is the prefix followed by the 32-character hex hash, so the same text always maps to
	 * the same ID.
	 */
	protected static String getHashID(String prefix, String query) {
		String hash = prefix + getMD5Hash(query);
		log.debug("query = '" + query + "' prefix = '" + prefix + "' hash = '"
				+ hash + "'");
		return hash;
	}

	///////////////////////////////////////////

	public void logQuery(ClientInfo ci, int numHits, int count, int start,
			String query, String queryFieldsDisjoint) {
		QueryMetadata qm;
		// Identical query text always gives the same qID, so repeated executions update one record
		// instead of adding new ones.
		String qID = getHashID("q", query);
		qm = getQueryMetadata(qID);

		if (qm == null) {
			log.debug("Creating log entry for query "
					+ query + " with hash " + qID);
			// The new record ignores count and start, so the first sighting of a query always
			// counts as a full execution, even when it arrives with start > 0.
			qm = createQueryMetadata(qID, ci, numHits, query);
			addQuery(qm);
		} else {
			log.debug("Updating log entry for query " + query + " with hash "
					+ qID);
			updateQueryMetadata(qm, ci, numHits, count, start, query);
			updateQuery(qm);
		}
	}

	public void logClick(ClientInfo ci, Click c) {
		QueryMetadata qm;
		ClickMetadata cm;

		String qID = getHashID("q", c.getQuery());
		String cID = getHashID("c", c.getQuery() + c.getUrl());

		// either retrieve the corresponding click metadata object
		// or create a new one
		boolean firstClick = true;
		// The click record is fetched first, and whether it already existed decides firstClick,
		// meaning this URL has been clicked before for this query in any session. That flag later
		// drives the unique-result counter.
		cm = getClickMetadata(qID, c.getUrl());
		if (cm != null) {
			log.debug("Updating click log entry for query "
					+ c.getQuery() + " with clicked result " + c.getUrl());
			firstClick = false;
			updateClickMetadata(cm, c, cID);
			updateClick(cm);
		} else {
			log.debug("Creating click log entry for query " + c.getQuery()
					+ " with clicked result " + c.getUrl());
			cm = createClickMetadata(c, cID, qID);
			addClick(cm);
		}

		// either retrieve the corresponding query metadata object
		// or do nothing if no query has been logged for this click
		qm = getQueryMetadata(qID);
		// The click record has already been stored at this point, so a click on an unlogged query
		// is kept, but no query counters change.
		if (qm == null) {
			log.error("No corresponding queryMetadata found for click with qID "
					+ qID + " (query: " + c.getQuery() + ") while logging click");
			return;
		}

		// updating ...
		log.info("Updating log entry for qID " + qID + " due to result click");
		updateQueryMetadataOnClick(qm, ci, c, qID, firstClick);

		updateQuery(qm);

	}

	///////////////////////////////////////////

	protected void updateQueryMetadata(QueryMetadata qm, ClientInfo ci,
			int numHits, int count, int start, String query) {
		long recency = QueryManager.getDays();

		boolean resultBrowsing = false;
		// A request with start > 0 is treated as paging through the results of an earlier
		// execution rather than a new execution.
		if (start == 0) {
			resultBrowsing = false;
		} else {
			resultBrowsing = true;
		}

		// Despite the name, this holds the number of executions so far, and it serves as the
		// weight of the running mean below.
		long clicksYet = qm.getNeedExecutions();

		log.debug("\nresultBrowsing: " + resultBrowsing
				+ "\nclicksYet :" + clicksYet + "\nnumHits: " + numHits
				+ "\ncount: " + count + "\nstart: " + start + "\nquery: "
				+ query);

		if (resultBrowsing) {
			qm.setNeedExecutions(clicksYet);
		} else {
			qm.setNeedExecutions(clicksYet + 1);
			qm.setNeedExecutionsWithoutResultClick(qm
					.getNeedExecutionsWithoutResultClick() + 1);
		}

		// recency formula, over the executions only: a further page is none
		if (!resultBrowsing) {
			// This is an incremental mean of the day values over executions. For example, 3 prior
			// executions with mean 10 plus today's value 14 give (3*10 + 14) / 4 = 11.
			qm.setRecency((clicksYet * qm.getRecency() + recency)
					/ (clicksYet + 1));
		}

		qm.setLastDate(new Date());

		qm.setResultHits(numHits);

		// queryUser related fields
		// FIXME: how is the user Id set?
		String userId = sm.getUserId(ci);
		log.debug("sm.getUserId(ci) " + userId);
		// A user ID is added once, and the stored size is then taken from the list so the two stay
		// in step.
		if (!qm.getQueryUsers().contains(userId)) {
			qm.addQueryUser(userId);
			qm.setSizeQueryUsers(qm.getQueryUsers().size());
		} else {
			log.debug("UserId " + userId
					+ " already contained in list of query users");
		}

		// averageLocalNDF, localNDFusers, sizeLocalNDFusers
		if (ci.getAnonUserId() != null && ci.getLocalNDF() != -1.0f) {
			if (!qm.getLocalNDFUsers().contains(ci.getAnonUserId())) {
				// Incremental mean over the users, each counted once. For example, average 0.5
				// over 2 users plus a new user's value 0.8 gives (1.0 + 0.8) / 3 = 0.6.
				qm.setAverageLocalNDF((qm.getAverageLocalNDF()
						* qm.getSizeLocalNDFUsers() + ci.getLocalNDF())
						/ (qm.getSizeLocalNDFUsers() + 1.0f));
				qm.addLocalNDFUser(ci.getAnonUserId());
				qm.setSizeLocalNDFUsers(qm.getSizeLocalNDFUsers() + 1);
			}
		}

		// publicQueryUsers (GUI)
		if (ci.isPublishUserName() && ci.getPublicUserName() != null
				&& !ci.getPublicUserName().equals("")) {
			// Public names are kept in a separate list that has no size counter. Names that are
			// already present are skipped.
			if (!qm.getPublicQueryUsers().contains(ci.getPublicUserName())) {
				log.debug("Adding userId " + ci.getPublicUserName()
						+ " to list of public users");
				qm.getPublicQueryUsers().add(ci.getPublicUserName());
			} else {
				log.debug("ci.getPublicUserName() '" + ci.getPublicUserName()
						+ "' already contained in list of public users");
			}
		}

		// needExecutionsWithFurtherPages, needExecutionsWithFurtherPagesAveragePages

		int exec = sm.getQueryExecutionsInSession(ci, count, start, query);
		long execGlobal = qm.getNeedExecutionsWithFurtherPages();
		float avgPages = qm.getNeedExecutionsWithFurtherPagesAveragePages();

		// FIXME: implement more precisely
		log.info("Number of executions of this particular query in this session: "
				+ exec);

		// The second run in a session counts one more execution with further pages and adds one
		// page to the running average. For example, execGlobal 1 with average 2 gives (2*1 + 1) /
		// 2 = 1.5.
		if (exec == 2) {
			log.info("This query is executed for the second time in this session");

			// first increment total number
			qm.setNeedExecutionsWithFurtherPages(execGlobal + 1);

			// then adapt average...
			// -> FIXME: think if this works, e.g., considering the call sequence
			// which is given dynamically (as when users call pages 4,5,3 rather
			// than 3,4,5)
			float avgPagesNew = (avgPages * execGlobal + 1)
					/ (execGlobal + 1);
			qm.setNeedExecutionsWithFurtherPagesAveragePages(avgPagesNew);
		} else if (exec > 2) {
			log.info("This query is executed more than two times in this session");

			float avgPagesNew = avgPages + 1f / execGlobal;
			qm.setNeedExecutionsWithFurtherPagesAveragePages(avgPagesNew);
		} else {
			log.info("This query is executed for the first time in this session");

			// nothing to do

		}

	}

	///////////////////////////////////////////

	protected QueryMetadata createQueryMetadata(String qID,
			ClientInfo ci, int numHits, String query) {
		QueryMetadata qm;
		qm = new QueryMetadata();
		long recency = QueryManager.getDays();
		qm.setQueryId(qID);
		qm.setNeedString(query);
		// Both counters start at 1. The click-less count is later decremented by
		// updateQueryMetadataOnClick when the session's first click for this query arrives.
		qm.setNeedExecutions(1);
		qm.setNeedExecutionsWithoutResultClick(1);
		qm.setRecency(recency);
		qm.setFirstDate(new Date());
		qm.setLastDate(new Date());
		qm.setResultHits(numHits);
		qm.setSizeQueryUsers(1);
		// FIXME: how is the user Id set??
		qm.getQueryUsers().add(sm.getUserId(ci));
		log
				.debug("Creating QueryMetadata for query " + query
						+ " - adding user with Id: " + sm.getUserId(ci));

		// Further-page and click statistics start at zero and are raised only by later executions
		// and clicks.
		qm.setNeedExecutionsWithFurtherPages(0);
		qm.setNeedExecutionsWithFurtherPagesAveragePages(0.0f);
		qm.setResultClicks(0);
		qm.setUniqueClickedResults(0);

		// This uses the same publish rule as updateQueryMetadata, so the first user's public name
		// is recorded as well.
		if (ci.isPublishUserName() && ci.getPublicUserName() != null
				&& !ci.getPublicUserName().equals("")) {
			qm.getPublicQueryUsers().add(ci.getPublicUserName());
		}

		return qm;
	}

	///////////////////////////////////////////

	protected void updateClickMetadata(ClickMetadata cm, Click c, String cID) {
		long recency = QueryManager.getDays();
		long clicksYet = cm.getClicks();

		log.info("Incrementing clicks for " + c.getQuery() + " to "
				+ (clicksYet + 1));

		// The position is overwritten with the latest click's rank rather than accumulated.
		cm.setClicks(clicksYet + 1);
		// update of position
		cm.setPosition(c.getPosition());
		cm.setLastDate(new Date());
		// recency formula
		cm.setRecency((cm.getClicks() * cm.getRecency() + recency)
				/ (cm.getClicks() + 1));

	}

	///////////////////////////////////////////

	protected ClickMetadata createClickMetadata(Click c, String cID, String qID) {
		ClickMetadata cm = new ClickMetadata();
		long recency = QueryManager.getDays();

		cm.setCID(cID);
		// The qID links this click record back to its query record. getClickMetadata finds it
		// again by that qID together with the raw URL.
		cm.setClickQueryId(qID);
		cm.setClickSubjectURI(c.getUrl());
		cm.setClicks(1);
		cm.setPosition(c.getPosition());
		cm.setFirstDate(new Date());
		cm.setLastDate(new Date());
		cm.setRecency(recency);

		cm.setRepoId(c.getRepositoryId());
		return cm;
	}

	///////////////////////////////////////////

	protected void updateQueryMetadataOnClick(QueryMetadata qm, ClientInfo ci,
			Click c, String qID, boolean firstClick) {

		log.info("Active UserSessions:" + sm.getNumberOfActiveSessions());
		// result clicks
		log.info("Incrementing query result clicks for "
				+ c.getQuery() + " (qID=" + qID + ") to "
				+ (qm.getResultClicks() + 1));
		// Every click raises the total, even repeated clicks on the same URL.
		qm.setResultClicks(qm.getResultClicks() + 1);

		// increment unique clicks
		if (firstClick) {
			// firstClick comes from the stored click record, so this counts distinct URLs clicked
			// for the query across all sessions.
			qm.setUniqueClickedResults(qm.getUniqueClickedResults() + 1);
			log.info("This is a new result clicked for this query");
		} else {
			log.info("This result has already been clicked for this query");
		}

		// fewer click-less executions
		if (sm.isFirstClick(ci, c.getUrl(),c.getQuery())) {
			qm.setNeedExecutionsWithoutResultClick(qm
					.getNeedExecutionsWithoutResultClick() - 1);
			log.info("First result click for query in this session");
		} else {
			log.info("Subsequent result click for query in this session");
		}

	}

	///////////////////////////////////////////

	protected abstract QueryMetadata getQueryMetadata(String qID);

	/**
	 * The lookup is keyed by the query hash and the unhashed URL, not by the cID.
	 */
	protected abstract ClickMetadata getClickMetadata(String qID, String url);

	/**
	 * addQuery and addClick receive records built by the create methods, and updateQuery and
	 * updateClick receive records that were fetched and then modified.
	 */
	protected abstract void addQuery(QueryMetadata qm);

	protected abstract void updateQuery(QueryMetadata qm);

	protected abstract void addClick(ClickMetadata cm);

	protected abstract void updateClick(ClickMetadata cm);
}
