/*
 * Declares a parser bound by init to a source ChangeLog that turns an input stream into a raw
 * Collection and accepts the date format used in the file.
 */
package org.miridor.is.backend.crawl.util.changelog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

public interface ChangeLogParser {

	public void init(ChangeLog sourceChangeLog);
	
	public Collection parse(InputStream changeLogStream) throws IOException;
	
	public void cleanup();

	public void setDateFormatInFile(String format);

}
