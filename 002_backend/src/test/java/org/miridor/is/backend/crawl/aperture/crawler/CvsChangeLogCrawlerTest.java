/*
 * Builds a CVS repository with the cvs command, then crawls its change log four times: after an
 * import and a commit, again with nothing changed, after one more commit, and with the repository
 * moved away. Each crawl's log is checked for added entries. The last crawl must remove nothing,
 * and the index must still hold the earlier entry.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.miridor.is.api.data.RepositoryLog;
import org.miridor.is.backend.crawl.CrawlTestSupport;

/**
 * Change-log crawls of a CVS repository made with the cvs command (over :local:).
 */
public class CvsChangeLogCrawlerTest extends CrawlTestSupport {

	private static final int ID = newId();

	private static void cvs(File dir, String user, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("cvs", "-Q"));
		command.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(command).directory(dir).inheritIO();
		// LOGNAME sets the author that cvs records, so commits can be made as different users.
		pb.environment().put("LOGNAME", user);
		// A nonzero exit from cvs fails the test at once.
		assertEquals(0, pb.start().waitFor());
	}

	@Test
	public void entriesAreIndexedKeptAndAddedAndAFailingLogRemovesNone() throws Exception {
		File root = tmp.newFolder("cvsroot"), work = tmp.newFolder("import"), wc = new File(tmp.getRoot(), "wc");
		cvs(work, "alice", "-d", root.getPath(), "init");
		write(work + "/a.txt", "alpha");
		write(work + "/b.txt", "beta");
		cvs(work, "alice", "-d", root.getPath(), "import", "-m", "import", "zoo", "vendor", "start");
		cvs(tmp.getRoot(), "alice", "-d", root.getPath(), "checkout", "-d", "wc", "zoo");
		// Waits more than a second so that the commit's time, which cvs keeps to the second,
		// differs from the import's.
		Thread.sleep(1100);
		write(wc + "/a.txt", "alpha okapi");
		write(wc + "/b.txt", "beta okapi");
		cvs(wc, "bob", "commit", "-m", "bob adds okapis");
		writeConfiguration(repo(ID, "cvs", ":local:" + root + ":zoo", ""), crawlInfo(ID, ID));

		RepositoryLog first = crawl(ID).get(0);
		assertEquals(2, first.getAddedFiles().size()); // the import's two revisions of each file share one id
		String bob = first.getAddedFiles().get(0);
		assertTrue(doc(bob).get("label").startsWith("bob "));
		// An entry's content is the commit message, followed by each file and its new revision.
		assertEquals("bob adds okapis a.txt 1.2 b.txt 1.2", doc(bob).get("content"));

		RepositoryLog second = crawl(ID).get(1);
		assertEquals(0, second.getAddedFiles().size() + second.getRemovedFiles().size());
		assertEquals(3, second.getFileSummary().getNoop());

		Thread.sleep(1100);
		write(wc + "/a.txt", "alpha okapi tapir");
		cvs(wc, "alice", "commit", "-m", "alice adds a tapir");
		assertEquals(1, crawl(ID).get(2).getAddedFiles().size());

		// Renaming the root makes the next log fail.
		assertTrue(root.renameTo(new File(root + ".gone")));
		RepositoryLog gone = crawl(ID).get(3);
		assertEquals(0, gone.getRemovedFiles().size());
		assertNotNull(doc(bob));
	}
}
