/*
 * Checks the query log through its layers. These are QueryServiceImpl and UpdateServiceImpl
 * filling a QueryManager, QueryManagerDBPersistence on a folder of its own, and
 * QueryManagerIndexPersistence on the Lucene query and click indexes in the home.
 * logOutlivesTheProgram runs this class's main in a second JVM, and openFiles reads /proc/self/fd
 * to see which files stay open. Each database test uses a numbered folder under userdata and
 * removes it through delete().
 */
package org.miridor.is.backend.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.FSDirectory;
import org.junit.Test;
import org.miridor.is.api.data.Click;
import org.miridor.is.api.data.ClickMetadata;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.InformationNeed;
import org.miridor.is.api.data.Query;
import org.miridor.is.api.data.QueryMetadata;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.backend.index.IndexManager;
import org.miridor.is.backend.session.SessionManagerImpl;
import org.miridor.is.backend.util.ConfigInfoParser;
import org.miridor.is.backend.util.Path;

/**
 * The query log as searches and clicks of the web front end fill it.
 */
public class QueryManagerTest {

	@Test
	public void searchesAndClicksAreLogged() throws Exception {
		QueryManager qm = SearchTestSupport.queryManager();
		QueryServiceImpl qs = new QueryServiceImpl();
		qs.setIndexManagerService(new IndexManager());
		qs.setRepositoryService(SearchTestSupport.repositories());
		qs.setQueryManagerService(qm);
		UpdateServiceImpl us = new UpdateServiceImpl();
		us.setQueryManagerService(qm);
		ClientInfo ci = SearchTestSupport.client(ConfigInfoParser.getInstance().getAuthKey(), "all");
		String word = "logged" + SearchTestSupport.number();

		Query q = new Query();
		// A leading space and upper case: the need is looked up below by the lower-case word, so
		// the log must store the query in that form.
		q.setSearchString(" " + word.toUpperCase());
		q.setCount(10);
		qs.executeKeywordQuery(ci, q);
		// Running the same query twice counts as two executions.
		qs.executeKeywordQuery(ci, q);
		q.setStart(10); // browsing a further page is no new execution
		qs.executeKeywordQuery(ci, q);
		// Clicks at positions 1 and 2; the second query string has a trailing space and must still
		// count for the same need.
		us.addClick(ci, 1, "http://logged.example/1", word);
		us.addClick(ci, 2, "http://logged.example/2", word + " ");

		InformationNeed need = qm.getInformationNeed(word);
		assertEquals(2, need.getNeedExecutions());
		// No indexed document contains the word, so the result hits stay 0 even though clicks are
		// logged.
		assertEquals(0, need.getResultHits());
		assertEquals(2, need.getResultClicks());
		assertEquals(2, need.getUniqueClickedResults());
		assertEquals(1, need.getNeedExecutionsWithoutResultClick()); // only the first click of the session counts
		// Recency is the day number of the last execution, which is today's getDays().
		assertEquals(QueryManager.getDays(), need.getRecency());
		assertEquals(1, need.getSizeQueryUsers());
		assertTrue(qm.getTags("http://logged.example/2").contains(new TermFreq(word, 1)));
	}

	@Test
	public void logOutlivesTheProgram() throws Exception {
		// Both the folder and the query carry a random number, so this run's database and entry
		// are its own.
		String folder = "userdata/querylogtest" + SearchTestSupport.number() + "/", query = "kept" + SearchTestSupport.number();
		// Starts this class's main in a separate JVM with the same classpath; inheritIO passes its
		// output through to this test's output.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), getClass().getName(), folder, query).inheritIO().start();
		// main ends without closing the database, so the query must already be on disk when the
		// process exits.
		assertEquals(0, p.waitFor());

		QueryManagerDBPersistence db = new QueryManagerDBPersistence(folder);
		try {
			assertNotNull(db.getInformationNeed(query));
		} finally {
			delete(db, folder);
		}
	}

