/*
 * Builds an item for a file from an SVN checkout: the URI comes from the FRESNEL.uri metadata
 * value, the label from the id's last path segment, and content, dates, size and pages from
 * standard metadata.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.semanticdesktop.aperture.vocabulary.FRESNEL;
import org.semanticdesktop.aperture.vocabulary.NFO;
import org.semanticdesktop.aperture.vocabulary.NIE;
import org.miridor.is.api.data.Indexable;

public class SvnCheckOutProcessor extends GenericFileProcessor {
	
	@Override
	protected Indexable getData() {
		String url = getString(FRESNEL.uri);
		Indexable item = super.getData(url);
		// Set the label for svn files which is their filename and it is missing in the metadata-map
		String label = getId().toString();
		// For example, "trunk/src/Main.java" gives "Main.java"; an id without '/' is kept whole,
		// and one ending in '/' gives an empty label.
		label = label.substring(Math.min(label.lastIndexOf("/")+1, label.length()), label.length());
		item.setLabel(label);
		
		item.setContent(getString(NIE.plainTextContent));
		
		item.setLanguage(guessLanguage( item.getContent()));
		item.setUri(url);
		
		item.setMimetype(getString(NIE.mimeType));
		
		item.setCreated(getDate(NFO.fileCreated));
		
		item.setChanged(getDate(NFO.fileLastModified));
		
		item.setSize(getLong(NFO.fileSize));
		
		item.setPages(getInt(NFO.pageCount));
		
		return item;
	}

}
