/* Stand-in for the Aperture framework's format extractors (not served by any registry here): the one extractor all the extractor factories give out; Apache Tika parses the formats. */
package org.semanticdesktop.aperture.extractor.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Date;

import org.apache.commons.io.input.CloseShieldInputStream;
import org.apache.tika.exception.TikaException;
import org.apache.tika.io.TikaInputStream;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.metadata.Office;
import org.apache.tika.metadata.PagedText;
import org.apache.tika.metadata.TikaCoreProperties;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.sax.BodyContentHandler;
import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.extractor.Extractor;
import org.semanticdesktop.aperture.extractor.ExtractorException;
import org.semanticdesktop.aperture.extractor.FileExtractor;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.vocabulary.NFO;
import org.semanticdesktop.aperture.vocabulary.NIE;
import org.xml.sax.SAXException;

/**
 * Parses the content with Tika and puts the text (NIE.plainTextContent) and, when the document
 * tells them, its title (NIE.title), page count (NFO.pageCount) and creation and change dates
 * (NIE.contentCreated, NIE.contentLastModified) into the container. Tika detects the format and
 * the charset itself, so the MIME type and charset given are not used. The stream is not closed.
 */
public class TikaExtractor implements Extractor, FileExtractor {

	private static final AutoDetectParser PARSER = new AutoDetectParser();

	public void extract(URI id, InputStream stream, Charset charset, String mimeType, RDFContainer result)
			throws ExtractorException {
		BodyContentHandler text = new BodyContentHandler(-1);
		Metadata metadata = new Metadata();
		try {
			PARSER.parse(CloseShieldInputStream.wrap(stream), text, metadata, new ParseContext());
		} catch (IOException | SAXException | TikaException e) {
			throw new ExtractorException(e);
		}
		result.put(NIE.plainTextContent, text.toString().trim());
		String title = metadata.get(TikaCoreProperties.TITLE);
		if (title != null && !title.trim().isEmpty()) {
			result.put(NIE.title, title.trim());
		}
		Integer pages = metadata.getInt(PagedText.N_PAGES);
		if (pages == null) {
			pages = metadata.getInt(Office.PAGE_COUNT);
		}
		if (pages != null) {
			result.put(NFO.pageCount, pages.intValue());
		}
		Date created = metadata.getDate(TikaCoreProperties.CREATED);
		if (created != null) {
			result.put(NIE.contentCreated, created);
		}
		Date modified = metadata.getDate(TikaCoreProperties.MODIFIED);
		if (modified != null) {
			result.put(NIE.contentLastModified, modified);
		}
	}

	public void extract(URI id, File file, Charset charset, String mimeType, RDFContainer result)
			throws ExtractorException {
		try {
			InputStream stream = TikaInputStream.get(file.toPath());
			try {
				extract(id, stream, charset, mimeType, result);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			throw new ExtractorException(e);
		}
	}
}