	@Test
	public void importedQueriesAreTheLiveLogsQueries() throws Exception {
		String folder = "userdata/querylogtest" + SearchTestSupport.number() + "/", query = "penguin";
		File log = File.createTempFile("querylog", ".txt");
		// One log line: user, query, a date in day.month.year form, position and clicked URL,
		// separated by tabs.
		Files.write(log.toPath(), ("u1\t" + query + "\t24.12.2009 18:30\t1\thttp://penguin.example/\n").getBytes());
		QueryManagerDBPersistence db = new QueryManagerDBPersistence(folder);
		db.setSessionManager(new SessionManagerImpl());
		try {
			// as --insertdata imports a log, then a live search
			for (LogEntry le : LogReader.getLogEntries(log.getPath()))
				db.addQuery(LogReader.getQueryMetadata(le));
			// The live search of the same query adds to the imported entry, so the top list holds
			// one entry with frequency 2.
			db.logQuery(SearchTestSupport.client("", "all"), 1, 10, 0, query, "");
			List<TermFreq> top = db.getPopularQueries(10, 0);
			assertEquals(1, top.size());
			assertEquals(2, top.get(0).getFreq());
			// LogReader must have closed the log file after reading it.
			assertEquals(0, openFiles(log.getName()).size());
		} finally {
			log.delete();
			delete(db, folder);
		}
	}

	@Test
	public void usersPagesAndRecencyOfAQuery() throws Exception {
		String folder = "userdata/querylogtest" + SearchTestSupport.number() + "/", query = "quagga", other = "okapi";
		QueryManagerDBPersistence db = new QueryManagerDBPersistence(folder);
		db.setSessionManager(new SessionManagerImpl());
		try {
			// a user known in the session by its own id, who then searches with a published name
			ClientInfo named = SearchTestSupport.client("", "all"), token = SearchTestSupport.client("", "all");
			named.setAnonUserId("anon" + SearchTestSupport.number());
			db.logQuery(named, 0, 10, 0, other, "");
			named.setPublishUserName(true);
			named.setPublicUserName("alice");
			// Only this second query is logged after the name is published, so the public user
			// list shows the name once.
			db.logQuery(named, 0, 10, 0, query, "");
			// a client known by its token searches it too, then browses further pages
			token.setToken("token" + SearchTestSupport.number());
			db.logQuery(token, 0, 10, 0, query, "");
			// Query metadata is keyed by a hash id built from the prefix "q" and the query text;
			// clicks use "c" the same way below.
			String qid = QueryManagerPersistence.getHashID("q", query);
			QueryMetadata qm = db.getQueryMetadata(qid);
			// Moving recency 100 days back shows whether the page browsing below touches it.
			qm.setRecency(qm.getRecency() - 100);
			db.updateQuery(qm);
			// Pages starting at 10, 20 and 30 are browsing the same query, not new executions.
			for (int start = 10; start <= 30; start += 10)
				db.logQuery(token, 0, 10, start, query, "");

			qm = db.getQueryMetadata(qid);
			assertEquals("[alice]", qm.getPublicQueryUsers().toString());
			// The client known by its token is recorded among the query users by its remote IP.
			assertTrue(qm.getQueryUsers().contains(token.getRemoteIP()));
			assertEquals(QueryManager.getDays() - 100, qm.getRecency()); // further pages are no executions
			assertEquals(2, qm.getNeedExecutionsWithFurtherPagesAveragePages(), 0);
			// the unsatisfied query of the most users first, with its public users only
			assertEquals(query, db.getUnsatisfiedQueriesAggregations(1).get(0).getLabel());
			assertEquals("[alice]", db.getUnsatisfiedQueriesAggregations(1).get(0).getInformationNeeds().get(0)
					.getPublicQueryUsers().toString());
			// getDays(Date) must leave the date it is given unchanged; the clone taken beforehand
			// is compared with it.
			Date now = new Date(), copy = (Date) now.clone();
			assertEquals(QueryManager.getDays(), QueryManager.getDays(now));
			assertEquals(copy, now);
		} finally {
			delete(db, folder);
		}
	}

