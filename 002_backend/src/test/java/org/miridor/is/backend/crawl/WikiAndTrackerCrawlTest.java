package org.miridor.is.backend.crawl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.document.Document;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.miridor.is.api.data.RepositoryLog;
import org.miridor.is.stubs.StandInServer;

/**
 * Jira, Confluence, JSPWiki and book list crawls against the stand-in server on the sample data
 * folder, as AdapterServer runs them.
 */
public class WikiAndTrackerCrawlTest extends CrawlTestSupport {

	/**
	 * The other nine ids are the next ones after JIRA.
	 */
	private static final int JIRA = newId(), CONFLUENCE = JIRA + 1, FILES = JIRA + 2, WIKI = JIRA + 3, BOOKS = JIRA + 4,
			OPS = JIRA + 5, NO_PROJECT = JIRA + 6, WRONG_PASSWORD = JIRA + 7, BUGS = JIRA + 8, WEBSITE_BUGS = JIRA + 9;
	/**
	 * These id prefixes hold no server port, so ids are the same on every run.
	 */
	private static final String JIRA_ID = "http://www.miridor.org/jira/", PAGE_ID = "http://www.miridor.org/confluence/",
			WIKI_ID = "http://wiki-index.example/jspwiki/page/";
	private static String bugId;
	private static File data;
	private static StandInServer server;

