package org.miridor.is.backend.statistic;

import static org.miridor.is.backend.index.IndexManagerTest.waitForIndexThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.miridor.is.backend.search.SearchTestSupport.item;
import static org.miridor.is.backend.search.SearchTestSupport.repository;

import java.util.ArrayList;
import java.util.List;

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
			for (int start : new int[] { 0, 0, 0, 10, 20 }) // three searches, then two further pages
				qm.addQuery(ci, 2, 10, start, word, "");
			qm.addQuery(ci, 0, 10, 0, none, "");
			qm.addClick(ci, click(word, "http://stat.example/" + n + "/1"));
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
			assertTrue(find(aggregated, none).getPublicQueryUsers().contains(ci.getRemoteIP()));
			assertEquals(ndf, find(ss.getRelatedQueries(word.substring(1), 10, true), word).getPublicNDF(), 0);

			List<Integer> acquisition = new ArrayList<Integer>();
			for (RepositoryInfo ri : ss.getAcquisitionRepositories())
				acquisition.add(ri.getRepoId());
			assertEquals("[" + n + ", " + (n + 1) + "]", acquisition.toString());
			assertEquals("http://contribute.example/", ss.getDefaultContributionURL());
			assertEquals("/srv/incoming", ss.getDefaultIncomingFilePath());
		} finally {
			im.deleteItem("search:" + n + ":s1");
			im.deleteItem("search:" + n + ":s2");
			waitForIndexThread();
		}
	}

	private static Click click(String query, String url) {
		Click c = new Click();
		c.setQuery(query);
		c.setUrl(url);
		c.setPosition(1);
		c.setRepositoryId(-1);
		return c;
	}

	private static <T extends TermFreq> T find(List<T> list, String name) {
		for (T t : list) {
			if (name.equals(t.getName()))
				return t;
		}
		throw new AssertionError(name + " not in " + list);
	}
}
