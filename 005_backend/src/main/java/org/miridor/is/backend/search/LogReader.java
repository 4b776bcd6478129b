/*
 * Turns a tab-separated query log into LogEntry objects and maps each entry onto query and click
 * metadata for loading into the query store. getLogEntries reads the file line by line and derives
 * ids by hashing the query and the click URL, so equal queries share one query id;
 * getQueryMetadata and getClickMetadata then fill the counters with 1 and link a click to its
 * query through that shared id.
 */
package org.miridor.is.backend.search;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.miridor.is.api.data.ClickMetadata;
import org.miridor.is.api.data.QueryMetadata;

/**
 * Read Log entries form a file and process them into QueryMetaData and ClickMetaData
 * 
 * TODO: separate into two classes
 * 
 */
class LogReader {

	/**
	 * Expects day.month.year hour:minute, for example 05.03.2006 14:30; a time that fails to parse
	 * is replaced by the current time below.
	 */
	private static DateFormat dateParser = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	/**
	 * Reads tab separated lines: user id, query, query time, item rank, click URL.
	 */
	public static List<LogEntry> getLogEntries(String logFile) throws Exception {

		BufferedReader br = new BufferedReader(new FileReader(logFile));
		String line = "";
		List<LogEntry> logEntries = new ArrayList<LogEntry>();

		int i = 0;
		try {
			while ((line = br.readLine()) != null) {

				StringTokenizer st = new StringTokenizer(line, "\t");

				i++;
				LogEntry le = new LogEntry();

				// Fields are taken by position, so a short line keeps the LogEntry defaults for
				// the rest; StringTokenizer also merges consecutive tabs, so an empty field shifts
				// later values left.
				if (st.hasMoreTokens())
					le.anonID = "http://users.example/user/" + st.nextToken();
				if (st.hasMoreTokens()) {
					le.query = st.nextToken();
				}
				if (st.hasMoreTokens()) {
					try {
						le.queryTime = dateParser.parse(st.nextToken());
					} catch (Exception e) {
						le.queryTime = new Date();
					}
				}
				if (st.hasMoreTokens()) {
					le.itemRank = st.nextToken();
				}
				if (st.hasMoreTokens()) {
					le.clickURL = st.nextToken();
				}

				if (le.query != null) {
					// The q prefix keeps query ids apart from click ids, which are the bare hash.
					le.qID = "q" + getMD5Hash(le.query);
				}
				if (le.clickURL != null) {
					le.cID = getMD5Hash(le.clickURL);
				}

				logEntries.add(le);
			}
		} finally {
			br.close();
		}

		return logEntries;
	}

	/**
	 * Returns the 16-byte MD5 digest as 32 lowercase hex characters, two per byte via %02x; the
	 * input is encoded with the platform default charset, and if MD5 is unavailable the result is
	 * empty.
	 */
	private static String getMD5Hash(String in) {

		StringBuffer result = new StringBuffer(32);

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(in.getBytes());
			Formatter f = new Formatter(result);
			for (byte b : md5.digest())
				f.format("%02x", b);
		} catch (NoSuchAlgorithmException x) {
			// do nothing
		}

		return result.toString();
	}

	static QueryMetadata getQueryMetadata(LogEntry logEntry) {

		QueryMetadata qm = new QueryMetadata();
		qm.setQueryId(logEntry.qID);
		qm.setNeedString(logEntry.query);
		qm.setFirstDate(logEntry.queryTime);
		// One log line counts as one execution with one hit, click and user; lastDate is the
		// import time, not the logged query time.
		qm.setNeedExecutions(1L);
		qm.setNeedExecutionsWithoutResultClick(1L);
		qm.setRecency(1L);
		qm.setLastDate(new Date());
		qm.setResultHits(1L);
		qm.setSizeQueryUsers(1L);
		qm.setNeedExecutionsWithFurtherPages(1L);
		qm.setNeedExecutionsWithFurtherPagesAveragePages(1f);
		qm.setResultClicks(1L);
		qm.setUniqueClickedResults(1L);
		List<String> l = new LinkedList<String>();
		l.add("user1");
		qm.setQueryUsers(l);
		qm.setPublicQueryUsers(l);



		return qm;
	}
	static ClickMetadata getClickMetadata(LogEntry logEntry) {
		
		ClickMetadata cm=new ClickMetadata();
		cm.setClickQueryId(logEntry.qID);
		cm.setClickSubjectURI(logEntry.clickURL);
		cm.setClicks(1L);
		cm.setPosition(1L);
		cm.setRecency(1L);
		cm.setFirstDate(logEntry.queryTime);
		cm.setLastDate(new Date());
		cm.setRepoId(1234L);
		cm.setCID(logEntry.cID);
		
		return cm;
	}

}
