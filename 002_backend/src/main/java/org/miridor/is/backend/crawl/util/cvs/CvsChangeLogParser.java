package org.miridor.is.backend.crawl.util.cvs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.miridor.is.backend.crawl.util.changelog.ChangeLog;
import org.miridor.is.backend.crawl.util.changelog.ChangeLogEntry;
import org.miridor.is.backend.crawl.util.changelog.ChangeLogFile;
import org.miridor.is.backend.crawl.util.changelog.ChangeLogParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the output of <code>cvs log</code>: the revisions of all files, grouped into one
 * {@link ChangeLogEntry} per date, author and comment, each with its files and their revisions.
 * Dates are read in the form of cvs 1.12 (<code>2026-12-12 22:32:01 +0000</code>), of cvs 1.11
 * (<code>2026/12/12 22:32:01</code>, in UTC) or in the form set by {@link #setDateFormatInFile(String)}.
 * A revision whose date can't be read gives an entry without a date.
 */
public class CvsChangeLogParser implements ChangeLogParser {

	private static final Logger logger = LoggerFactory.getLogger(CvsChangeLogParser.class);

	private static final String FILE_START = "Working file: ";

	private static final String REVISION_START = "revision ";

	private static final String REVISION_SEPARATOR = "----------------------------";

	private static final String FILE_SEPARATOR = "=============================================================================";

	/**
	 * Null means the form is detected on each date line.
	 */
	private String dateFormatInFile;

	public void init(ChangeLog sourceChangeLog) {
	}

	public void cleanup() {
	}

	public void setDateFormatInFile(String format) {
		this.dateFormatInFile = format;
	}

	public Collection<ChangeLogEntry> parse(InputStream changeLogStream) throws IOException {
		// A LinkedHashMap keeps entries in the order their first revision appears.
		Map<String, ChangeLogEntry> entries = new LinkedHashMap<String, ChangeLogEntry>();
		// No charset is given, so the platform default decodes the log.
		BufferedReader reader = new BufferedReader(new InputStreamReader(changeLogStream));
		String file = null;
		String revision = null;
		Date date = null;
		String author = null;
		// null outside a revision's comment
		StringBuilder comment = null;
		String line;
		while ((line = reader.readLine()) != null) {
			// Either separator ends the pending revision's comment. A comment not followed by any
			// separator before end of input is never added.
			if (line.equals(REVISION_SEPARATOR) || line.equals(FILE_SEPARATOR)) {
				if (comment != null) {
					add(entries, date, author, comment.toString(), new ChangeLogFile(file, revision));
				}
				// a revision follows the one separator only
				revision = line.equals(REVISION_SEPARATOR) ? "" : null;
				comment = null;
			} else if (comment != null) {
				// Skips a "branches:" line only when it comes first. Later comment lines starting
				// that way are kept.
				if (comment.length() > 0 || !line.startsWith("branches:")) {
					comment.append(comment.length() > 0 ? "\n" : "").append(line);
				}
			} else if (line.startsWith(FILE_START)) {
				file = line.substring(FILE_START.length());
			} else if ("".equals(revision) && line.startsWith(REVISION_START)) {
				revision = line.substring(REVISION_START.length()).trim().split("\\s")[0];
			} else if (revision != null && revision.length() > 0 && line.startsWith("date: ")) {
				date = parseDate(field(line, "date: "));
				author = field(line, "author: ");
				// An empty builder, not null, marks that the comment lines follow.
				comment = new StringBuilder();
			}
		}
		return entries.values();
	}

	private void add(Map<String, ChangeLogEntry> entries, Date date, String author, String comment,
			ChangeLogFile file) {
		// Revisions with the same date to the millisecond, author and comment form one entry. For
		// example, a commit of 3 files gives one entry holding 3 files. Undated revisions with the
		// same author and comment merge as well.
		String key = (date == null ? "" : date.getTime()) + "\n" + author + "\n" + comment;
		ChangeLogEntry entry = entries.get(key);
		if (entry == null) {
			entry = new ChangeLogEntry(date, author, comment);
			entries.put(key, entry);
		}
		entry.getFiles().add(file);
	}

	/**
	 * The value after the name up to the next ";" of a line such as
	 * <code>date: 2026/12/12 22:32:01;  author: bob;  state: Exp;</code>, or null.
	 */
	private static String field(String line, String name) {
		int start = line.indexOf(name);
		if (start < 0) {
			return null;
		}
		start += name.length();
		int end = line.indexOf(';', start);
		// Without a following ";" the value runs to the end of the line.
		return line.substring(start, end < 0 ? line.length() : end).trim();
	}

	private Date parseDate(String text) {
		String pattern = dateFormatInFile;
		if (pattern == null) {
			// A "/" after the first character picks the cvs 1.11 form. The 1.12 form uses "-" and
			// carries its own offset.
			pattern = text.indexOf('/') > 0 ? "yyyy/MM/dd HH:mm:ss" : "yyyy-MM-dd HH:mm:ss Z";
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Reads the zoneless 1.11 form as UTC. In the 1.12 form the parsed offset takes
		// precedence.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// Parses from the start of the text. Trailing text after a match is ignored.
			return format.parse(text);
		} catch (ParseException e) {
			logger.warn("unreadable date in cvs log: " + text);
			return null;
		}
	}
}
