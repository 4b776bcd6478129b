/* Stand-in for the Aperture framework's HtmlLinkExtractorFactory (not served by any registry here): written from its callers in 002_backend (CrawlerFactory). A plain stand-in: link extraction comes with the web crawler in a later issue. */
package org.semanticdesktop.aperture.hypertext.linkextractor.html;

import org.semanticdesktop.aperture.hypertext.linkextractor.LinkExtractorFactory;

/**
 * Link extractor factory for HTML pages.
 */
public class HtmlLinkExtractorFactory implements LinkExtractorFactory {
}
