package org.miridor.is.backend.crawl.util.changelog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * One change of a change log: its date, author and comment, and the files it changed.
 */
public class ChangeLogEntry {

	private Date date;

	private String author;

	private String comment;

	/**
	 * The live vector. The parser adds files to it directly through getFiles.
	 */
	private Vector<ChangeLogFile> files = new Vector<ChangeLogFile>();

	public ChangeLogEntry(Date date, String author, String comment) {
		this.date = date;
		this.author = author;
		this.comment = comment;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * The day of the change in UTC, as yyyy-MM-dd.
	 */
	public String getDateFormatted() {
		return format("yyyy-MM-dd");
	}

	/**
	 * The time of the change in UTC, as HH:mm:ss.
	 */
	public String getTimeFormatted() {
		return format("HH:mm:ss");
	}

	private String format(String pattern) {
		// A new format is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// UTC, so the text does not depend on the server's default zone.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	public String getAuthor() {
		return author;
	}

	public String getComment() {
		return comment;
	}

	public Vector<ChangeLogFile> getFiles() {
		return files;
	}
}
