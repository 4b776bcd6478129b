package org.miridor.is.backend.crawl.processor.impl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.semanticdesktop.aperture.vocabulary.NIE;
import org.semanticdesktop.aperture.vocabulary.NMO;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

public class MboxProcessor extends ProcessorBase {

  @Override
  protected Indexable getData() {
    Indexable item = super.createItem();
    super.initItem(item);

    // Read from the configuration of the repository being crawled: every mbox repository shares this instance.
    String baseURI = getConfiguration().getString(TWIS_CRAWL_NS.CONF.REPO.LINK_PATH);

    try {
      String mId = getString(NMO.messageId);
      // The case, that a message ID is wrapped in angle brackets is not covered by URI
      // specification. This code removes these brackets.
      if (mId.startsWith("<") && mId.endsWith(">")) {
        // E.g. "<abc@host>" becomes "abc@host", which encodes to "abc%40host" and is appended
        // directly to the base URI.
        mId = mId.substring(1);
        mId = mId.substring(0, mId.length() - 1);
      }
      item.setUri(baseURI + URLEncoder.encode(mId, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      // should never happen
      item.setUri(baseURI + getString(NMO.messageId));
    }
    item.setContent(getString(NMO.plainTextMessageContent));
    item.setMimetype(getString(NIE.mimeType));
    item.setSize(getLong(NIE.byteSize));
    item.setLabel(getString(NMO.messageSubject));
    item.setCreated(getDate(NIE.contentCreated));
    return item;
  }

}
