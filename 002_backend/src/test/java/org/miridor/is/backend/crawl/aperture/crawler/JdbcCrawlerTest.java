/*
 * Fills a MariaDB test database with small ticket, task and address tables, then crawls three
 * database repositories of it. Two connect over the MySQL JDBC URL, and one goes through an ODBC
 * data source named in an odbc.ini that the test writes. Each test checks the documents' ids,
 * labels, content and links. It counts the server's connections before and after a crawl to find
 * connections left open, and it checks that a crawl failing on a wrong password or a renamed table
 * removes nothing. Row ids start at the OTRS id, so they differ from run to run.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.apache.lucene.document.Document;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.miridor.is.api.data.RepositoryLog;
import org.miridor.is.backend.crawl.CrawlTestSupport;

/**
 * OTRS, XPlanner and Cobra crawls as AdapterServer runs them, on tables of their own in a MariaDB on
 * 127.0.0.1 whose port the environment variable MARIADB_PORT gives (.ci/run starts one); skipped without it.
 */
public class JdbcCrawlerTest extends CrawlTestSupport {

	/** Repository ids, and the first row id of each table, so no earlier run holds the same document ids. */
	private static final int OTRS = newId(), XPLANNER = OTRS + 1, COBRA = OTRS + 2;
	/**
	 * Prefix of a ticket's document id; the ticket id follows it.
	 */
	private static final String TICKET = "http://www.crawler.example/otrs/ticket/";
	private static String url;
	private static Connection db;

	@BeforeClass
	public static void fillTables() throws Exception {
		String port = System.getenv("MARIADB_PORT");
		// A missing port skips the whole class from here, before any connection is made.
		Assume.assumeNotNull(port);
		url = "jdbc:mysql://127.0.0.1:" + port + "/";
		db = DriverManager.getConnection(url, "root", "");
		// Dropped first so that tables left over from an aborted run cannot break the creates.
		sql("DROP DATABASE IF EXISTS miridor_test");
		sql("CREATE DATABASE miridor_test");
		// Later statements on this connection can then use unqualified table names in the test
		// database.
		sql("USE miridor_test");
		sql("CREATE TABLE ticket_priority (id INT, name VARCHAR(50))");
		sql("CREATE TABLE system_user (id INT, first_name VARCHAR(50), last_name VARCHAR(50))");
		sql("CREATE TABLE ticket (id INT, title VARCHAR(50), ticket_priority_id INT, user_id INT, create_time DATETIME, change_time DATETIME)");
		sql("CREATE TABLE article (ticket_id INT, a_subject VARCHAR(50), a_body TEXT)");
		sql("INSERT INTO ticket_priority VALUES (?, ?), (?, ?)", 3, "3 normal", 5, "5 very high");
		sql("INSERT INTO system_user VALUES (?, ?, ?)", 1, "Alice", "Archer");
		for (int i = 1; i <= 3; i++) {
			// Ticket i has id OTRS+i and belongs to user 1; its priority is 5 for ticket 2 and 3
			// for the others.
			sql("INSERT INTO ticket VALUES (?, ?, ?, 1, ?, ?)", OTRS + i, "Ticket " + i, i == 2 ? 5 : 3, "2024-01-0" + i, "2024-01-0" + i + " 10:00");
			sql("INSERT INTO article VALUES (?, ?, ?)", OTRS + i, "Subject " + i + " ", i == 2 ? "the tunnel drops, kangaroo logs" : "body");
		}
		// A second article for ticket 1, so that its content joins both articles.
		sql("INSERT INTO article VALUES (?, ?, ?)", OTRS + 1, "Reply ", "wombat");
		sql("CREATE TABLE person (id INT, name VARCHAR(50))");
		sql("CREATE TABLE story (id INT, name VARCHAR(50))");
		sql("CREATE TABLE task (id INT, name VARCHAR(50), last_update DATETIME, created_date DATETIME, description TEXT, acceptor_id INT, story_id INT)");
		sql("INSERT INTO person VALUES (1, ?)", "Carol Cook");
		sql("INSERT INTO story VALUES (1, ?), (2, ?)", "Checkout flow", "Search page");
		// Tasks OTRS+1 and OTRS+2 belong to stories 1 and 2 and to person 1.
		sql("INSERT INTO task VALUES (?, ?, '2024-02-01', '2024-01-30', ?, 1, 1), (?, ?, '2024-02-02', '2024-01-31', ?, 1, 2)",
				OTRS + 1, "Payment form", "platypus validation", OTRS + 2, "Index tuning", "echidna ranking");
		StringBuilder columns = new StringBuilder();
		// Each name becomes a VARCHAR column; the insert below fills only some of them.
		for (String c : "createdby company1 company2 company3 company4 department0 street0 postbox0 country0 zip0 city0 title0 firstname0 lastname0 position0 phone0 fax0 text2 state0 internet0".split(" ")) {
			columns.append(", ").append(c).append(" VARCHAR(50)");
		}
		sql("CREATE TABLE addresses (id INT, datecreate DATETIME, datemodified DATETIME" + columns + ")");
		sql("CREATE TABLE contacts (id INT, superid INT, notes0 TEXT, art VARCHAR(50))");
		sql("INSERT INTO addresses (id, datecreate, datemodified, company1, city0, firstname0, lastname0) VALUES (?, '2024-03-01', '2024-03-02', ?, ?, ?, ?), (?, '2024-03-03', '2024-03-04', ?, ?, ?, ?)",
				OTRS + 1, "Acme", "Karlsruhe", "Erin", "Eagle", OTRS + 2, "Globex", "Berlin", "Frank", "Fox");
		// Contacts 1 and 3 belong to address OTRS+1 and contact 2 to address OTRS+2, which gives
		// three documents, one per contact.
		sql("INSERT INTO contacts VALUES (1, ?, ?, ?), (2, ?, ?, ?), (3, ?, ?, ?)", OTRS + 1, "met at the koala fair", "Customer", OTRS + 2,
				"asked for a quote", "Lead", OTRS + 1, "ordered a quokka", "Call");

		// The section name matches the COBRA repository's data source, and the property points to
		// the file.
		System.setProperty("odbc.ini", write(tmp.getRoot() + "/odbc.ini", "[Miridor Test]\nSERVER=127.0.0.1\nPORT=" + port + "\nDATABASE=miridor_test\n").getPath());
		configure("");
	}

