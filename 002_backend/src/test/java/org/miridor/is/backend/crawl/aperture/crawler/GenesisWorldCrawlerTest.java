/*
 * Writes the tables a crawl of this source type reads, as tab-separated files, into a folder named
 * by a system property. It then crawls two repositories that differ only in their password. The
 * crawl is expected to index one project tree with its sprints and tasks, taking each task's
 * requirement keyword from a linked table. Rewriting the task table between crawls checks updated
 * and added tasks, and a count of open j-Interop sessions checks that a crawl leaves none open.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.jinterop.dcom.core.JISession;
import org.junit.Test;
import org.miridor.is.api.data.RepositoryLog;
import org.miridor.is.backend.crawl.CrawlTestSupport;

/**
 * GenesisWorld crawls against the stand-in of the CRM's server, whose data folder the test writes.
 */
public class GenesisWorldCrawlerTest extends CrawlTestSupport {

	private static final int GW = newId(), WRONG_PASSWORD = GW + 1;
	/**
	 * The leading columns shared by the project and task tables; row() fills them.
	 */
	private static final String HEAD = "GGUID|InsertTimestamp|UpdateTimestamp|Keyword|";
	private static File data;

	@BeforeClass
	public static void writeRepositories() throws Exception {
		data = tmp.newFolder("genesisworld");
		// Set before the crawls so the server side reads its tables from this folder.
		System.setProperty("genesisworld.data", data.getPath());
		table("User", "Login|Password", "crawler|secret");
		// Of the projects only project 1's tree is expected: 2 under 1, and sprint 4 under 2.
		// Backlog 3, project 9 and sprint 5 under 9 are not expected.
		table("Project", HEAD + "ProjectOwner|ProjectDeputy|Category",
				row(1, "Webshop|Anna|Ben|Scrum-Hauptprojekt"), row(9, "Messe|Anna|Ben|Vertrieb"));
		table("ProjectOwnerHistoryProject", HEAD + "ProjectOwner|ProjectDeputy|Category|PROJECT.GGUID",
				row(2, "Relaunch|Anna|Ben|Scrum-Projekt|" + guid(1)), row(3, "Backlog|Anna||Scrum-Backlog|" + guid(2)),
				row(4, "Sprint 1|Anna|Ben|Scrum-Sprint|" + guid(2)), row(5, "Sprint 2|Anna|Ben|Scrum-Sprint|" + guid(9)));
		// Task 11 hangs under 3, tasks 12 and 13 under 4, and task 14 under 5; all but 14 are
		// expected.
		writeTasks(row(11, "Warenkorb|Carl|Rabatt mit Gutschein|" + guid(3)), row(12, "Suche|Dora|Facetten|" + guid(4)),
				row(13, "Kasse|Carl|PayPal anbinden|" + guid(4)), row(14, "Katalog|Dora|Import|" + guid(5)));
		table("AnforderungenOwnerHistoryTodo", "GGUID|Keyword|TODO.GGUID", guid(21) + "|Einkaufen|" + guid(11),
				guid(22) + "|Finden|" + guid(12), guid(23) + "|Bezahlen|" + guid(13), guid(24) + "|Stöbern|" + guid(15));
		writeConfiguration(repo(GW, "genesisworld", "gw.localhost", "<user>crawler</user><pass>secret</pass>")
				+ repo(WRONG_PASSWORD, "genesisworld", "gw.localhost", "<user>crawler</user><pass>wrong</pass>"),
				crawlInfo(GW, GW) + crawlInfo(WRONG_PASSWORD, WRONG_PASSWORD));
	}

	@Test
	public void crawlIndexesProjectsSprintsAndTasksAndRecrawlReportsChangesAndEndsEverySession() throws Exception {
		// Open sessions are counted before and after the crawl, so a crawl that leaves one open
		// fails.
		int sessions = JISession.getOpenSessions();
		RepositoryLog first = crawl(GW).get(0);
		assertEquals(sessions, JISession.getOpenSessions());
		assertEquals(new HashSet<String>(Arrays.asList(id(1), id(2), id(4), id(11), id(12), id(13))),
				new HashSet<String>(first.getAddedFiles()));
		assertTrue(first.getErrorFiles().isEmpty());
		assertEquals("Warenkorb", doc(id(11)).get("label"));
		assertTrue(doc(id(11)).get("content").contains("Gutschein Einkaufen Carl"));

		// Task 12 gets new notes and a later update timestamp, so it should be reported as
		// updated; task 15 is new.
		writeTasks(row(11, "Warenkorb|Carl|Rabatt mit Gutschein|" + guid(3)),
				row(12, "Suche|Dora|Facetten und Filter|" + guid(4)).replace("2024-02-03", "2024-02-04"),
				row(13, "Kasse|Carl|PayPal anbinden|" + guid(4)), row(15, "Stöbern|Dora|Empfehlungen|" + guid(4)));
		RepositoryLog second = crawl(GW).get(1);
		assertEquals(Arrays.asList(id(12)), second.getUpdatedFiles());
		assertEquals(Arrays.asList(id(15)), second.getAddedFiles());
		assertTrue(doc(id(12)).get("content").contains("Filter"));
	}

	@Test
	public void wrongPasswordIndexesNothing() throws Exception {
		RepositoryLog log = crawl(WRONG_PASSWORD).get(0);
		// Neither documents nor error entries are expected.
		assertEquals(0, log.getAddedFiles().size() + log.getErrorFiles().size());
	}

	private static void writeTasks(String... rows) throws Exception {
		table("TodoOwnerHistoryProject", HEAD + "Bearbeiter|Notes|PROJECT.GGUID", rows);
	}

	private static String row(int n, String rest) {
		// Every row gets the same insert and update timestamps unless the caller replaces them.
		return guid(n) + "|2024-02-01 09:00:00|2024-02-03 17:30:00|" + rest;
	}

	private static String guid(int n) {
		// 32 zero-padded upper-case hex digits after 0x; for example, guid(11) gives 0x followed
		// by thirty zeros and 0B.
		return String.format("0x%032X", n);
	}

	private static String id(int n) {
		return "http://gw.localhost/genesisworld/gwweb.dll/bcproject/bcproject/form?command=edit&guid=" + guid(n);
	}

	private static void table(String name, String head, String... rows) throws Exception {
		// Pipes in head and rows become tabs, so the values must not contain a pipe.
		write(data + "/" + name + ".tsv", (head + "\n" + String.join("\n", rows) + "\n").replace('|', '\t'));
	}
}
