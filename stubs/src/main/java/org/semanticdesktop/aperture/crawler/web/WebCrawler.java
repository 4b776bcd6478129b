/* Stand-in for the Aperture framework's WebCrawler (not served by any registry here): written from its callers in 002_backend (CrawlerFactory). A plain stand-in: it constructs and takes its settings, but web crawling comes with a later issue. */
package org.semanticdesktop.aperture.crawler.web;

import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.semanticdesktop.aperture.hypertext.linkextractor.LinkExtractorRegistry;
import org.semanticdesktop.aperture.mime.identifier.MimeTypeIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Crawler for web sites (not yet able to crawl: a crawl ends with FATAL_ERROR, so no object is
 * reported removed).
 */
public class WebCrawler extends CrawlerBase {

	private static Logger logger = LoggerFactory.getLogger(WebCrawler.class);

	private MimeTypeIdentifier mimeTypeIdentifier;
	private LinkExtractorRegistry linkExtractorRegistry;

	public void setMimeTypeIdentifier(MimeTypeIdentifier mimeTypeIdentifier) {
		this.mimeTypeIdentifier = mimeTypeIdentifier;
	}

	public void setLinkExtractorRegistry(LinkExtractorRegistry linkExtractorRegistry) {
		this.linkExtractorRegistry = linkExtractorRegistry;
	}

	@Override
	protected ExitCode crawlObjects() {
		logger.error("Web crawling is not available yet");
		return ExitCode.FATAL_ERROR;
	}
}
