package org.miridor.is.backend.crawl;

import org.semanticdesktop.aperture.crawler.Crawler;
import org.miridor.is.api.data.RepositoryInfo;

/**
 * Provides the {@link Crawler} for a repository.
 * @see Crawler
 */
public interface TWISCrawlerFactory {
	
	/**
	 * Creates the {@link Crawler} for the given {@link RepositoryInfo}.
	 * @param ri {@link RepositoryInfo} describing the repository to crawl
	 * @return the crawler for the repository
	 */
	public Crawler get(RepositoryInfo ri);
	
}
