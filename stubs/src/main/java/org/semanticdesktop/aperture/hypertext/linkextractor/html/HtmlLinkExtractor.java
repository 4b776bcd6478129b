/* Stand-in for the Aperture framework's HTML link extractor (not served by any registry here): what HtmlLinkExtractorFactory gives out; Apache Tika's HTML parser and link handler do the work. */
package org.semanticdesktop.aperture.hypertext.linkextractor.html;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.html.HtmlParser;
import org.apache.tika.sax.Link;
import org.apache.tika.sax.LinkContentHandler;
import org.semanticdesktop.aperture.hypertext.linkextractor.LinkExtractor;
import org.xml.sax.SAXException;

/**
 * Finds the links of an HTML page with Tika's HTML parser, which resolves them against the base
 * URL (or the page's base element): the anchors, and the other links (embedded resources) when
 * asked for.
 */
public class HtmlLinkExtractor implements LinkExtractor {

	public List<String> extractLinks(InputStream stream, String baseUrl, boolean includeEmbeddedResources)
			throws IOException {
		LinkContentHandler handler = new LinkContentHandler();
		Metadata metadata = new Metadata();
		metadata.set(Metadata.CONTENT_LOCATION, baseUrl);
		try {
			new HtmlParser().parse(stream, handler, metadata, new ParseContext());
		} catch (SAXException | TikaException e) {
			throw new IOException(e);
		}
		List<String> links = new ArrayList<String>();
		for (Link link : handler.getLinks()) {
			if (includeEmbeddedResources || link.isAnchor()) {
				links.add(link.getUri());
			}
		}
		return links;
	}
}
