/* Stand-in for the Aperture framework's Crawler (not served by any registry here): written from its callers in 001_api and 002_backend. */
package org.semanticdesktop.aperture.crawler;

import java.io.InputStream;
import java.nio.charset.Charset;

import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.datasource.DataSource;
import org.semanticdesktop.aperture.subcrawler.SubCrawler;

/**
 * Walks a data source and reports every object it finds to its CrawlerHandler.
 */
public interface Crawler {

	/**
	 * Crawls the data source; the outcome is reported through CrawlerHandler#crawlStopped.
	 */
	void crawl();

	/**
	 * Asks a running crawl to end early.
	 */
	void stop();

	/**
	 * Whether stop was called.
	 */
	boolean isStopRequested();

	/**
	 * The handler that receives the crawl's events.
	 */
	void setCrawlerHandler(CrawlerHandler handler);

	/**
	 * The data source crawled, holding the crawl configuration.
	 */
	DataSource getDataSource();

	/**
	 * Crawls the objects inside a container object (e.g. the entries of an archive) with the given
	 * sub crawler and reports them like the crawler's own objects.
	 */
	void runSubCrawler(SubCrawler subCrawler, DataObject parent, InputStream stream, Charset charset,
			String mimeType) throws Exception;
}
