/*
 * Builds an item for an in-memory SVN crawl, using the data object's id as URI and reading name,
 * size and modification date from SVN-specific keys; the language is guessed from the combined
 * content, so commit details count too.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.semanticdesktop.aperture.vocabulary.NFO;
import org.semanticdesktop.aperture.vocabulary.NIE;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

public class SvnInMemoryProcessor extends GenericFileProcessor {

	
	@Override
	protected Indexable getData() {

		// The id serves as the URI, so this item's URI never comes from metadata.
		String url = getId().toString();
		Indexable item = super.getData(url);
		
		String content = getString(NIE.plainTextContent);
		// Author, commit message and revision are appended, each after a space, so all three are
		// searchable as content. Missing values contribute "".
		content += " " + getString(TWIS_CRAWL_NS.SVN.RES.LASTAUTHOR);
		content += " " + getString(TWIS_CRAWL_NS.SVN.RES.COMMITMESSAGE);
		content += " " + getString(TWIS_CRAWL_NS.SVN.RES.REVISION);
		
		
		item.setContent(content);
		
		item.setLanguage(guessLanguage( item.getContent()));
		
		item.setUri(url);
		
		item.setChanged(getDate(TWIS_CRAWL_NS.SVN.RES.MODIFIED));
	
		item.setLabel(getString(TWIS_CRAWL_NS.SVN.RES.NAME));
		
		item.setSize(getLong(TWIS_CRAWL_NS.SVN.RES.SIZE));
		
		item.setMimetype(getString(NIE.mimeType));
		
		item.setCreated(getDate(NFO.fileCreated));

		return item;
	}
	


}
