/* Stand-in for the Aperture framework's LinkExtractorFactory (not served by any registry here): written from its callers in 002_backend (CrawlerFactory). */
package org.semanticdesktop.aperture.hypertext.linkextractor;

/**
 * Makes link extractors for hypertext formats; the web crawler that will use them comes with a
 * later issue, so no member is called yet.
 */
public interface LinkExtractorFactory {
}
