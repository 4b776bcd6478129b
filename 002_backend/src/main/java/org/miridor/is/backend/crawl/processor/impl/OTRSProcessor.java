/*
 * Maps a crawled ticket to an item whose content is the ticket text followed by user and priority,
 * with the title as label and the ticket URL as URI.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.miridor.is.api.data.Indexable;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

/**
 * Liest alle wichtigen Informationen raus
 *
 */
public class OTRSProcessor extends ProcessorBase {

  @Override
  protected Indexable getData() {
    Indexable item = super.createItem();
    super.initItem(item);

    // alle Daten die gesucht werden in den Content, nicht schoen.
    String content = getString(TWIS_CRAWL_NS.OTRS.TICKET.CONTENT);
    content = content + " " + getString(TWIS_CRAWL_NS.OTRS.TICKET.USER);
    content = content + " " + getString(TWIS_CRAWL_NS.OTRS.TICKET.PRIORITY);

    item.setLabel(getString(TWIS_CRAWL_NS.OTRS.TICKET.TITLE));
    item.setContent(content);
    // Language is guessed from the joined content, so user and priority words feed into it as
    // well.
    item.setLanguage(guessLanguage(item.getContent()));
    item.setUri(getString(TWIS_CRAWL_NS.OTRS.TICKET.URL));
    item.setMimetype("twis/otrs");
    item.setCreated(getDate(TWIS_CRAWL_NS.OTRS.TICKET.CREATED));
    item.setChanged(getDate(TWIS_CRAWL_NS.OTRS.TICKET.MODIFIED));

    return item;
  }
}
