/*
 * Checks the statistics service against queries and clicks logged through the shared query manager
 * and the shared query log database. The first test indexes two items, logs searches, paging and
 * clicks, and reads top lists, need measures and repository lists. The second test moves one
 * query's log rows back 45 days with SQL and checks that a 30-day window drops it. Unique numbers
 * keep the entries apart from other tests' rows.
 */
package org.miridor.is.backend.statistic;

import static org.miridor.is.backend.index.IndexManagerTest.waitForIndexThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.miridor.is.backend.search.SearchTestSupport.item;
import static org.miridor.is.backend.search.SearchTestSupport.repository;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.miridor.is.api.data.Click;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.EntityFreq;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.InformationNeed;
import org.miridor.is.api.data.InformationNeedSet;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.data.Statistic;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.backend.index.IndexManager;
import org.miridor.is.backend.repo.RepositoryManager;
import org.miridor.is.backend.search.QueryManager;
import org.miridor.is.backend.search.SearchTestSupport;
import org.miridor.is.backend.util.Path;

/**
 * Statistics over queries and clicks of their own, logged as searches log them, in the shared query log.
 */
public class StatisticServiceImplTest {

	@Test
	public void statisticsFromTheQueryLogAndTheIndex() throws Exception {
		int n = SearchTestSupport.number();
		String word = "stat" + n, none = "nothing" + n;
		IndexManager im = new IndexManager();
		im.addItem(item("s1", n, "filesystem", "text/plain", "all", 2020, 1, 10, word));
		im.addItem(item("s2", n, "filesystem", "text/plain", "all", 2020, 1, 10, word + " again"));
		waitForIndexThread();
		RepositoryManager rm = SearchTestSupport.repositories(repository(n, "url", "web", "all"),
				repository(n + 1, "path", "web", "all"), repository(n + 2, "neither", "web", "all"));
		// repo_config.xml carries no contribution URL or incoming path per repository: set on the manager's own entries
		rm.getRepositoryInfo(n).setContributionURL("http://contribute.example/" + n);
		rm.getRepositoryInfo(n + 1).setIncomingFilePath("/srv/incoming/" + n);
		StatisticServiceImpl ss = new StatisticServiceImpl();
		QueryManager qm = SearchTestSupport.queryManager();
		ss.setQueryManagerService(qm);
		ss.setIndexManagerService(im);
		ss.setRepositoryService(rm);
		try {
			ClientInfo ci = SearchTestSupport.client("", "all");
			// Three searches start at 0 and count as three executions; starts 10 and 20 are
			// further pages of the same query.
			for (int start : new int[] { 0, 0, 0, 10, 20 }) // three searches, then two further pages
				qm.addQuery(ci, 2, 10, start, word, "");
			// Logged with 0 hits, which the few-hits list reads back as a result count of 0.
			qm.addQuery(ci, 0, 10, 0, none, "");
			qm.addClick(ci, click(word, "http://stat.example/" + n + "/1"));
			// Two clicks on distinct URLs give the two unique clicked results checked below.
			qm.addClick(ci, click(word, "http://stat.example/" + n + "/2"));

			Statistic st = ss.getStatistic(0, 100000);
			assertTrue(st.getTopQueries().contains(new TermFreq(word, 3)));
			assertEquals(0, find(st.getTopUnsatisfiedQueries(), none).getFreq());
			boolean clicked = false;
			for (EntityFreq<Indexable> e : st.getTopResults())
				clicked |= e.getEntity().getUri().equals("http://stat.example/" + n + "/1") && e.getFreq() == 1;
			assertTrue(clicked);

			float ndf = ss.getNDF(word);
			assertTrue(ndf > 0);
			InformationNeed need = ss.getInformationNeed(word);
			assertEquals(3, need.getNeedExecutions());
			assertEquals(ndf, need.getPublicNDF(), 0);
			assertEquals(2, find(ss.getUnsatisfiedQueriesWithManyDifferentClicks(100000), word).getUniqueClickedResults());
			assertEquals(1, find(ss.getUnsatisfiedQueriesWithMuchBrowsing(100000), word).getNeedExecutionsWithFurtherPages());
			assertEquals(0, find(ss.getUnsatisfiedQueriesWithFewHits(100000), none).getResultHits());
			List<InformationNeed> aggregated = new ArrayList<InformationNeed>();
			for (InformationNeedSet ins : ss.getUnsatisfiedQueriesAggregations(100000))
				aggregated.addAll(ins.getInformationNeeds());
			assertTrue(find(aggregated, none).getPublicQueryUsers().isEmpty()); // the client publishes no name
			// Related queries are looked up from the word without its first character and must
			// carry the same NDF.
			assertEquals(ndf, find(ss.getRelatedQueries(word.substring(1), 10, true), word).getPublicNDF(), 0);

			List<Integer> acquisition = new ArrayList<Integer>();
			for (RepositoryInfo ri : ss.getAcquisitionRepositories())
				acquisition.add(ri.getRepoId());
			assertEquals("[" + n + ", " + (n + 1) + "]", acquisition.toString());
			assertEquals("http://contribute.example/", ss.getDefaultContributionURL());
			assertEquals("/srv/incoming", ss.getDefaultIncomingFilePath());
		} finally {
			// Ids are built as item() builds them: "search:", repository, ":", label.
			im.deleteItem("search:" + n + ":s1");
			im.deleteItem("search:" + n + ":s2");
			waitForIndexThread();
		}
	}

