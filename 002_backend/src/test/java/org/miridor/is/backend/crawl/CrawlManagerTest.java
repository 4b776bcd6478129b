package org.miridor.is.backend.crawl;

import static org.miridor.is.backend.index.IndexManagerTest.waitForIndexThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.miridor.is.api.data.RepositoryLog;
import org.miridor.is.api.osgi.IndexManagerService;
import org.miridor.is.backend.repo.RepositoryManager;
import org.miridor.is.backend.util.Path;

/**
 * File-system crawls as AdapterServer runs them (repository and crawl configuration in the home,
 * crawler and processor from the default lists, the real index), on repositories and crawls of
 * ids of their own; the home's repo_config.xml and crawl_config.xml are put back afterwards.
 */
public class CrawlManagerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final int JOB = 300000 + new Random().nextInt(100000), RULES = JOB + 1;
	private static File jobFolder, rulesFolder;
	private static String[] conf = { "repo_config.xml", "crawl_config.xml" };
	private static byte[][] saved = new byte[2][];

	@BeforeClass
	public static void writeConfiguration() throws Exception {
		jobFolder = tmp.newFolder("job");
		rulesFolder = tmp.newFolder("rules");
		for (int i = 0; i < 2; i++) {
			File f = new File(Path.getPath("userdata/conf/" + conf[i]));
			saved[i] = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		}
		write(Path.getPath("userdata/conf/repo_config.xml"), "<repo_config>"
				+ repo(JOB, jobFolder, "")
				+ repo(RULES, rulesFolder, "<maxSizeBytes>1000</maxSizeBytes><mimeType><exclude type=\"text/html\"/>"
						+ "<include type=\"image/jpeg\"/></mimeType>")
				+ "</repo_config>");
		write(Path.getPath("userdata/conf/crawl_config.xml"), "<crawl_config>" + crawlInfo(JOB) + crawlInfo(RULES)
				+ "</crawl_config>");
	}

	@AfterClass
	public static void restoreConfiguration() throws Exception {
		for (int i = 0; i < 2; i++) {
			File f = new File(Path.getPath("userdata/conf/" + conf[i]));
			if (saved[i] == null) {
				f.delete();
			} else {
				Files.write(f.toPath(), saved[i]);
			}
		}
	}

	@Test
	public void crawlAndRecrawlReportChangesAndKeepTheIndex() throws Exception {
		File a = write(jobFolder + "/a.txt", "alpha aardvark");
		File b = write(jobFolder + "/b.html", "<html><body>beta okapi</body></html>");
		File java = write(jobFolder + "/src/Hello.java", "package zoo;\nimport java.util.List;\n"
				+ "public class Hello {\n\tvoid quokka(List<String> l) {\n\t}\n}\n");
		RepositoryLog first = crawl(JOB).get(0);
		assertEquals(ids(a, b, java), new HashSet<String>(first.getAddedFiles()));
		assertTrue(first.getErrorFiles().isEmpty());
		assertEquals("twis/java", doc(java).get("mimetype"));
		assertTrue(doc(java).get("content").contains("quokka"));

		write(a.getPath(), "alpha aardvark, changed");
		a.setLastModified(a.lastModified() + 2000);
		b.delete();
		File d = write(jobFolder + "/d.txt", "delta dugong");
		RepositoryLog second = crawl(JOB).get(1);
		assertEquals(Arrays.asList(id(a)), second.getUpdatedFiles());
		assertEquals(Arrays.asList(id(b)), second.getRemovedFiles());
		assertEquals(Arrays.asList(id(d)), second.getAddedFiles());
		assertEquals(2, second.getFileSummary().getNoop()); // src folder and Hello.java, unchanged
		assertTrue(doc(a).get("content").contains("changed"));
		assertEquals(null, doc(b));
	}

	@Test
	public void sizeLimitAndMimeTypeIncludeAndExclude() throws Exception {
		File small = write(rulesFolder + "/small.txt", "small");
		File big = write(rulesFolder + "/big.txt", String.format("%2000s", "big"));
		File html = write(rulesFolder + "/page.html", "<html><body>excluded</body></html>");
		File jpg = new File(rulesFolder, "pic.jpg");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		RepositoryLog log = crawl(RULES).get(0);
		assertEquals(ids(small, jpg), new HashSet<String>(log.getAddedFiles()));
		assertEquals(ids(big, html), log.getErrorFiles().keySet());
		assertTrue(log.getErrorFiles().get(id(big)).contains("greater than the limit"));
	}

	/**
	 * Runs the crawl as AdapterServer does and returns the repository's logs, oldest first, once
	 * the index thread has written the crawl's changes.
	 */
	private static List<RepositoryLog> crawl(int id) throws Exception {
		CrawlManager cm = new CrawlManager();
		cm.setRepositoryService(new RepositoryManager());
		cm.setIndexManagerService(
				(IndexManagerService) Class.forName("org.miridor.is.backend.index.IndexManager").newInstance());
		assertTrue(cm.crawl(id));
		long end = System.currentTimeMillis() + 120000;
		while (cm.isRunningCrawlThread() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertFalse("crawl still running", cm.isRunningCrawlThread());
		waitForIndexThread();
		List<RepositoryLog> logs = cm.getRepositoryLogs(String.valueOf(id));
		logs.sort(Comparator.comparing(RepositoryLog::getStartTime));
		return logs;
	}

	private static Document doc(File f) throws Exception {
		IndexSearcher searcher = new IndexSearcher(Path.getPath("userdata/index/lucene/"));
		try {
			Hits hits = searcher.search(new TermQuery(new Term("id", id(f))));
			return hits.length() == 0 ? null : hits.doc(0);
		} finally {
			searcher.close();
		}
	}

	private static String repo(int id, File folder, String settings) {
		return "<repositoryInfo><repoId>" + id + "</repoId><repoName>test " + id + "</repoName>"
				+ "<srcType>filesystem</srcType><connectURL>" + folder + "</connectURL><group>all</group>" + settings
				+ "</repositoryInfo>";
	}

	private static String crawlInfo(int id) {
		return "<crawlInfo><crawlId>" + id + "</crawlId><crawlName>test " + id + "</crawlName><repositoryIds><repositoryId>"
				+ id + "</repositoryId></repositoryIds></crawlInfo>";
	}

	private static File write(String path, String text) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String id(File f) {
		return f.toURI().toString();
	}

	private static Collection<String> ids(File... files) {
		HashSet<String> ids = new HashSet<String>();
		for (File f : files) {
			ids.add(id(f));
		}
		return ids;
	}
}
