/*
 * One factory supplies both a ChangeLogGenerator and a ChangeLogParser.
 */
package org.miridor.is.backend.crawl.util.changelog;

public interface ChangeLogFactory {
	public ChangeLogGenerator createGenerator();
	
	public ChangeLogParser createParser();
}