	/**
	 * Only the OTRS password varies; the other two repositories stay as first written.
	 */
	private static void configure(String otrsPass) throws Exception {
		writeConfiguration(repo(OTRS, "otrs", url + "miridor_test", "<user>root</user><pass>" + otrsPass + "</pass><linkPath>http://otrs.example/</linkPath>")
				+ repo(XPLANNER, "xplanner", url + "miridor_test", "<user>root</user><linkPath>http://xplanner.example/xplanner</linkPath>")
				+ repo(COBRA, "cobra", "jdbc:odbc:Miridor Test", "<user>root</user>"),
				crawlInfo(OTRS, OTRS) + crawlInfo(XPLANNER, XPLANNER) + crawlInfo(COBRA, COBRA));
	}

	@AfterClass
	public static void close() throws Exception {
		// db stays null when the assumption skipped the class, and then nothing is dropped.
		if (db != null) {
			sql("DROP DATABASE miridor_test");
			db.close();
		}
	}

	@Test
	public void otrsTicketsAreIndexedAChangedOneUpdatedAndAWrongPasswordOrTableRemovesNothing() throws Exception {
		// The count includes this test's own connection, which stays open across the crawl.
		int connections = connections();
		RepositoryLog first = crawl(OTRS).get(0);
		assertConnections(connections);
		// Compared as a list, so the tickets are expected in id order.
		assertEquals(Arrays.asList(TICKET + (OTRS + 1), TICKET + (OTRS + 2), TICKET + (OTRS + 3)), first.getAddedFiles());
		assertEquals("Subject 1 body Reply wombat Alice Archer 3 normal", doc(TICKET + (OTRS + 1)).get("content"));
		Document doc = doc(TICKET + (OTRS + 2));
		assertEquals("Ticket 2", doc.get("label"));
		assertTrue(doc.get("content"), doc.get("content").contains("kangaroo logs Alice Archer 5 very high"));
		// The link is built from the repository's linkPath and the ticket id, not from the
		// document id.
		assertEquals("http://otrs.example/otrs/index.pl?Action=AgentTicketZoom&TicketID=" + (OTRS + 2), doc.get("uri"));

		// Only the change time moves; that alone should make the ticket an update, while the other
		// two are no-ops.
		sql("UPDATE ticket SET change_time = '2024-05-01 12:00' WHERE id = ?", OTRS + 2);
		RepositoryLog second = crawl(OTRS).get(1);
		assertEquals(Arrays.asList(TICKET + (OTRS + 2)), second.getUpdatedFiles());
		assertEquals(2, second.getFileSummary().getNoop());

		configure("wrong");
		RepositoryLog third = crawl(OTRS).get(2);
		// A failed login gives neither removals nor no-ops.
		assertEquals(0, third.getRemovedFiles().size() + third.getFileSummary().getNoop());

		configure("");
		sql("RENAME TABLE system_user TO system_user_old");
		RepositoryLog fourth = crawl(OTRS).get(3);
		// Renamed back before asserting, so a failed assertion does not leave the table missing
		// for other tests.
		sql("RENAME TABLE system_user_old TO system_user");
		assertEquals(0, fourth.getRemovedFiles().size());
	}

