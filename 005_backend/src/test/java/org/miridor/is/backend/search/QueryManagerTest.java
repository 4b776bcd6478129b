package org.miridor.is.backend.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.InformationNeed;
import org.miridor.is.api.data.Query;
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
		q.setSearchString(" " + word.toUpperCase());
		q.setCount(10);
		qs.executeKeywordQuery(ci, q);
		qs.executeKeywordQuery(ci, q);
		q.setStart(10); // browsing a further page is no new execution
		qs.executeKeywordQuery(ci, q);
		us.addClick(ci, 1, "http://logged.example/1", word);
		us.addClick(ci, 2, "http://logged.example/2", word + " ");

		InformationNeed need = qm.getInformationNeed(word);
		assertEquals(2, need.getNeedExecutions());
		assertEquals(0, need.getResultHits());
		assertEquals(2, need.getResultClicks());
		assertEquals(2, need.getUniqueClickedResults());
		assertEquals(1, need.getNeedExecutionsWithoutResultClick()); // only the first click of the session counts
		assertEquals(QueryManager.getDays(), need.getRecency());
		assertEquals(1, need.getSizeQueryUsers());
		assertTrue(qm.getTags("http://logged.example/2").contains(new TermFreq(word, 1)));
	}

	@Test
	public void logOutlivesTheProgram() throws Exception {
		String folder = "userdata/querylogtest" + SearchTestSupport.number() + "/", query = "kept" + SearchTestSupport.number();
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), getClass().getName(), folder, query).inheritIO().start();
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
		Files.write(log.toPath(), ("u1\t" + query + "\t24.12.2009 18:30\t1\thttp://penguin.example/\n").getBytes());
		QueryManagerDBPersistence db = new QueryManagerDBPersistence(folder);
		db.setSessionManager(new SessionManagerImpl());
		try {
			// as --insertdata imports a log, then a live search
			for (LogEntry le : LogReader.getLogEntries(log.getPath()))
				db.addQuery(LogReader.getQueryMetadata(le));
			db.logQuery(SearchTestSupport.client("", "all"), 1, 10, 0, query, "");
			List<TermFreq> top = db.getPopularQueries(10, 0);
			assertEquals(1, top.size());
			assertEquals(2, top.get(0).getFreq());
		} finally {
			log.delete();
			delete(db, folder);
		}
	}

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
		QueryManagerDBPersistence db = new QueryManagerDBPersistence(args[0]);
		db.setSessionManager(new SessionManagerImpl());
		db.logQuery(SearchTestSupport.client("", "all"), 1, 10, 0, args[1], "");
	}
}
