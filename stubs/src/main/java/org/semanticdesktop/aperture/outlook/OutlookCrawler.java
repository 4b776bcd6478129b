/* Stand-in for the Aperture framework's OutlookCrawler (not served by any registry here): written from its callers in 002_backend (CrawlerFactory). A plain stand-in: it constructs and takes its settings, but Outlook crawling comes with a later issue. */
package org.semanticdesktop.aperture.outlook;

import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Crawler for the Outlook mail of the local Windows user (not yet able to crawl: a crawl ends
 * with FATAL_ERROR, so no object is reported removed).
 */
public class OutlookCrawler extends CrawlerBase {

	private static Logger logger = LoggerFactory.getLogger(OutlookCrawler.class);

	@Override
	protected ExitCode crawlObjects() {
		logger.error("Outlook crawling is not available yet");
		// Always fails here; Aperture's crawler reads Outlook mail.
		return ExitCode.FATAL_ERROR;
	}
}
