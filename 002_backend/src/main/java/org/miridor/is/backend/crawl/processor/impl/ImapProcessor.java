/*
 * Maps a crawled mail message to an item, using its id as the URI.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.semanticdesktop.aperture.vocabulary.NMO;
import org.miridor.is.api.data.Indexable;

public class ImapProcessor extends ProcessorBase {
	
	@Override
	protected Indexable getData() {
		Indexable item = super.createItem();
		super.initItem(item);
		
		item.setLabel(getString(NMO.messageSubject));
		item.setContent(getString(NMO.plainTextMessageContent));
		item.setLanguage(guessLanguage(item.getContent()));
		item.setUri(getId().toString());
		item.setMimetype(getString(NMO.contentMimeType));
		// Created comes from the received date and changed from the sent date.
		item.setCreated(getDate(NMO.receivedDate));
		item.setChanged(getDate(NMO.sentDate));
		
	    return item;
	}
}
