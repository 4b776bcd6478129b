/* Stand-in for IVSSVersion of Visual SourceSafe's COM automation (com.ms.vss, a Windows COM server no registry serves): written from its caller in 002_backend (SourceSafeCrawler). */
package com.ms.vss;

import java.util.Date;

/**
 * One version of a file: its number, date, user and comment, and a label with its comment.
 */
public class IVSSVersion {

	private int versionNumber;

	private Date date;

	private String username;

	private String comment;

	private String label;

	private String labelComment;

	IVSSVersion(int versionNumber, Date date, String username, String comment, String label, String labelComment) {
		this.versionNumber = versionNumber;
		this.date = date;
		this.username = username == null ? "" : username;
		this.comment = comment == null ? "" : comment;
		this.label = label == null ? "" : label;
		this.labelComment = labelComment == null ? "" : labelComment;
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public Date getDate() {
		return date;
	}

	public String getUsername() {
		return username;
	}

	public String getComment() {
		return comment;
	}

	public String getLabel() {
		return label;
	}

	public String getLabelComment() {
		return labelComment;
	}
}
