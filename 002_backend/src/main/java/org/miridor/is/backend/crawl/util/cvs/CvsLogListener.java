package org.miridor.is.backend.crawl.util.cvs;

import org.netbeans.lib.cvsclient.event.CVSAdapter;
import org.netbeans.lib.cvsclient.event.MessageEvent;

/**
 * Collects what the CVS server sends to standard output while a command runs, e.g. the text of
 * <code>cvs log</code>, one message a line; tagged messages (as cvs 1.12 sends the date lines of
 * its log) are joined into their lines. Error output is left out.
 */
public class CvsLogListener extends CVSAdapter {

	/**
	 * Lines are appended with "\n", so the result ends in a newline when it is not empty.
	 */
	private StringBuffer stdout = new StringBuffer();

	/**
	 * Holds the parts of a tagged line across calls. A null result means the line is not complete
	 * yet.
	 */
	private StringBuffer taggedLine = new StringBuffer();

	@Override
	public void messageSent(MessageEvent e) {
		// Error output is dropped, so a failed command leaves only what it wrote to standard
		// output.
		if (e.isError()) {
			return;
		}
		String line = e.isTagged() ? MessageEvent.parseTaggedMessage(taggedLine, e.getMessage()) : e.getMessage();
		if (line != null) {
			stdout.append(line).append('\n');
		}
	}

	public StringBuffer getStdout() {
		return stdout;
	}
}
