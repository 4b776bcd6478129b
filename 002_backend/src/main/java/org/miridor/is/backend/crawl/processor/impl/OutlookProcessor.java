/*
 * Maps a crawled mail to an item whose content is the message text plus the email address, with a
 * fixed URI and mime type.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.semanticdesktop.aperture.vocabulary.NCO;
import org.semanticdesktop.aperture.vocabulary.NFO;
import org.semanticdesktop.aperture.vocabulary.NMO;
import org.miridor.is.api.data.Indexable;

/**
 * Liest Email Informationen raus
 *
 */
public class OutlookProcessor extends ProcessorBase {
	
	@Override
	protected Indexable getData() {
		Indexable item = super.createItem();
		super.initItem(item);

		item.setLabel(getString(NMO.messageSubject));
		item.setContent(getString(NMO.plainTextMessageContent)+ " " + getString(NCO.emailAddress));
		item.setLanguage(guessLanguage(item.getContent()));
		// Every item from this processor gets this same URI, whatever message it came from.
		item.setUri("Outlook:inbox");
		item.setMimetype("twis/outlook");
		item.setCreated(getDate(NMO.receivedDate));
		item.setChanged(getDate(NMO.sentDate));
		item.setSize(getLong(NFO.fileSize));
		item.setPages(getInt(NFO.pageCount));
		
	    return item;
	}
}