	@Test
	public void theIndexLogClosesItsFilesAndKeepsEveryClick() throws Exception {
		// The Lucene query and click indexes in the home; their files are removed first so entries
		// from earlier runs don't count.
		String qIndex = Path.getPath("userdata/index/lucene/qIndex"), cIndex = Path.getPath("userdata/index/lucene/cIndex");
		for (String folder : new String[] { qIndex, cIndex })
			if (new File(folder).exists()) {
				for (File f : new File(folder).listFiles())
					f.delete();
			}
		QueryManagerIndexPersistence ip = new QueryManagerIndexPersistence();
		ip.setSessionManager(new SessionManagerImpl());
		ClientInfo ci = SearchTestSupport.client("", "all");
		ci.setAnonUserId("anon" + SearchTestSupport.number());
		ci.setLocalNDF(0.5f);
		// another program writing the query index meanwhile: the query is not logged, the search goes on
		IndexWriter other = new IndexWriter(FSDirectory.getDirectory(qIndex), false, new StandardAnalyzer());
		ip.logQuery(ci, 1, 10, 0, "aardvark", "");
		other.close();

		// After the other writer closes, aardvark is logged once, because the first attempt was
		// dropped.
		ip.logQuery(ci, 1, 10, 0, "aardvark", "");
		// Eleven executions put bandicoot ahead of aardvark in the popular list.
		for (int i = 0; i < 11; i++)
			ip.logQuery(ci, 1, 10, 0, "bandicoot", "");
		assertEquals("bandicoot", ip.getPopularQueries(1, 0).get(0).getName());
		// The local NDF value set on the client above makes it count as one local NDF user.
		assertEquals(1, ip.getInformationNeed("bandicoot").getSizeLocalNDFUsers());

		// a click of a query never logged gives no tag; a click stored without dates is still found
		ip.logClick(ci, click("bandicoot", "http://index.example/1"));
		ip.logClick(ci, click("never logged", "http://index.example/1"));
		List<TermFreq> tags = ip.getTags("http://index.example/1");
		assertEquals(1, tags.size());
		assertEquals("bandicoot", tags.get(0).getName());
		// Click metadata built by hand with only an id, a query id, a URI and a count, as a click
		// stored without dates.
		ClickMetadata undated = new ClickMetadata();
		// The click id hashes "c" with the query text and the URL concatenated.
		undated.setCID(QueryManagerPersistence.getHashID("c", "aardvark" + "http://index.example/2"));
		undated.setClickQueryId(QueryManagerPersistence.getHashID("q", "aardvark"));
		undated.setClickSubjectURI("http://index.example/2");
		undated.setClicks(1);
		ip.addClick(undated);
		ip.logClick(ci, click("aardvark", "http://index.example/2"));
		// The stored click and the logged one add up to 2.
		assertEquals(2, ip.getClickMetadata(QueryManagerPersistence.getHashID("q", "aardvark"), "http://index.example/2").getClicks());
		// After each call both indexes must be closed, so no descriptor of this process may point
		// into them.
		assertEquals(new ArrayList<String>(), openFiles("/lucene/qIndex/"));
		assertEquals(new ArrayList<String>(), openFiles("/lucene/cIndex/"));
	}

	private static Click click(String query, String url) {
		Click c = new Click();
		c.setQuery(query);
		c.setUrl(url);
		c.setPosition(1);
		return c;
	}

	/**
	 * The files this program holds open whose path contains the given part.
	 */
	private static List<String> openFiles(String part) {
		List<String> open = new ArrayList<String>();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			// A descriptor can close between the listing and the reading of its link, e.g. the one
			// the listing itself used; that case is skipped.
			try {
				String file = Files.readSymbolicLink(fd.toPath()).toString();
				if (file.contains(part))
					open.add(file);
			} catch (IOException e) {
				// closed meanwhile
			}
		}
		return open;
	}

	/**
	 * The connection is closed before the files are deleted. Only files directly in the folder are
	 * removed, then the folder itself.
	 */
	private static void delete(QueryManagerDBPersistence db, String folder) throws Exception {
		db.closeConnection();
		for (File f : new File(Path.getPath(folder)).listFiles())
			f.delete();
		new File(Path.getPath(folder)).delete();
	}

	/**
	 * Logs the query args[1] into the database folder args[0] and ends without closing it.
	 */
	public static void main(String[] args) {
		// The folder is the same relative path that the parent test opens once this process has
		// ended.
		QueryManagerDBPersistence db = new QueryManagerDBPersistence(args[0]);
		db.setSessionManager(new SessionManagerImpl());
		db.logQuery(SearchTestSupport.client("", "all"), 1, 10, 0, args[1], "");
	}
}
