/* Stand-in for the Aperture framework's SimpleSAXParser (not served by any registry here): written from its callers in 006_util (ConfigInfoParser, MimetypeInfoParser) and 002_backend (CrawlInfoParser, RepositoryInfoParser, CrawlerFactory, DefaultProcessorRegistry). */
package org.semanticdesktop.aperture.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document and hands each element to a SimpleSAXAdapter together with its
 * attributes and its text, so a listener sees an element's text in startTag.
 */
public class SimpleSAXParser {

	private SimpleSAXAdapter listener;

	/**
	 * The listener that receives the events of the next parse.
	 */
	public void setListener(SimpleSAXAdapter listener) {
		this.listener = listener;
	}

	/**
	 * Parses the document; the stream is not closed.
	 */
	public void parse(InputStream stream) throws IOException, SAXException, ParserConfigurationException {
		SAXParserFactory.newInstance().newSAXParser().parse(stream, new Handler());
	}

	/**
	 * Holds back an element's startTag until it is known whether the element holds text only
	 * (startTag with its text, at its end) or other elements (startTag with "", at its first
	 * child).
	 */
	private class Handler extends DefaultHandler {

		private String pendingName;
		private Map<String, String> pendingAtts;
		private StringBuilder text = new StringBuilder();

		@Override
		public void startDocument() throws SAXException {
			listener.startDocument();
		}

		@Override
		public void endDocument() throws SAXException {
			listener.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			if (pendingName != null) {
				listener.startTag(pendingName, pendingAtts, "");
			}
			pendingName = qName;
			pendingAtts = new HashMap<String, String>();
			for (int i = 0; i < attributes.getLength(); i++) {
				pendingAtts.put(attributes.getQName(i), attributes.getValue(i));
			}
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (pendingName != null) {
				listener.startTag(pendingName, pendingAtts, text.toString().trim());
				pendingName = null;
			}
			text.setLength(0);
			listener.endTag(qName);
		}
	}
}
