/*
 * Runs crawls through CrawlManager against the configuration and home files that CrawlTestSupport
 * writes. The class setup gives each of three folders an a.txt and starts a local HTTP server
 * whose handler holds every request until the test releases it. It then writes five repositories
 * and five crawls. The tests cover two crawls in turn on one manager, a crawl whose second
 * repository has a source type no crawler serves, a web crawl stopped mid-request, a saved crawl's
 * params, and the crawl logger.
 */
package org.miridor.is.backend.crawl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.miridor.is.api.data.CrawlInfo;
import org.miridor.is.api.data.CrawlLog;
import org.miridor.is.api.data.RepositoryLog;
import org.miridor.is.backend.crawl.logging.CrawlLogger;
import org.miridor.is.backend.repo.RepositoryManager;
import org.miridor.is.backend.util.Path;

import com.sun.net.httpserver.HttpServer;

/**
 * Crawls one after another on the one CrawlManager the web application holds, a crawl holding a
 * repository of a source type no crawler serves, a crawl stopped while its site does not answer yet,
 * and the crawl logger that crawlers take.
 */
public class CrawlManagerRunsTest extends CrawlTestSupport {

	/**
	 * Consecutive ids from one random base, e.g. 300123 gives LATER 300128; the MIXED crawl holds
	 * the UNKNOWN and MIXED repositories, and the LATER crawl holds the UNKNOWN repository.
	 */
	private static final int FIRST = newId(), SECOND = FIRST + 1, MIXED = FIRST + 2, UNKNOWN = FIRST + 3,
			SLOW = FIRST + 4, LATER = FIRST + 5;
	/**
	 * After the loop this is folders[2]/a.txt, the MIXED repository's only file.
	 */
	private static File file;
	private static HttpServer slow;
	/**
	 * requested opens on the server's first request; answer lets the handler reply and is released
	 * in a finally block so the crawl can end even when an assertion fails.
	 */
	private static CountDownLatch requested = new CountDownLatch(1), answer = new CountDownLatch(1);

	@BeforeClass
	public static void writeRepositories() throws Exception {
		String[] folders = new String[3];
		for (int i = 0; i < 3; i++) {
			folders[i] = tmp.newFolder("f" + i).getPath();
			file = write(folders[i] + "/a.txt", "alpha");
		}
		// a site whose pages are answered (404) only once the test lets them
		slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", x -> {
			requested.countDown();
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
			x.sendResponseHeaders(404, -1);
			x.close();
		});
		slow.start();
		// The owner param is spliced into the FIRST crawl only, for savedCrawlsKeepTheirParams.
		writeConfiguration(repo(FIRST, "filesystem", folders[0], "") + repo(SECOND, "filesystem", folders[1], "")
				+ repo(MIXED, "filesystem", folders[2], "") + repo(UNKNOWN, "nosuchtype", folders[2], "")
				+ repo(SLOW, "web", "http://127.0.0.1:" + slow.getAddress().getPort() + "/index.html", ""),
				crawlInfo(FIRST, FIRST).replace("</crawlInfo>", "<param name=\"owner\" value=\"alice\"/></crawlInfo>")
						+ crawlInfo(SECOND, SECOND) + crawlInfo(MIXED, UNKNOWN, MIXED) + crawlInfo(SLOW, SLOW)
						+ crawlInfo(LATER, UNKNOWN));
	}

	@AfterClass
	public static void stopSite() {
		slow.stop(0);
	}

	@Test
	public void aSecondCrawlRunsOnlyItsOwnRepositories() throws Exception {
		CrawlManager cm = crawlManager();
		assertEquals(1, crawl(cm, FIRST).size());
		assertEquals(1, crawl(cm, SECOND).size());
		for (CrawlLog cl : cm.getCrawlLogs()) {
			if (cl.getCrawlId().equals(String.valueOf(SECOND))) {
				assertEquals(1, cl.getFileSummary().getAdded());
				assertEquals(0, cl.getFileSummary().getNoop()); // not the first crawl's file again
			}
		}
		// The second crawl must not add a log to the first crawl's repository.
		assertEquals(1, cm.getRepositoryLogs(String.valueOf(FIRST)).size());
	}

	@Test
	public void aRepositoryWithoutCrawlerKeepsTheOtherRepositoryLogs() throws Exception {
		List<RepositoryLog> logs = crawl(MIXED);
		assertEquals(1, logs.size());
		assertEquals(file.toURI().toString(), logs.get(0).getAddedFiles().get(0));
		// A different CrawlManager instance from the one that ran the crawl; the error is keyed by
		// the repository id.
		List<RepositoryLog> unknown = new CrawlManager().getRepositoryLogs(String.valueOf(UNKNOWN));
		assertTrue(unknown.get(0).getErrorFiles().get(String.valueOf(UNKNOWN)).contains("NO Crawler"));
	}

	@Test
	public void aStoppedCrawlEndsBeforeTheNextStartsAndKeepsItsLog() throws Exception {
		CrawlManager cm = crawlManager();
		assertTrue(cm.crawl(SLOW));
		assertTrue(requested.await(60, TimeUnit.SECONDS));
		// The crawl is still blocked in the held request, so its thread outlives the stop and a
		// new crawl is refused.
		cm.stop(SLOW);
		try {
			assertTrue(cm.isRunningCrawlThread());
			assertFalse(cm.crawl(LATER));
		} finally {
			answer.countDown();
		}
		// No timeout here; the loop ends only once the released request lets the crawl thread
		// finish.
		while (cm.isRunningCrawlThread()) {
			Thread.sleep(50);
		}
		assertEquals(1, cm.getRepositoryLogs(String.valueOf(SLOW)).size());
	}

	@Test
	public void savedCrawlsKeepTheirParams() throws Exception {
		CrawlManager cm = crawlManager();
		// Saves the crawl unchanged, then re-parses crawl_config.xml to check the param survived
		// the write.
		cm.updateCrawlInfo(cm.getCrawlInfo(FIRST));
		for (CrawlInfo ci : CrawlInfoParser.parse(new RepositoryManager())) {
			if (ci.getCrawlId() == FIRST) {
				assertEquals("alice", ci.getParam("owner"));
			}
		}
	}

	@Test
	public void crawlLoggersOfTwoSourcesInTurnWriteEachMessageOnceAndTakeNullArguments() throws Exception {
		String word = "okapi" + FIRST;
		// crawl.a is fetched twice, so a repeated getLogger must not attach a second set of
		// appenders; 983 expects two.
		for (String source : new String[] { "crawl.a", "crawl.b", "crawl.a" }) {
			org.slf4j.Logger logger = CrawlLogger.getLogger(source);
			logger.debug("no value", (Object) null);
			logger.error("no value", (Object) null);
			logger.info("values", new Object[] { null, "x" });
		}
		CrawlLogger.getLogger("crawl.a").info(word);
		assertEquals(2, Collections.list(org.apache.log4j.Logger.getLogger("crawl.a").getAllAppenders()).size());
		String log = new String(Files.readAllBytes(new File(Path.getPath("logs/crawl.log")).toPath()));
		// Splitting on the word gives two parts only if it was written exactly once.
		assertEquals(2, log.split(word, -1).length);
		// The null argument is expected on the line after its message.
		assertTrue(log.contains("no value\nnull"));
	}
}
