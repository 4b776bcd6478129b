/* Stand-in for the Aperture framework's ImapCrawler (not served by any registry here): written from its callers in 002_backend (CrawlerFactory). A plain stand-in: it constructs and takes its settings, but IMAP crawling comes with a later issue. */
package org.semanticdesktop.aperture.crawler.imap;

import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Crawler for IMAP mail boxes (not yet able to crawl: a crawl ends with FATAL_ERROR, so no object is
 * reported removed).
 */
public class ImapCrawler extends CrawlerBase {

	private static Logger logger = LoggerFactory.getLogger(ImapCrawler.class);

	@Override
	protected ExitCode crawlObjects() {
		logger.error("IMAP crawling is not available yet");
		return ExitCode.FATAL_ERROR;
	}
}
