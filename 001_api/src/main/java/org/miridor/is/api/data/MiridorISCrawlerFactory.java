package org.miridor.is.api.data;

import org.semanticdesktop.aperture.crawler.Crawler;

/** A crawler factory for repositories
 */
public interface MiridorISCrawlerFactory {
	
	/**
	 * Returns the crawler that walks the given repository.
	 */
	public Crawler get(RepositoryInfo repositoryInfo);

}
