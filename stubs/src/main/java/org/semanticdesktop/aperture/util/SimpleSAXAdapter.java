/* Stand-in for the Aperture framework's SimpleSAXAdapter (not served by any registry here): written from its callers in 006_util (ConfigInfoParser, MimetypeInfoParser) and 002_backend (CrawlInfoParser, RepositoryInfoParser, CrawlerFactory, DefaultProcessorRegistry). */
package org.semanticdesktop.aperture.util;

import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Listener of a SimpleSAXParser that ignores every event; subclasses override what they need.
 */
public class SimpleSAXAdapter {

	/** The document begins. */
	public void startDocument() throws SAXException {
	}

	/** The document has ended. */
	public void endDocument() throws SAXException {
	}

	/**
	 * An element begins. atts maps attribute names to values (String to String); text is the
	 * element's trimmed text, or "" for an element holding other elements. Never null.
	 */
	public void startTag(String tagName, Map atts, String text) throws SAXException {
	}

	/** An element has ended. */
	public void endTag(String tagName) throws SAXException {
	}
}
