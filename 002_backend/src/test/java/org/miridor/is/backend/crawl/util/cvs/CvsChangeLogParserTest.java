/*
 * Feeds hand-built cvs log output to CvsChangeLogParser and checks how revisions turn into
 * change-log entries. Revisions of different files that share date, author and comment merge into
 * one entry that lists each file with its revision. Dates are read both in the ISO form with an
 * offset and in the older slash form. file() builds one RCS file block, and parse() copies the
 * parser's result into a list so entries can be taken by position.
 */
package org.miridor.is.backend.crawl.util.cvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.miridor.is.backend.crawl.util.changelog.ChangeLogEntry;
import org.miridor.is.backend.crawl.util.changelog.ChangeLogFile;

public class CvsChangeLogParserTest {

	/**
	 * SEP comes before each revision and END closes one file's block, as cvs log prints them.
	 */
	private static final String SEP = "----------------------------\n", END = "=============================================================================\n";

	/**
	 * Builds one file's log: header lines naming the RCS file and the working file, then SEP
	 * before each given revision text, then END. The head value is fixed and is not checked.
	 */
	private static String file(String name, String... revisions) {
		StringBuilder s = new StringBuilder("\nRCS file: /cvs/zoo/" + name + ",v\nWorking file: " + name
				+ "\nhead: 1.2\nkeyword substitution: kv\ndescription:\n");
		for (String revision : revisions) {
			s.append(SEP).append(revision);
		}
		return s.append(END).toString();
	}

	private static List<ChangeLogEntry> parse(String log) throws Exception {
		return new ArrayList<ChangeLogEntry>(new CvsChangeLogParser().parse(new ByteArrayInputStream(log.getBytes())));
	}

	/**
	 * Renders an entry's files as "name revision;" pairs in the entry's order, e.g. "a.txt
	 * 1.2;b.txt 1.2;" for the merged commit.
	 */
	private static String files(ChangeLogEntry entry) {
		String s = "";
		for (ChangeLogFile f : entry.getFiles()) {
			s += f.getName() + " " + f.getRevision() + ";";
		}
		return s;
	}

	@Test
	public void revisionsOfSeveralFilesWithOneDateAuthorAndCommentAreOneEntry() throws Exception {
		// The same commit text is used for a.txt and b.txt, so their 1.2 revisions share date,
		// author and comment.
		String commit = "date: 2026-12-12 23:32:01 +0100;  author: bob;  state: Exp;  lines: +1 -0;  commitid: 1A;\n"
				+ "okapis\non two lines\n";
		List<ChangeLogEntry> entries = parse(file("a.txt", "revision 1.2\n" + commit,
				"revision 1.1\ndate: 2026-12-12 22:00:00 +0000;  author: alice;  state: Exp;\nbranches:  1.1.1;\nInitial revision\n")
				+ file("b.txt", "revision 1.2\n" + commit));
		// Two entries: the merged commit and a.txt's initial revision.
		assertEquals(2, entries.size());
		ChangeLogEntry bob = entries.get(0);
		assertEquals("bob", bob.getAuthor());
		// A comment of several lines keeps its inner newline but loses the trailing one.
		assertEquals("okapis\non two lines", bob.getComment());
		assertEquals("a.txt 1.2;b.txt 1.2;", files(bob));
		// The +0100 offset is applied: 23:32:01 at +0100 is 22:32:01, so the formatted date and
		// time are in UTC.
		assertEquals("2026-12-12_22:32:01", bob.getDateFormatted() + "_" + bob.getTimeFormatted());
		// The "branches:" line of revision 1.1 does not become part of its comment.
		assertEquals("Initial revision", entries.get(1).getComment());
		assertEquals("a.txt 1.1;", files(entries.get(1)));
	}

	@Test
	public void readsCvs111DatesAsUtcAndGivesNoDateWhenUnreadable() throws Exception {
		// The slash form carries no offset and is expected back unchanged, so it is read as UTC;
		// "yesterday" is not a date the parser can read.
		List<ChangeLogEntry> entries = parse(file("c.txt", "revision 1.3\ndate: 2004/01/02 03:04:05;  author: carol;  state: Exp;\nold\n",
				"revision 1.2\ndate: yesterday;  author: carol;  state: Exp;\nodd\n"));
		assertEquals("2004-01-02_03:04:05", entries.get(0).getDateFormatted() + "_" + entries.get(0).getTimeFormatted());
		// An unreadable date gives an entry with a null date rather than an exception.
		assertNull(entries.get(1).getDate());
	}
}