	/**
	 * The data folder is copied once per class, so a change made by one test stays for the tests
	 * after it.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		data = tmp.newFolder("standin");
		FileUtils.copyDirectory(new File(WikiAndTrackerCrawlTest.class.getResource("/standin").toURI()), data);
		server = new StandInServer(data, 0);
		String url = "http://127.0.0.1:" + server.getPort(), login = "<user>alice</user><pass>secret</pass>";
		bugId = "http://www.issue-index.example/buzilla/" + url + "/show_bug.cgi?id=";
		writeConfiguration(repo(JIRA, "jira", url, login) + repo(CONFLUENCE, "confluence", url + "/", login)
				+ repo(FILES, "confluencefile", url, login) + repo(WIKI, "jspwiki", url, "")
				+ repo(BOOKS, "fzibook", url + "/books.html", login)
				+ repo(OPS, "jira", url, login + "<param name=\"jira_project\" value=\"OPS\"/>")
				+ repo(NO_PROJECT, "jira", url, login + "<param name=\"jira_project\" value=\"NONE\"/>")
				+ repo(WRONG_PASSWORD, "jira", url, "<user>alice</user><pass>wrong</pass>") + repo(BUGS, "bugzilla", url + "/", login)
				+ repo(WEBSITE_BUGS, "bugzilla", url, "<linkPath>buglist.cgi?product=Website</linkPath>"),
				crawlInfo(JIRA, JIRA) + crawlInfo(CONFLUENCE, CONFLUENCE) + crawlInfo(FILES, FILES) + crawlInfo(WIKI, WIKI)
						+ crawlInfo(BOOKS, BOOKS) + crawlInfo(OPS, OPS) + crawlInfo(NO_PROJECT, NO_PROJECT)
						+ crawlInfo(WRONG_PASSWORD, WRONG_PASSWORD) + crawlInfo(BUGS, BUGS) + crawlInfo(WEBSITE_BUGS, WEBSITE_BUGS));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void jiraIssuesWithCommentsAndTheChangedOneAgain() throws Exception {
		RepositoryLog first = crawl(JIRA).get(0);
		assertEquals(new HashSet<String>(Arrays.asList(JIRA_ID + "DEMO-1-10001", JIRA_ID + "DEMO-2-10002", JIRA_ID + "OPS-1-10003")),
				new HashSet<String>(first.getAddedFiles()));
		Document demo1 = doc(JIRA_ID + "DEMO-1-10001");
		assertEquals("Search misses umlauts", demo1.get("label"));
		assertEquals("twis/jira", demo1.get("mimetype"));
		assertTrue(demo1.get("content").contains("wombat analyzer"));

		// Only DEMO-2 carries this updated value, so it alone is reported updated.
		change("jira.xml", "<updated>2024-03-03 11:00:00.0</updated>", "<updated>2024-05-01 12:00:00.0</updated>");
		RepositoryLog second = crawl(JIRA).get(1);
		assertEquals(Arrays.asList(JIRA_ID + "DEMO-2-10002"), second.getUpdatedFiles());
		assertEquals(2, second.getFileSummary().getNoop());
	}

	@Test
	public void jiraProjectLimitsTheCrawlAndAWrongPasswordCrawlsNothing() throws Exception {
		assertEquals(Arrays.asList(JIRA_ID + "OPS-1-10003"), crawl(OPS).get(0).getAddedFiles());
		// With jira.xml away every call fails, and a failed crawl must remove nothing.
		assertEquals(0, crawlWithout("jira.xml", OPS).getFileSummary().getRemoved());
		assertEquals(0, crawl(NO_PROJECT).get(0).getFileSummary().getAdded());
		assertEquals(0, crawl(WRONG_PASSWORD).get(0).getFileSummary().getAdded());
	}

	@Test
	public void confluencePagesWithCommentsAndTheChangedOneAgain() throws Exception {
		String installation = PAGE_ID + "http://127.0.0.1/display/DOC/Installation";
		assertEquals(2, crawl(CONFLUENCE).get(0).getAddedFiles().size());
		Document page = doc(installation);
		assertEquals("Installation", page.get("label"));
		assertEquals("twis/confluence", page.get("mimetype"));
		assertTrue(page.get("content").contains("pelican installer"));
		assertTrue(page.get("content").contains("Works on Debian too"));

		change("confluence.xml", "<modified>2024-02-05 16:00:00</modified>", "<modified>2024-05-01 16:00:00</modified>");
		assertEquals(Arrays.asList(installation), crawl(CONFLUENCE).get(1).getUpdatedFiles());
	}

	@Test
	public void confluenceAttachmentTextFromThePdfAndOfEqualNamesOnTwoPages() throws Exception {
		String id = PAGE_ID + "attachment/101/setup-guide.pdf";
		assertEquals(Arrays.asList(id), crawl(FILES).get(0).getAddedFiles());
		assertEquals("Setup guide", doc(id).get("label"));
		assertEquals("application/pdf", doc(id).get("mimetype"));
		assertTrue(doc(id).get("content").contains("narwhal plugin"));

		// String.replace changes every occurrence, so both pages 101 and 102 get an attachment of
		// the same name.
		change("confluence.xml", "<contentStatus>current</contentStatus>", "<contentStatus>current</contentStatus>"
				+ "<attachment><fileName>release notes.txt</fileName><title>Notes</title><contentType>text/plain</contentType></attachment>");
		write(data + "/attachments/101/release notes.txt", "Kiwi notes.");
		write(data + "/attachments/102/release notes.txt", "Emu notes.");
		assertEquals(new HashSet<String>(Arrays.asList(PAGE_ID + "attachment/101/release+notes.txt", PAGE_ID
				+ "attachment/102/release+notes.txt")), new HashSet<String>(crawl(FILES).get(1).getAddedFiles()));
		assertTrue(doc(PAGE_ID + "attachment/102/release+notes.txt").get("content").contains("Emu notes"));
	}

	@Test
	public void jspWikiPagesAPageNameWithASpaceAndFailedCalls() throws Exception {
		assertEquals(3, crawl(WIKI).get(0).getAddedFiles().size());
		Document team = doc(WIKI_ID + "Team");
		assertEquals("twis/jspwiki", team.get("mimetype"));
		assertTrue(team.get("content").contains("mascot is the axolotl"));

		// Team takes a name with a space; the page info of Holidays fails, so Holidays stays as it was
		change("jspwiki.xml", "<name>Team</name>", "<name>Team Calendar</name>");
		// Holidays' lastModified becomes unparsable, so its page info fails and the page is
		// neither updated nor removed.
		change("jspwiki.xml", "<lastModified>2024-01-12 12:00:00</lastModified>", "<lastModified>soon</lastModified>");
		RepositoryLog second = crawl(WIKI).get(1);
		assertEquals(Arrays.asList(WIKI_ID + "Team+Calendar"), second.getAddedFiles());
		assertEquals(Arrays.asList(WIKI_ID + "Team"), second.getRemovedFiles());
		assertTrue(doc(WIKI_ID + "Team+Calendar").get("uri").endsWith("/Wiki.jsp?page=Team+Calendar"));
		assertEquals(0, crawlWithout("jspwiki.xml", WIKI).getFileSummary().getRemoved());
	}

	@Test
	public void bookListUpToTheLastBook() throws Exception {
		assertEquals(3, crawl(BOOKS).get(0).getAddedFiles().size());
		Document last = doc("http://intranet.example/cgi-bin/library/buch_suche.pl?Buch_Inventar=B-0003");
		assertEquals("Modern Information Retrieval", last.get("label"));
		assertEquals("twis/book", last.get("mimetype"));
		assertTrue(last.get("content").contains("Baeza-Yates"));
	}

	@Test
	public void bugzillaBugsAndTheChangedAndAddedOnesAgain() throws Exception {
		assertEquals(new HashSet<String>(Arrays.asList(bugId + 1, bugId + 2, bugId + 3)),
				new HashSet<String>(crawl(BUGS).get(0).getAddedFiles()));
		Document bug = doc(bugId + 1);
		assertEquals("Crash on empty query", bug.get("label"));
		assertEquals("twis/bugzilla", bug.get("mimetype"));
		assertTrue(bug.get("content"), bug.get("content").startsWith("An empty query makes the platypus parser crash."));
		assertTrue(bug.get("content"), bug.get("content").endsWith(" crash alice@example.org bob@example.org P1 Search 1 NEW"));

		change("bugzilla.xml", "<delta_ts>2024-05-03 11:00:00 +0000</delta_ts>", "<delta_ts>2024-06-01 08:00:00 +0000</delta_ts>");
		// Bug 4 is complete. Bug 5 lacks creation_ts and must not be added until a later crawl
		// finds one.
		change("bugzilla.xml", "</bugzilla>", "<bug><bug_id>4</bug_id><creation_ts>2024-06-02 09:00</creation_ts>"
				+ "<delta_ts>2024-06-02 09:00:00</delta_ts><short_desc>Slow search</short_desc><product>Search</product></bug>"
				+ "<bug><bug_id>5</bug_id><delta_ts>2024-06-03 09:00:00</delta_ts><product>Search</product></bug></bugzilla>");
		RepositoryLog second = crawl(BUGS).get(1);
		assertEquals(Arrays.asList(bugId + 2), second.getUpdatedFiles());
		assertEquals(Arrays.asList(bugId + 4), second.getAddedFiles());
		// The changed field is delta_ts in UTC, to the millisecond.
		assertEquals("20240601080000000", doc(bugId + 2).get("changed"));
		// bug 5 lacked its creation date; the next crawl reads it again
		change("bugzilla.xml", "<bug_id>5</bug_id>", "<bug_id>5</bug_id><creation_ts>2024-06-03 09:00</creation_ts>");
		assertEquals(Arrays.asList(bugId + 5), crawl(BUGS).get(2).getAddedFiles());
	}

	@Test
	public void bugzillaLinkPathQueryCrawlsOneProductAndAFailedQueryRemovesNothing() throws Exception {
		// The linkPath query selects product Website, which only bug 3 has.
		assertEquals(Arrays.asList(bugId + 3), crawl(WEBSITE_BUGS).get(0).getAddedFiles());
		assertEquals(0, crawlWithout("bugzilla.xml", WEBSITE_BUGS).getFileSummary().getRemoved());
	}

	/** Crawls again while the data file is away, so that every call reading it fails; the log of that crawl. */
	private static RepositoryLog crawlWithout(String file, int id) throws Exception {
		File f = new File(data, file), away = new File(data, file + ".away");
		assertTrue(f.renameTo(away));
		try {
			List<RepositoryLog> logs = crawl(id);
			return logs.get(logs.size() - 1);
		} finally {
			// The file is renamed back even when the crawl fails, so later tests still read it.
			assertTrue(away.renameTo(f));
		}
	}

	private static void change(String file, String from, String to) throws Exception {
		File f = new File(data, file);
		String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		// A from text that is not there fails here rather than leaving the file silently
		// unchanged.
		assertTrue(text.contains(from));
		write(f.getPath(), text.replace(from, to));
	}
}
