/*
 * Converts a crawled Confluence page into an XWikiPage keyed by its URL. Page content, space,
 * creator, and comment content, title and creator are joined into the searchable text. Title,
 * language and created and modified dates complete the item.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.domain.XWikiPage;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

public class ConfluenceProcessor extends ProcessorBase {

    @Override
    protected Indexable getData() {
    	// The page URL is used both to construct the XWikiPage and as its URI.
    	String uri = getString(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.URL);
        XWikiPage item = new XWikiPage(uri);
        super.initItem(item);

        String content = getString(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.CONTENT);
               content += " " + getString(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.SPACE);
               content += " " + getString(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.CREATOR);
               content += " " + getString(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.COMMENT.CONTENT);
               content += " " + getString(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.COMMENT.TITLE);
               content += " " + getString(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.COMMENT.CREATOR);

        item.setLabel(getString(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.TITLE));
        item.setContent(content);
        // Guessed from the joined content, so the space, creator and comment fields also feed into
        // the language guess.
        item.setLanguage(this.guessLanguage(item.getContent()));
        item.setUri(uri);
        item.setMimetype("twis/confluence");
        item.setCreated(getDate(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.CREATED));
        item.setChanged(getDate(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.MODIFIED));
        return item;
    }
}
