/*
 * Builds an Indexable for one crawled Subversion entry by taking the parent's result for the
 * entry's SVN url and overwriting its label, content, uri, mimetype, dates, size and page count
 * with crawled metadata.
 */
package org.miridor.is.backend.crawl.processor.impl;

import java.util.Date;

import org.semanticdesktop.aperture.vocabulary.NFO;
import org.semanticdesktop.aperture.vocabulary.NIE;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.backend.crawl.aperture.crawler.SvnCrawler;

public class SvnProcessor extends GenericFileProcessor {
	
	@Override
	protected Indexable getData() {
		logger.info("Entering getData()");
		String url = getString(SvnCrawler.SVN_DEFAULT_NS + "url");
		Indexable indexable = super.getData(url);
		String label = getId().toString();
		// Keeps the text after the last slash: "a/b/c.txt" gives "c.txt", no slash gives the whole
		// id, and a trailing slash gives an empty label.
		label = label.substring(Math.min(label.lastIndexOf("/") + 1, label.length()), label.length());
		
		String content = getString(NIE.plainTextContent);
		// Revision and last author are appended to the text content, space-separated.
		content += " " + getString(SvnCrawler.SVN_DEFAULT_NS + "revision");
		content += " " + getString(SvnCrawler.SVN_DEFAULT_NS + "lastauthor");
		// Falls back to the SVN "changed" property when no file modification date was read.
		Date changeDate = getDate(NFO.fileLastModified);
		if(changeDate == null)
			changeDate = getDate(SvnCrawler.SVN_DEFAULT_NS + "changed");
		
		indexable.setLabel(label);
		indexable.setContent(content);
		indexable.setUri(url);
		indexable.setMimetype(getString(NIE.mimeType));
		indexable.setCreated(getDate(NFO.fileCreated));
		indexable.setChanged(changeDate);
		indexable.setSize(getLong(NFO.fileSize));
		indexable.setPages(getInt(NFO.pageCount));
		
		logger.info("Exiting getData()");
		return indexable;
	}
	
}
