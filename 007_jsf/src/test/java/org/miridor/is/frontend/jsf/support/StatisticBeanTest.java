package org.miridor.is.frontend.jsf.support;

import static org.miridor.is.backend.index.IndexManagerTest.waitForIndexThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.miridor.is.frontend.jsf.support.WebTestSupport.N;
import static org.miridor.is.frontend.jsf.support.WebTestSupport.get;

import org.junit.Test;
import org.miridor.is.api.data.EntityFreq;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.api.data.Statistic;
import org.miridor.is.backend.index.IndexManager;

/**
 * A click on a result of the index goes through the search page (url, query, position), is sent on and
 * shows up on the statistics page.
 */
public class StatisticBeanTest {

	@Test
	public void resultClickIsRecordedAndShownInTheStatistics() throws Exception {
		String url = "http://click.example/" + N, query = "bilby" + N;
		IndexManager im = get("search.jsf").bean("indexManager");
		KnowledgeArtifact ka = new KnowledgeArtifact();
		ka.setId("click:" + N);
		ka.setUri(url);
		ka.setContent("The " + query + " digs.");
		im.addItem(ka);
		waitForIndexThread();
		// one click more than the most clicked result so far, to be among the ten the page shows
		int clicks = 1 + topResults().getTopResults().get(0).getFreq();
		for (int i = 0; i < clicks; i++) {
			// Each click is a new request carrying url, query and position, as a result link sends
			// them.
			WebTestSupport.Request r = get("search.jsf", "url", url, "query", query, "position", "1");
			r.<SearchBean> bean("searchBean").execute();
			assertEquals(url, r.redirect);
		}
		boolean shown = false;
		for (EntityFreq<Indexable> e : topResults().getTopResults())
			shown |= e.getEntity().getUri().equals(url) && e.getFreq() == clicks;
		assertTrue(shown);
		im.deleteItem("click:" + N);
		waitForIndexThread();
	}

	private static Statistic topResults() throws Exception {
		// getAllTime() covers the whole query log, so earlier clicks count too.
		return get("statistics.jsf").<StatisticBean> bean("statisticBean").getAllTime();
	}
}
