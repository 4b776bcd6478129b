package org.miridor.is.backend.crawl.processor.impl;

import org.semanticdesktop.aperture.vocabulary.NFO;
import org.semanticdesktop.aperture.vocabulary.NIE;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

public class SourceSafeProcessor extends GenericFileProcessor {
	
	@Override
	protected Indexable getData() {
		// A fixed placeholder string is used both for the base lookup and as the item URI, so
		// every item from this processor shares the same URI.
		String url = "sourceSafeDummyURL";
		Indexable item = super.getData(url);
		
		// getString returns "" rather than null on failure, so getItem() accepts items with an
		// empty label.
		item.setLabel(getString(TWIS_CRAWL_NS.SOURCE_SAFE.RES.LABEL));
		
		item.setContent(getString(NIE.plainTextContent));
		
		item.setLanguage(guessLanguage( item.getContent()));
		// TODO: check whether URL argument is still needed
		item.setUri(url);
		
		item.setMimetype(getString(NIE.mimeType));
		
		
		// Created and changed both take the latest version's date, the only date the crawler gives.
		item.setCreated(getDate(TWIS_CRAWL_NS.SOURCE_SAFE.RES.DATE));
		
		item.setChanged(getDate(TWIS_CRAWL_NS.SOURCE_SAFE.RES.DATE));
		
		// Size and page count default to 0 when the metadata lacks them.
		item.setSize(getLong(NFO.fileSize));
		item.setPages(getInt(NFO.pageCount));
		
		return item;
	}

}
