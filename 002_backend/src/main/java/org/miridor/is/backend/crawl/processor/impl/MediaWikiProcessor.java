/*
 * Builds a wiki page item keyed by the page URL, with page text and author as content and the
 * created and modified dates taken from the record.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.domain.XWikiPage;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

/**
 * Liest MediaWiki Informationen raus
 *
 */
public class MediaWikiProcessor extends ProcessorBase {

  @Override
  protected Indexable getData() {
    String uri = getString(TWIS_CRAWL_NS.MEDIAWIKI.PAGE.URL);

    // The URL read above serves both as the XWikiPage constructor argument and as the item URI set
    // below.
    XWikiPage item = new XWikiPage(uri);
    super.initItem(item);

    // alle Daten die gesucht werden in den Content, nicht schoen.
    String content = getString(TWIS_CRAWL_NS.MEDIAWIKI.PAGE.CONTENT);
    content = content + " " + getString(TWIS_CRAWL_NS.MEDIAWIKI.PAGE.AUTHOR);

    item.setLabel(getString(TWIS_CRAWL_NS.MEDIAWIKI.PAGE.NAME));
    item.setContent(content);
    item.setLanguage(guessLanguage(item.getContent()));
    item.setUri(uri);
    item.setMimetype("twis/mediawiki");
    item.setCreated(getDate(TWIS_CRAWL_NS.MEDIAWIKI.PAGE.CREATED));
    item.setChanged(getDate(TWIS_CRAWL_NS.MEDIAWIKI.PAGE.MODIFIED));


    return item;
  }
}
