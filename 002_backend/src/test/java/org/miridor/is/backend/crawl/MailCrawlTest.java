/*
 * Runs crawls of mail repositories and checks what the index holds afterwards. An IMAP server,
 * started once for the class, holds two users' mailboxes, which the tests fill through JavaMail
 * before crawling; the mbox test writes two mbox files itself. One configuration describes all
 * four repositories and is written at class start from the server's port and the files' paths; the
 * IMAP test rewrites it to swap a password and then puts it back. Expected document ids are
 * rebuilt the way the crawler forms them: from a folder's UID validity and a message's UID, or
 * from a file URI and an encoded Message-ID.
 */
package org.miridor.is.backend.crawl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.lucene.document.Document;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.miridor.is.api.data.RepositoryLog;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * IMAP crawls against GreenMail on a free port of 127.0.0.1 and mbox crawls, as AdapterServer runs
 * them, on repositories and crawls of ids of their own.
 */
public class MailCrawlTest extends CrawlTestSupport {

	/**
	 * One newId and the three ids after it. MBOX2 gets no crawl of its own; it is crawled together
	 * with MBOX, because the last crawlInfo lists both.
	 */
	private static final int IMAP = newId(), BASE = IMAP + 1, MBOX = IMAP + 2, MBOX2 = IMAP + 3;
	/**
	 * Fixed sent date given to every IMAP test message, so the crawled "changed" field can be
	 * compared with a constant.
	 */
	private static final Date SENT = new Date(1700000000000L);
	private static GreenMail greenMail;
	private static String host, mbox, mbox2;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 with dynamicPort lets the server take a free port when it starts, so the port can
		// only be read after start.
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "imap").dynamicPort());
		greenMail.start();
		// The second argument is each user's login; store() logs in with it, and the IMAP
		// repositories name the same logins.
		greenMail.setUser("alice@localhost", "alice", "secret");
		greenMail.setUser("bob@localhost", "bob", "secret");
		host = "127.0.0.1:" + greenMail.getImap().getPort();
		// Both mbox files start empty; the mbox test writes their content before it crawls.
		mbox = tmp.newFile("one.mbox").getPath();
		mbox2 = tmp.newFile("two.mbox").getPath();
		// Written last, because the repository entries embed the server's host and port and the
		// mbox paths.
		writeImapRepository("secret");
	}

	private static void writeImapRepository(String pass) throws Exception {
		// The whole configuration is rewritten on every call, so changing only the IMAP
		// repository's password still lists all four repositories. BASE's linkPath names the one
		// folder, with its subfolders, that its crawl covers.
		writeConfiguration(repo(IMAP, "imap", host, "<user>alice</user><pass>" + pass + "</pass>")
				+ repo(BASE, "imap", host, "<user>bob</user><pass>secret</pass><linkPath>Work</linkPath>")
				+ repo(MBOX, "mbox", mbox, "<linkPath>https://lists.example.org/one/</linkPath>")
				+ repo(MBOX2, "mbox", mbox2, "<linkPath>https://lists.example.org/two/</linkPath>"),
				crawlInfo(IMAP, IMAP) + crawlInfo(BASE, BASE) + crawlInfo(MBOX, MBOX, MBOX2));
	}

	@AfterClass
	public static void stopServer() {
		greenMail.stop();
	}

	@Test
	public void imapCrawlReportsRemovedAndAddedAndAWrongPasswordKeepsTheIndex() throws Exception {
		Store store = store("alice");
		append(store, "INBOX", text("Lunch", "sandwich at noon"), text("Report", "quarterly numbers"));
		store.getFolder("Work").create(Folder.HOLDS_MESSAGES);
		append(store, "Work", text("Plan", "the okapi project plan"));
		RepositoryLog first = crawl(IMAP).get(0);
		assertEquals(3, first.getAddedFiles().size());
		String plan = imapId("alice", store.getFolder("Work"), 1);
		Document doc = doc(plan);
		assertEquals("Plan", doc.get("label"));
		assertTrue(doc.get("content").contains("okapi"));
		assertEquals("message/rfc822", doc.get("mimetype"));
		assertEquals("20231114221320000", doc.get("changed"));
		assertTrue(doc.get("created").startsWith("20"));

		// Setting DELETED and then closing with expunge removes the first INBOX message, which had
		// UID 1.
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_WRITE);
		inbox.getMessage(1).setFlag(Flags.Flag.DELETED, true);
		inbox.close(true);
		// The new message gets UID 3, since INBOX already used UIDs 1 and 2 and IMAP does not
		// reuse UIDs.
		append(store, "INBOX", text("Dinner", "pasta at eight"));
		RepositoryLog second = crawl(IMAP).get(1);
		String lunch = imapId("alice", inbox, 1);
		assertEquals(Arrays.asList(lunch), second.getRemovedFiles());
		assertEquals(Arrays.asList(imapId("alice", inbox, 3)), second.getAddedFiles());
		// The two untouched messages, the second one in INBOX and the one in Work, are counted as
		// no-ops.
		assertEquals(2, second.getFileSummary().getNoop());
		assertNull(doc(lunch));

		// With a failing login, the third crawl must neither add the new message nor report the
		// messages it cannot reach as removed.
		writeImapRepository("wrong");
		append(store, "INBOX", text("Breakfast", "coffee"));
		RepositoryLog third = crawl(IMAP).get(2);
		assertTrue(third.getAddedFiles().isEmpty() && third.getRemovedFiles().isEmpty());
		assertNotNull(doc(plan));
		// The right password is restored, so the configuration again matches what startServer
		// wrote.
		writeImapRepository("secret");
		store.close();
	}

	@Test
	public void imapBaseFolderWithSubfoldersAndTheTextOfAlternativeAndHtmlMails() throws Exception {
		Store store = store("bob");
		Folder work = store.getFolder("Work"), old = work.getFolder("Old");
		// HOLDS_FOLDERS is needed so that Work can hold the subfolder Old, which is created next.
		work.create(Folder.HOLDS_MESSAGES | Folder.HOLDS_FOLDERS);
		old.create(Folder.HOLDS_MESSAGES);
		// INBOX lies outside BASE's linkPath, so this message must not be indexed.
		append(store, "INBOX", text("Private", "not crawled"));
		// The empty text body is replaced by the multipart set below; only its plain part should
		// become content.
		MimeMessage alternative = text("Both", "");
		MimeMultipart parts = new MimeMultipart("alternative");
		parts.addBodyPart(part("plain walrus", "text/plain"));
		parts.addBodyPart(part("<p>html walrus</p>", "text/html"));
		alternative.setContent(parts);
		append(store, "Work", alternative);
		MimeMessage html = text("Html", "");
		// The markup is expected to be stripped, leaving only the visible words as content.
		html.setContent("<html><body><p>The <b>narwhal</b> page</p></body></html>", "text/html");
		append(store, old.getFullName(), html);
		RepositoryLog log = crawl(BASE).get(0);
		assertEquals(new HashSet<String>(Arrays.asList(imapId("bob", work, 1), imapId("bob", old, 1))),
				new HashSet<String>(log.getAddedFiles()));
		assertEquals("plain walrus", doc(imapId("bob", work, 1)).get("content").trim());
		assertEquals("The narwhal page", doc(imapId("bob", old, 1)).get("content").trim());
		store.close();
	}

	@Test
	public void mboxCrawlIndexesEachMessageWithTheLinkPathOfItsRepository() throws Exception {
		// The first mail's body has a line escaped as ">From", which should come back unescaped.
		// The third mail has no Message-ID and is expected to be skipped.
		write(mbox, "From alice@example.org Tue Nov 14 22:13:20 2023\n" + mail("<one@example.org>", "First", "okapi\n>From here\n")
				+ "From bob@example.org Tue Nov 14 22:13:20 2023\n" + mail("<two@example.org>", "Second", "zebra\n")
				+ "From carol@example.org Tue Nov 14 22:13:20 2023\n" + mail(null, "No id", "skipped\n")
				+ "From dave@example.org Tue Nov 14 22:13:20 2023\n" + mail("<three@example.org>", "Third", "lemur\n"));
		write(mbox2, "From erin@example.org Tue Nov 14 22:13:20 2023\n" + mail("<four@example.org>", "Fourth", "tapir\n"));
		RepositoryLog first = crawl(MBOX).get(0);
		// An id is the file URI, then a fragment holding the percent-encoded Message-ID, so <
		// becomes %3C, @ becomes %40 and > becomes %3E.
		String prefix = new java.io.File(mbox).toURI() + "#%3C";
		assertEquals(new HashSet<String>(Arrays.asList(prefix + "one%40example.org%3E", prefix + "two%40example.org%3E",
				prefix + "three%40example.org%3E")), new HashSet<String>(first.getAddedFiles()));
		Document doc = doc(prefix + "one%40example.org%3E");
		assertEquals("First", doc.get("label"));
		// The lines of the body come back joined by CRLF.
		assertEquals("okapi\r\nFrom here", doc.get("content").trim());
		// created comes from the Date header, written as digits from the year down to the
		// millisecond.
		assertEquals("20231114221320000", doc.get("created"));
		// uri is the repository's linkPath followed by the Message-ID without its brackets, with @
		// still encoded. The second file's message takes the second repository's linkPath.
		assertEquals("https://lists.example.org/one/one%40example.org", doc.get("uri"));
		String four = new java.io.File(mbox2).toURI() + "#%3Cfour%40example.org%3E";
		assertEquals("https://lists.example.org/two/four%40example.org", doc(four).get("uri"));

		// A crawl over unchanged files adds and removes nothing.
		RepositoryLog second = crawl(MBOX).get(1);
		assertTrue(second.getAddedFiles().isEmpty() && second.getRemovedFiles().isEmpty());
		assertEquals(3, second.getFileSummary().getNoop());
	}

	private static String mail(String messageId, String subject, String body) {
		// A null messageId leaves out the header line. The empty line after Date separates the
		// headers from the body.
		return (messageId == null ? "" : "Message-ID: " + messageId + "\n") + "Subject: " + subject
				+ "\nDate: Tue, 14 Nov 2023 22:13:20 +0000\n\n" + body + "\n";
	}

	private static Store store(String user) throws Exception {
		// A fresh session with empty properties; connect is given the host and port instead.
		Store store = Session.getInstance(new Properties()).getStore("imap");
		store.connect("127.0.0.1", greenMail.getImap().getPort(), user, "secret");
		return store;
	}

	private static MimeMessage text(String subject, String body) throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setSubject(subject);
		message.setText(body);
		message.setSentDate(SENT);
		return message;
	}

	private static MimeBodyPart part(String text, String type) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.setContent(text, type);
		return part;
	}

	private static void append(Store store, String folder, Message... messages) throws Exception {
		for (Message message : messages) {
			// saveChanges makes JavaMail fill in the generated headers, such as Message-ID and
			// content type, before the messages are appended.
			message.saveChanges();
		}
		store.getFolder(folder).appendMessages(messages);
	}

	/** The id the crawler gives the message of the uid in the folder. */
	private static String imapId(String user, Folder folder, long uid) throws Exception {
		return "imap://" + user + "@" + host + "/" + folder.getFullName() + ";UIDVALIDITY="
				+ ((UIDFolder) folder).getUIDValidity() + "/;UID=" + uid;
	}
}
