/*
 * Builds a SourceSafe database as a folder with two projects, configures a repository over it and
 * crawls it twice through the shared crawl support. Each file has a sibling .versions file of
 * tab-separated version lines. The first crawl must add all three files, storing each file's
 * content, the last version line's time as the changed field, and a label when a version line
 * carries one. After one file gains content and a version line, the second crawl must report only
 * that file as updated and the other two as unchanged, with no descriptor left open on an
 * unchanged file.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.junit.Test;
import org.miridor.is.api.data.RepositoryLog;
import org.miridor.is.backend.crawl.CrawlTestSupport;

/**
 * Crawls of a SourceSafe database, the stand-in's folder with two projects.
 */
public class SourceSafeCrawlerTest extends CrawlTestSupport {

	/**
	 * Used as the repository id and the crawl id, and inside the file names below.
	 */
	private static final int ID = newId();

	/**
	 * Prefix of the ids the crawler gives files: it is followed by the project folder and the file
	 * name relative to the database root, e.g. RES + "Garden/" + ROSES.
	 */
	private static final String RES = "http://www.crawler.example/sourcesafe/res/";

	/** File names of this run, so no earlier run indexed the same ids. */
	private static final String ROSES = "roses" + ID + ".txt", KNIVES = "knives" + ID + ".txt";

	@Test
	public void filesAreIndexedWithTheirLatestVersionAndANewVersionIsAnUpdate() throws Exception {
		File db = tmp.newFolder("vss");
		write(db + "/Garden/" + ROSES, "roses in March");
		// A version line holds a date-time, a user and a comment, plus an optional label and
		// description, all separated by tabs. There are two lines here, so the changed date must
		// come from the later one.
		write(db + "/Garden/" + ROSES + ".versions", "2026-03-01 09:00:00\talice\tfirst\n2026-04-02 17:30:00\tbob\ttulips\n");
		write(db + "/Kitchen/" + KNIVES, "knives in the drawer");
		write(db + "/Kitchen/" + KNIVES + ".versions", "2026-02-11 08:00:00\tcarol\torder\tv1\tfirst release\n");
		// The same file name in a second project must become a separate document, told apart by
		// its project folder.
		write(db + "/Kitchen/" + ROSES, "roses on the table");
		write(db + "/Kitchen/" + ROSES + ".versions", "2026-05-01 10:00:00\tcarol\tvase\n");
		// Writes the repository and crawl configuration that the crawl support reads before it
		// crawls; the repository's location is the database folder.
		writeConfiguration(repo(ID, "sourcesafe", db.getPath(), "<user>alice</user>"), crawlInfo(ID, ID));

		// crawl returns a list of logs; get(0) here and get(1) after the second crawl read the
		// first and the second run's log.
		RepositoryLog first = crawl(ID).get(0);
		assertEquals(new HashSet<String>(Arrays.asList(RES + "Garden/" + ROSES, RES + "Kitchen/" + KNIVES, RES + "Kitchen/" + ROSES)),
				new HashSet<String>(first.getAddedFiles()));
		assertTrue(doc(RES + "Kitchen/" + ROSES).get("content").contains("on the table"));
		Document roses = doc(RES + "Garden/" + ROSES);
		assertTrue(roses.get("content").contains("roses in March"));
		// Parses the later version's time in the local zone and formats it with Lucene DateTools
		// at millisecond resolution, so that it matches the stored string field exactly.
		assertEquals(DateTools.dateToString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-04-02 17:30:00"),
				DateTools.Resolution.MILLISECOND), roses.get("changed"));
		// The fourth column of a version line becomes the label.
		assertEquals("v1", doc(RES + "Kitchen/" + KNIVES).get("label"));

		// Both the content and the version list of this one file change before the second crawl.
		write(db + "/Garden/" + ROSES, "roses in March, lilies in June");
		write(db + "/Garden/" + ROSES + ".versions", "2026-03-01 09:00:00\talice\tfirst\n2026-04-02 17:30:00\tbob\ttulips\n"
				+ "2026-06-10 12:00:00\tcarol\tlilies\n");
		RepositoryLog second = crawl(ID).get(1);
		assertEquals(Arrays.asList(RES + "Garden/" + ROSES), second.getUpdatedFiles());
		// The two untouched files count as no-ops, not as additions or updates.
		assertEquals(2, second.getFileSummary().getNoop());
		assertTrue(doc(RES + "Garden/" + ROSES).get("content").contains("lilies"));
		// getCanonicalPath follows each link in this process's descriptor list to the file it
		// points at, which needs a Linux proc file system.
		for (File fd : new File("/proc/self/fd").listFiles()) { // the unchanged files' copies are closed
			assertFalse(fd.getCanonicalPath().endsWith("/Kitchen/" + KNIVES));
		}
	}
}
