package org.miridor.is.backend.crawl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.miridor.is.backend.index.IndexManagerTest.waitForIndexThread;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;
import org.miridor.is.api.data.RepositoryLog;
import org.miridor.is.api.osgi.IndexManagerService;
import org.miridor.is.backend.repo.RepositoryManager;
import org.miridor.is.backend.util.Path;

/**
 * Crawls as AdapterServer runs them (repository and crawl configuration in the home, crawler and
 * processor from the default lists, the real index). A test class writes repositories and crawls of
 * ids of its own with {@link #writeConfiguration(String, String)}; the home's repo_config.xml and
 * crawl_config.xml are put back after the class.
 */
public abstract class CrawlTestSupport {

	/**
	 * A fresh temporary folder per test class, deleted after the class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String[] CONF = { "repo_config.xml", "crawl_config.xml" };
	private static byte[][] saved;

	/** A repository or crawl id no other test uses. */
	protected static int newId() {
		// Ids range from 300000 to 899999. Each class uses up to five above its base.
		return 300000 + new Random().nextInt(600000);
	}

	/** Writes the repositories and crawls, the first time keeping what was there. */
	protected static void writeConfiguration(String repositoryInfos, String crawlInfos) throws Exception {
		// Saves only on the first call of a class. restoreConfiguration resets saved afterwards.
		if (saved == null) {
			saved = new byte[2][];
			for (int i = 0; i < 2; i++) {
				File f = new File(Path.getPath("userdata/conf/" + CONF[i]));
				// Null marks a missing file, which is then deleted on restore instead of being
				// written back.
				saved[i] = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
			}
		}
		write(Path.getPath("userdata/conf/repo_config.xml"), "<repo_config>" + repositoryInfos + "</repo_config>");
		write(Path.getPath("userdata/conf/crawl_config.xml"), "<crawl_config>" + crawlInfos + "</crawl_config>");
	}

	@AfterClass
	public static void restoreConfiguration() throws Exception {
		// A null saved means nothing was written, so nothing is put back.
		for (int i = 0; saved != null && i < 2; i++) {
			File f = new File(Path.getPath("userdata/conf/" + CONF[i]));
			if (saved[i] == null) {
				f.delete();
			} else {
				Files.write(f.toPath(), saved[i]);
			}
		}
		// Reset so that the next class saves the configuration anew.
		saved = null;
	}

	protected static String repo(int id, String srcType, String connectURL, String settings) {
		// settings goes in as raw XML inside repositoryInfo.
		return "<repositoryInfo><repoId>" + id + "</repoId><repoName>test " + id + "</repoName><srcType>" + srcType
				+ "</srcType><connectURL>" + connectURL + "</connectURL><group>all</group>" + settings
				+ "</repositoryInfo>";
	}

	protected static String crawlInfo(int id, int... repoIds) {
		StringBuilder s = new StringBuilder("<crawlInfo><crawlId>" + id + "</crawlId><crawlName>test " + id
				+ "</crawlName><repositoryIds>");
		for (int repoId : repoIds) {
			s.append("<repositoryId>" + repoId + "</repositoryId>");
		}
		return s + "</repositoryIds></crawlInfo>";
	}

	/**
	 * Runs the crawl on a new CrawlManager as AdapterServer does and returns the repository's logs,
	 * oldest first, once the index thread has written the crawl's changes.
	 */
	protected static List<RepositoryLog> crawl(int id) throws Exception {
		return crawl(crawlManager(), id);
	}

	/** A CrawlManager joined as AdapterServer and the web application join it. */
	protected static CrawlManager crawlManager() throws Exception {
		CrawlManager cm = new CrawlManager();
		cm.setRepositoryService(new RepositoryManager());
		// IndexManager is created by name. It needs a public no-argument constructor.
		cm.setIndexManagerService(
				(IndexManagerService) Class.forName("org.miridor.is.backend.index.IndexManager").newInstance());
		return cm;
	}

	/** Runs the crawl on the given CrawlManager and returns the logs of the repository of the same id. */
	protected static List<RepositoryLog> crawl(CrawlManager cm, int id) throws Exception {
		assertTrue(cm.crawl(id));
		// Gives the crawl at most two minutes.
		long end = System.currentTimeMillis() + 120000;
		while (cm.isRunningCrawlThread() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// Fails here rather than reading the logs of a crawl that is still running.
		assertFalse("crawl still running", cm.isRunningCrawlThread());
		// Waits for the index thread, so doc() sees this crawl's changes.
		waitForIndexThread();
		List<RepositoryLog> logs = cm.getRepositoryLogs(String.valueOf(id));
		// Sorts in place, so getRepositoryLogs must return a changeable list.
		logs.sort(Comparator.comparing(RepositoryLog::getStartTime));
		return logs;
	}

	/** The indexed document of the id, or null. */
	protected static Document doc(String id) throws Exception {
		// The index is opened anew on each call, so the latest written changes are seen.
		IndexSearcher searcher = new IndexSearcher(Path.getPath("userdata/index/lucene/"));
		try {
			Hits hits = searcher.search(new TermQuery(new Term("id", id)));
			// Only the first hit is used, because ids are expected to be unique in the index.
			return hits.length() == 0 ? null : hits.doc(0);
		} finally {
			searcher.close();
		}
	}

	protected static File write(String path, String text) throws Exception {
		File f = new File(path);
		// Creates missing parent folders, e.g. src for Hello.java.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}
}
