/* Stand-in for the Aperture framework's ImapCrawlerFactory (not served by any registry here): written from its callers in 002_backend (CrawlerFactory registers it as a data accessor factory). A plain stand-in: ImapCrawler reads the messages itself through JavaMail, so nothing asks it for an accessor. */
package org.semanticdesktop.aperture.crawler.imap;

import java.util.Collections;
import java.util.Set;

import org.semanticdesktop.aperture.accessor.DataAccessor;
import org.semanticdesktop.aperture.accessor.DataAccessorFactory;

/**
 * Data accessor factory for "imap" URLs (gives no accessor).
 */
public class ImapCrawlerFactory implements DataAccessorFactory {

	public Set<String> getSupportedSchemes() {
		return Collections.singleton("imap");
	}

	public DataAccessor get() {
		throw new UnsupportedOperationException("IMAP messages are read by ImapCrawler");
	}
}
