/*
 * Drives a crawl end to end through the beans of the crawl, repository-log and search pages, on
 * two files written into FOLDER, the folder WebTestSupport's repository N reads. The test starts
 * crawl N, polls the CrawlManager until its crawl thread stops or two minutes pass, and waits for
 * the index thread. It then checks, in that order, the crawl's log, the repository log and the
 * search hits, since each reads what the crawl wrote.
 */
package org.miridor.is.frontend.jsf.support;

import static org.miridor.is.backend.index.IndexManagerTest.waitForIndexThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.miridor.is.frontend.jsf.support.WebTestSupport.FOLDER;
import static org.miridor.is.frontend.jsf.support.WebTestSupport.N;
import static org.miridor.is.frontend.jsf.support.WebTestSupport.get;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.miridor.is.api.data.CrawlLog;
import org.miridor.is.api.data.RepositoryLog;
import org.miridor.is.backend.crawl.CrawlManager;
import org.miridor.is.frontend.jsf.support.CrawlBean.FrontendCrawl;

/**
 * A crawl started on the crawl page (the tests' own crawl of a folder) is listed with its log, its
 * repository log names the files, and the search finds them in the same index.
 */
public class CrawlBeanTest {

	@Test
	public void crawlStartedOnTheCrawlPageIsLoggedAndSearchable() throws Exception {
		// Appending N keeps the word out of other indexed documents, so the search can expect
		// exactly 2 hits.
		String word = "dingo" + N;
		File a = write("a.txt", "A " + word + " howled."), b = write("b.html", "<html><body>" + word + " tracks</body></html>");
		// The crawlId parameter N picks the crawl WebTestSupport wrote to crawl_config.xml; the
		// action has to return the outcome "crawl".
		assertEquals("crawl", get("crawl.jsf", "crawlId", "" + N).<CrawlBean> bean("crawlBean").actionStart());
		CrawlManager cm = get("crawl.jsf").bean("crawlManager");
		// The two-minute limit makes a crawl that never ends fail on the assertions below instead
		// of hanging the run.
		long end = System.currentTimeMillis() + 120000;
		while (cm.isRunningCrawlThread() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		// The crawl thread having stopped is not enough for the search; this also waits for the
		// index thread.
		waitForIndexThread();

		// If no listed crawl has id N, crawl stays null and the next assertion ends in a
		// NullPointerException.
		FrontendCrawl crawl = null;
		for (FrontendCrawl c : get("crawl.jsf").<CrawlBean> bean("crawlBean").getCrawls())
			if (c.getInfo().getCrawlId() == N)
				crawl = c;
		assertFalse(crawl.getInfo().isRunning());
		CrawlLog log = crawl.getLogs().get(0);
		assertEquals(2, log.getFileSummary().getAdded());

		// A fresh request whose repoId parameter is N asks for the logs of the tests' own
		// repository.
		CrawlBean repo = get("crawlRepo.jsf", "repoId", "" + N).bean("crawlBean");
		assertEquals("crawlRepo", repo.actionRepoShow());
		RepositoryLog repoLog = repo.getRepositoryLogs().get(0);
		// The file URIs are compared as sets, so the order in which the crawl met the files does
		// not matter.
		assertEquals(new HashSet<String>(Arrays.asList(a.toURI().toString(), b.toURI().toString())),
				new HashSet<String>(repoLog.getAddedFiles()));

		SearchBean search = get("search.jsf", "searchString", word).bean("searchBean");
		search.execute();
		assertEquals(2, search.getSearchResult().getNumHits());
	}

	/**
	 * Files.write creates the file or truncates an existing one, so a second call with the same
	 * name replaces the text.
	 */
	private static File write(String name, String text) throws Exception {
		File f = new File(FOLDER, name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}
}
