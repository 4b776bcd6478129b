/* Stand-in for the Aperture framework's SubCrawlerFactory (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.subcrawler;

import java.util.Set;

/**
 * Makes SubCrawlers for some MIME types.
 */
public interface SubCrawlerFactory {

	Set<String> getSupportedMimeTypes();

	SubCrawler get();
}
