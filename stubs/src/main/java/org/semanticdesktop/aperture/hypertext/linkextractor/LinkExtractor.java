/* Stand-in for the Aperture framework's LinkExtractor (not served by any registry here): what the WebCrawler asks a LinkExtractorFactory for. */
package org.semanticdesktop.aperture.hypertext.linkextractor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Finds the links of a hypertext document.
 */
public interface LinkExtractor {

	/**
	 * The links of the document, as absolute URLs resolved against the base URL; embedded
	 * resources (images, style sheets, inline frames) only when asked for. The stream is not
	 * closed.
	 */
	List<String> extractLinks(InputStream stream, String baseUrl, boolean includeEmbeddedResources)
			throws IOException;
}
