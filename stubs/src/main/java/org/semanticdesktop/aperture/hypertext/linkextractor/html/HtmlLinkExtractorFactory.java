/* Stand-in for the Aperture framework's HtmlLinkExtractorFactory (not served by any registry here): written from its callers in 002_backend (CrawlerFactory) and the WebCrawler. */
package org.semanticdesktop.aperture.hypertext.linkextractor.html;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.semanticdesktop.aperture.hypertext.linkextractor.LinkExtractor;
import org.semanticdesktop.aperture.hypertext.linkextractor.LinkExtractorFactory;

/**
 * Link extractor factory for HTML pages.
 */
public class HtmlLinkExtractorFactory implements LinkExtractorFactory {

	public Set<String> getSupportedMimeTypes() {
		return new HashSet<String>(Arrays.asList("text/html", "application/xhtml+xml"));
	}

	public LinkExtractor get() {
		return new HtmlLinkExtractor();
	}
}
