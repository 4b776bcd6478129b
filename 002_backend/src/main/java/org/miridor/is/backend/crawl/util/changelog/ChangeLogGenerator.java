/*
 * Declares how a change log generator is bound to a target ChangeLog, reads entries through a
 * parser, reports start and end markers and is cleaned up.
 */
package org.miridor.is.backend.crawl.util.changelog;

import java.io.IOException;
import java.util.Collection;

public interface ChangeLogGenerator {
	public void init(ChangeLog targetChangeLog);
	
	public Collection getEntries(ChangeLogParser changeLogParser) throws IOException;
	
	public String getLogStart();
	
	public String getLogEnd();
	
	public void cleanup();
}
