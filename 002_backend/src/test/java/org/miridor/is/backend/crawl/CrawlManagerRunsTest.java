package org.miridor.is.backend.crawl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.miridor.is.api.data.CrawlLog;
import org.miridor.is.api.data.RepositoryLog;

/**
 * Crawls one after another on the one CrawlManager the web application holds, and a crawl holding a
 * repository of a source type no crawler serves.
 */
public class CrawlManagerRunsTest extends CrawlTestSupport {

	private static final int FIRST = newId(), SECOND = FIRST + 1, MIXED = FIRST + 2, UNKNOWN = FIRST + 3;
	private static File file;

	@BeforeClass
	public static void writeRepositories() throws Exception {
		String[] folders = new String[3];
		for (int i = 0; i < 3; i++) {
			folders[i] = tmp.newFolder("f" + i).getPath();
			file = write(folders[i] + "/a.txt", "alpha");
		}
		writeConfiguration(repo(FIRST, "filesystem", folders[0], "") + repo(SECOND, "filesystem", folders[1], "")
				+ repo(MIXED, "filesystem", folders[2], "") + repo(UNKNOWN, "nosuchtype", folders[2], ""),
				crawlInfo(FIRST, FIRST) + crawlInfo(SECOND, SECOND) + crawlInfo(MIXED, UNKNOWN, MIXED));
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
		assertEquals(1, cm.getRepositoryLogs(String.valueOf(FIRST)).size());
	}

	@Test
	public void aRepositoryWithoutCrawlerKeepsTheOtherRepositoryLogs() throws Exception {
		List<RepositoryLog> logs = crawl(MIXED);
		assertEquals(1, logs.size());
		assertEquals(file.toURI().toString(), logs.get(0).getAddedFiles().get(0));
		List<RepositoryLog> unknown = new CrawlManager().getRepositoryLogs(String.valueOf(UNKNOWN));
		assertTrue(unknown.get(0).getErrorFiles().get(String.valueOf(UNKNOWN)).contains("NO Crawler"));
	}
}
