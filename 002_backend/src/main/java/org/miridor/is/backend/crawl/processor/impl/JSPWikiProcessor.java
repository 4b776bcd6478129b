/*
 * Builds a wiki page item keyed by the page URL, with page text, author and version joined into
 * the searchable content.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.domain.XWikiPage;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

/**
 * Liest Jspwiki Informationen 
 *
 */
public class JSPWikiProcessor extends ProcessorBase {
	
	
	@Override
	protected Indexable getData() {
		String uri = getString(TWIS_CRAWL_NS.JSPWIKI.PAGE.URL);
		
		// The same URL is passed to the XWikiPage constructor and set again as the item URI below.
		XWikiPage item = new XWikiPage(uri);
		super.initItem(item);

		// alle Daten die gesucht werden in den Content, nicht schoen.
		String content = getString(TWIS_CRAWL_NS.JSPWIKI.PAGE.CONTENT);
		content += " " + getString(TWIS_CRAWL_NS.JSPWIKI.PAGE.AUTHOR);
		content += " " + getString(TWIS_CRAWL_NS.JSPWIKI.PAGE.VERSION);
		
		item.setLabel(getString(TWIS_CRAWL_NS.JSPWIKI.PAGE.NAME));
		item.setContent(content);
		item.setLanguage(guessLanguage(item.getContent()));
		item.setUri(uri);
		item.setMimetype("twis/jspwiki");
		// Created and changed both come from the modified property.
		item.setCreated(getDate(TWIS_CRAWL_NS.JSPWIKI.PAGE.MODIFIED));
		item.setChanged(getDate(TWIS_CRAWL_NS.JSPWIKI.PAGE.MODIFIED));

	    
	    return item;
	}
}
