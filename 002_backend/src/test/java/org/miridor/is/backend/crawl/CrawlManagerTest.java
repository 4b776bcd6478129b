package org.miridor.is.backend.crawl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.miridor.is.api.data.RepositoryLog;

/**
 * File-system crawls as AdapterServer runs them, on repositories and crawls of ids of their own.
 */
public class CrawlManagerTest extends CrawlTestSupport {

	/**
	 * Consecutive ids from one random base keep this class clear of other test classes sharing the
	 * home.
	 */
	private static final int JOB = newId(), RULES = JOB + 1, ZIPPED = JOB + 2, UNZIPPED = JOB + 3;
	private static File jobFolder, rulesFolder, zippedFolder, unzippedFolder;

	@BeforeClass
	public static void writeRepositories() throws Exception {
		jobFolder = tmp.newFolder("job");
		rulesFolder = tmp.newFolder("rules");
		zippedFolder = tmp.newFolder("zipped");
		unzippedFolder = tmp.newFolder("unzipped");
		writeConfiguration(repo(JOB, "filesystem", jobFolder.getPath(), "")
				+ repo(RULES, "filesystem", rulesFolder.getPath(), "<maxSizeBytes>1000</maxSizeBytes><mimeType><exclude type=\"text/html\"/>"
						+ "<include type=\"image/jpeg\"/></mimeType>")
						+ repo(ZIPPED, "filesystem", zippedFolder.getPath(), "<param name=\"extract_archive_contents\" value=\"true\"/>")
						+ repo(UNZIPPED, "filesystem", unzippedFolder.getPath(), ""),
				crawlInfo(JOB, JOB) + crawlInfo(RULES, RULES) + crawlInfo(ZIPPED, ZIPPED) + crawlInfo(UNZIPPED, UNZIPPED));
	}

	@Test
	public void crawlAndRecrawlReportChangesAndKeepTheIndex() throws Exception {
		File a = write(jobFolder + "/a.txt", "alpha aardvark");
		File b = write(jobFolder + "/b.html", "<html><body>beta okapi</body></html>");
		// The mimetype comes from the .java extension, and the method name shows that the source
		// text reached the index.
		File java = write(jobFolder + "/src/Hello.java", "package zoo;\nimport java.util.List;\n"
				+ "public class Hello {\n\tvoid quokka(List<String> l) {\n\t}\n}\n");
		RepositoryLog first = crawl(JOB).get(0);
		assertEquals(ids(a, b, java), new HashSet<String>(first.getAddedFiles()));
		assertTrue(first.getErrorFiles().isEmpty());
		assertEquals("twis/java", doc(id(java)).get("mimetype"));
		assertTrue(doc(id(java)).get("content").contains("quokka"));

		write(a.getPath(), "alpha aardvark, changed");
		// Moves the modification time 2 seconds ahead, so the recrawl sees a change even at coarse
		// file-time precision.
		a.setLastModified(a.lastModified() + 2000);
		b.delete();
		File d = write(jobFolder + "/d.txt", "delta dugong");
		// get(1) is the second crawl, since logs come sorted by start time.
		RepositoryLog second = crawl(JOB).get(1);
		assertEquals(Arrays.asList(id(a)), second.getUpdatedFiles());
		assertEquals(Arrays.asList(id(b)), second.getRemovedFiles());
		assertEquals(Arrays.asList(id(d)), second.getAddedFiles());
		assertEquals(2, second.getFileSummary().getNoop()); // src folder and Hello.java, unchanged
		assertTrue(doc(id(a)).get("content").contains("changed"));
		// A removed file is also gone from the index.
		assertEquals(null, doc(id(b)));
	}

	@Test
	public void sizeLimitAndMimeTypeIncludeAndExclude() throws Exception {
		File small = write(rulesFolder + "/small.txt", "small");
		// "%2000s" pads the text to 2000 characters, over the 1000-byte limit.
		File big = write(rulesFolder + "/big.txt", String.format("%2000s", "big"));
		File html = write(rulesFolder + "/page.html", "<html><body>excluded</body></html>");
		File jpg = new File(rulesFolder, "pic.jpg");
		// A 4x4 image is enough to be detected as image/jpeg.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		RepositoryLog log = crawl(RULES).get(0);
		assertEquals(ids(small, jpg), new HashSet<String>(log.getAddedFiles()));
		// The excluded html file is listed as an error together with the oversized file.
		assertEquals(ids(big, html), log.getErrorFiles().keySet());
		assertTrue(log.getErrorFiles().get(id(big)).contains("greater than the limit"));
	}

	@Test
	public void archiveContentsOnlyWhereTheRepositoryAsksForThem() throws Exception {
		for (File folder : new File[] { zippedFolder, unzippedFolder }) {
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "pack.zip")));
			zip.putNextEntry(new ZipEntry("inner.txt"));
			zip.write("zebra".getBytes());
			zip.close();
		}
		// File.toURI of an existing folder ends in "/", so the entry id reads
		// folder/pack.zip!/inner.txt.
		assertEquals(Arrays.asList(id(zippedFolder) + "pack.zip!/inner.txt"), crawl(ZIPPED).get(0).getAddedFiles());
		assertEquals(Arrays.asList(), crawl(UNZIPPED).get(0).getAddedFiles()); // the zip itself has no text
	}

	private static String id(File f) {
		// The file URI is the document id both in the index and in the logs.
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
