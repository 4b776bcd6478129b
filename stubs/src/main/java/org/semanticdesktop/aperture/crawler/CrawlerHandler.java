/* Stand-in for the Aperture framework's CrawlerHandler (not served by any registry here): written from its callers in 002_backend (DefaultCrawlerHandler, RepositoryConnectionTestCrawlerHandler). */
package org.semanticdesktop.aperture.crawler;

import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;

/**
 * Receives the events of a crawl.
 */
public interface CrawlerHandler {

	/** The crawl begins. */
	void crawlStarted(Crawler crawler);

	/** The crawl has ended with the given outcome. */
	void crawlStopped(Crawler crawler, ExitCode exitCode);

	/** The crawler is about to read the object with this id. */
	void accessingObject(Crawler crawler, String objectId);

	/** An object not seen by the previous crawl. */
	void objectNew(Crawler crawler, DataObject object);

	/** An object that changed since the previous crawl. */
	void objectChanged(Crawler crawler, DataObject object);

	/** An object unchanged since the previous crawl. */
	void objectNotModified(Crawler crawler, String objectId);

	/** An object of the previous crawl that is gone. */
	void objectRemoved(Crawler crawler, String objectId);

	/** Clearing the stored crawl results begins. */
	void clearStarted(Crawler crawler);

	/** The stored results of this object are cleared. */
	void clearingObject(Crawler crawler, String objectId);

	/** Clearing has ended with the given outcome. */
	void clearFinished(Crawler crawler, ExitCode exitCode);

	/** The factory giving the metadata container of the object with this id. */
	RDFContainerFactory getRDFContainerFactory(Crawler crawler, String objectId);
}