	@Test
	public void xplannerTasksAreIndexedWithStoryAndPersonAndAMissingTableRemovesNothing() throws Exception {
		int connections = connections();
		assertEquals(2, crawl(XPLANNER).get(0).getAddedFiles().size());
		assertConnections(connections);
		// The document id uses its own fixed prefix, while uri is built from the linkPath.
		Document doc = doc("http://www.tasks.example/xplanner/task/" + (OTRS + 2));
		assertEquals("Index tuning", doc.get("label"));
		// The description, then the story name, then the accepting person.
		assertEquals("echidna ranking Search page Carol Cook", doc.get("content"));
		assertEquals("http://xplanner.example/xplanner/do/view/task?oid=" + (OTRS + 2), doc.get("uri"));

		sql("RENAME TABLE story TO story_old");
		RepositoryLog second = crawl(XPLANNER).get(1);
		sql("RENAME TABLE story_old TO story");
		assertEquals(0, second.getRemovedFiles().size());
	}

	@Test
	public void cobraAddressesAreIndexedThroughTheOdbcDataSourceOncePerContact() throws Exception {
		int connections = connections();
		assertEquals(3, crawl(COBRA).get(0).getAddedFiles().size());
		assertConnections(connections);
		String address = "http://www.project.example/corba/address/" + (OTRS + 1) + "/contact/";
		Document doc = doc(address + 1);
		// Label and content are compared with their exact spacing.
		assertEquals(" Erin Eagle", doc.get("label"));
		assertEquals(" met at the koala fair Customer Acme  Karlsruhe", doc.get("content"));
		assertEquals(" ordered a quokka Call Acme  Karlsruhe", doc(address + 3).get("content"));
	}

	/** The connections the database server holds open. */
	private static int connections() throws Exception {
		// Counts every connection on the server, this test's own included.
		ResultSet count = db.createStatement().executeQuery("SELECT COUNT(*) FROM information_schema.PROCESSLIST");
		count.next();
		return count.getInt(1);
	}

	/** Waits up to 5 s for the server to hold the given number of connections open. */
	private static void assertConnections(int expected) throws Exception {
		// At most 50 checks, 100 ms apart, ending early once the count matches.
		for (int i = 0; i < 50 && connections() != expected; i++) {
			Thread.sleep(100);
		}
		assertEquals("connections left open", expected, connections());
	}

	private static void sql(String sql, Object... values) throws Exception {
		PreparedStatement statement = db.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			// JDBC parameters are numbered from 1, so value i goes to position i+1.
			statement.setObject(i + 1, values[i]);
		}
		statement.execute();
		statement.close();
	}
}
