/*
 * Builds an indexable item for a Confluence attachment from its extracted file metadata plus
 * attachment fields. MIME type, size, page count and change date come from the NFO and NIE
 * properties, and the title and URL come from the attachment fields.
 */
package org.miridor.is.backend.crawl.processor.impl;

import java.util.Date;

import org.semanticdesktop.aperture.vocabulary.NFO;
import org.semanticdesktop.aperture.vocabulary.NIE;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

/**
 * {@link DataObject Processor} setting the properties
 * for Confluence Files.
 */
public class ConfluenceFileProcessor extends ProcessorBase {

	@Override
	protected Indexable getData() {
		Indexable item = super.createItem();
		super.initItem(item);

		// Extracted plain text comes first, followed by the attachment's creator and comment, each
		// separated by one space.
		String content   = getString(NIE.plainTextContent);
                       content  += " " + getString(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.ATTACHMENT.CREATOR);
               		   content  += " " + getString(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.ATTACHMENT.COMMENT);

        // The file's own creation date takes priority. The attachment's recorded creation date is
        // used only when this lookup returns null.
        Date created = this.getDate(NFO.fileCreated);
        if( created==null ) {
            created = this.getDate(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.ATTACHMENT.CREATED);
        }

		item.setLabel(getString(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.ATTACHMENT.TITLE));
        item.setContent(content);
        item.setLanguage(this.guessLanguage(item.getContent()));
        item.setUri(getString(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.ATTACHMENT.URL));
        // Unlike the fixed MIME types in the other processors, this value is taken from the
        // crawled metadata.
        item.setMimetype(getString(NIE.mimeType));
        item.setCreated(created);
        item.setChanged(getDate(NFO.fileLastModified));
        item.setSize(getLong(NFO.fileSize));
        item.setPages(getInt(NFO.pageCount));
		return item;
	}
}