	@Test
	public void theLastDaysLeaveOutWhatWasLastSeenBefore() throws Exception {
		int n = SearchTestSupport.number();
		String old = "old" + n, recent = "recent" + n;
		QueryManager qm = SearchTestSupport.queryManager();
		StatisticServiceImpl ss = new StatisticServiceImpl();
		ss.setQueryManagerService(qm);
		ClientInfo ci = SearchTestSupport.client("", "all");
		for (String q : new String[] { old, recent }) {
			qm.addQuery(ci, 0, 10, 0, q, "");
			Click c = click(q, "http://stat.example/" + q);
			// Comparing by reference holds because q is one of the two array elements; old clicks
			// go to repository n, recent ones to n+1.
			c.setRepositoryId(q == old ? n : n + 1);
			qm.addClick(ci, c);
		}
		// the old query and its click were last seen 45 days ago
		Connection db = DriverManager.getConnection("jdbc:hsqldb:file:" + Path.getPath("userdata/querylog/db/"), "sa", "");
		// Each entry completes "UPDATE … LIKE ?" for the query table and the click table.
		for (String update : new String[] { "aggquery SET lastdate = ? WHERE needstring", "aggclick SET lastdate = ? WHERE subject" }) {
			PreparedStatement ps = db.prepareStatement("UPDATE " + update + " LIKE ?");
			// 45 days in milliseconds back from now.
			ps.setLong(1, System.currentTimeMillis() - 45L * 24 * 60 * 60 * 1000);
			ps.setString(2, "%" + old);
			// The pattern "%" + old matches only the old entry, since "recent" + n does not end
			// with "old" + n; one row per table is expected.
			assertEquals(1, ps.executeUpdate());
		}
		db.close();

		// 30 days in seconds; the old entry, 45 days back, falls outside, while the 0 window keeps
		// it.
		Set<String> month = seen(ss.getStatistic(30 * 24 * 60 * 60, 100000)), all = seen(ss.getStatistic(0, 100000));
		String[][] oldAndRecent = { { "query " + old, "query " + recent }, { "unsatisfied " + old, "unsatisfied " + recent },
				{ "http://stat.example/" + old, "http://stat.example/" + recent }, { "repository " + n, "repository " + (n + 1) } };
		for (String[] entry : oldAndRecent) {
			assertTrue(month.contains(entry[1]) && all.contains(entry[0]) && all.contains(entry[1]));
			assertFalse(entry[0], month.contains(entry[0]));
		}
	}

	/** The queries, unsatisfied queries, results and repositories of the statistic. */
	private static Set<String> seen(Statistic st) {
		// The prefixes keep queries, unsatisfied queries and repository ids from colliding in one
		// set.
		Set<String> seen = new HashSet<String>();
		for (TermFreq t : st.getTopQueries())
			seen.add("query " + t.getName());
		for (TermFreq t : st.getTopUnsatisfiedQueries())
			seen.add("unsatisfied " + t.getName());
		for (EntityFreq<Indexable> e : st.getTopResults())
			seen.add(e.getEntity().getUri());
		for (EntityFreq<RepositoryInfo> e : st.getTopRepositories())
			seen.add("repository " + e.getEntity().getRepoId());
		return seen;
	}

	private static Click click(String query, String url) {
		Click c = new Click();
		c.setQuery(query);
		c.setUrl(url);
		c.setPosition(1);
		// -1 as repository id unless a test sets one.
		c.setRepositoryId(-1);
		return c;
	}

	private static <T extends TermFreq> T find(List<T> list, String name) {
		for (T t : list) {
			if (name.equals(t.getName()))
				return t;
		}
		// Fails the test and shows the list when the name is absent.
		throw new AssertionError(name + " not in " + list);
	}
}
