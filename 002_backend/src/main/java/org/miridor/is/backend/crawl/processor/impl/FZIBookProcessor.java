/*
 * Builds a book item whose content joins author, ISBN and full title, and whose label is the title
 * cut to at most 70 characters at a word break.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.miridor.is.api.data.Indexable;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

public class FZIBookProcessor extends ProcessorBase {

  @Override
  protected Indexable getData() {
    Indexable item = super.createItem();
    super.initItem(item);

    String uri = getId().asJavaURI().toString();
    if (uri == null) {
      return null;
    }

    String label = getString(TWIS_CRAWL_NS.BOOK.TITEL);
    String content = getString(TWIS_CRAWL_NS.BOOK.AUTHOR);
    content += " " + getString(TWIS_CRAWL_NS.BOOK.ISBN);
    content += " " + label;

    // Example: an 80-character title whose only space is at index 60 is cut from 70 back to 61
    // characters, ending in that space, and then gets "..."; content keeps the full title, being
    // built earlier.
    int maxLength = 70;
    int length = maxLength;

    if (label.length() >= length) {
      String cut = label.substring(0, length);
      while (length > 0 && !cut.endsWith(" ")) {
        length--;
        cut = label.substring(0, length);
      }
      // no space to break at: keep the hard cut
      if (length == 0) {
        cut = label.substring(0, maxLength);
      }
      label = cut + "...";
    }
    
    item.setLabel(label);
    item.setContent(content);
    item.setLanguage(guessLanguage(item.getContent()));
    item.setUri(uri);
    item.setMimetype("twis/book");

    return item;
  }
}
