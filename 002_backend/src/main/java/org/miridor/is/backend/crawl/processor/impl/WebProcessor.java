/*
 * Turns a crawled web resource into an Indexable. The base processor builds the item from the URL,
 * then label, text, language, URI, MIME type, dates, size and page count are filled from the crawl
 * metadata. A title that is null or empty is replaced by createTitle.
 */
package org.miridor.is.backend.crawl.processor.impl;

import java.net.URI;
import java.net.URISyntaxException;

import org.semanticdesktop.aperture.vocabulary.NFO;
import org.semanticdesktop.aperture.vocabulary.NIE;
import org.miridor.is.api.data.Indexable;

public class WebProcessor extends GenericFileProcessor {
	@Override
	protected Indexable getData() {
		String url = getId().toString();
		Indexable item = super.getData(url);
		
		String title = getString(NIE.title);
		
		if (title == null) {
			title = createTitle(url);
			
		}
		else if(title.equals(""))
		{
			title = createTitle(url);
		}
		
		item.setLabel(title);
		
		item.setContent(getString(NIE.plainTextContent));
		item.setLanguage(guessLanguage(item.getContent()));
		item.setUri(url);
		item.setMimetype(getString(NIE.mimeType));
		item.setCreated(getDate(NIE.contentCreated));
		item.setChanged(getDate(NIE.contentLastModified));
		item.setSize(getLong(NIE.byteSize));
		item.setPages(getInt(NFO.pageCount));
		
		return item;
	}
	
	private String createTitle(String uri) {
		String title = null;
		
		try {
			URI u = new URI(uri);
			title = u.getScheme() + "://" + u.getHost();
		} catch (URISyntaxException e) {
			// If the text is not a valid URI, the label is cut to at most 23 characters, so a
			// 40-character string keeps its first 23.
			title = uri.substring(0, Math.min(uri.length(), 23));
		}
		
		return title;
	}
}
