package org.miridor.is.backend.crawl.util.changelog;

/**
 * A file changed by a {@link ChangeLogEntry}, with the revision the change gave it.
 */
public class ChangeLogFile {

	private String name;

	/**
	 * The revision as cvs prints it, e.g. "1.2". Anything after the first whitespace on the
	 * revision line is cut off.
	 */
	private String revision;

	public ChangeLogFile(String name, String revision) {
		this.name = name;
		this.revision = revision;
	}

	public String getName() {
		return name;
	}

	public String getRevision() {
		return revision;
	}
}
