/*
 * Turns a crawled file into an item: the label is the last path segment of the id, and the URI is
 * a link path built from the repository's configured prefix when possible, else the id.
 * GenericFileProcessor then picks a Java file item or a plain one, and the file metadata is copied
 * into it.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.semanticdesktop.aperture.vocabulary.NFO;
import org.semanticdesktop.aperture.vocabulary.NIE;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

/**
 * Processor for the FileSystemCrawler
 *
 */
public class FileSystemProcessor extends GenericFileProcessor {

  @Override
  protected Indexable getData() {
    String label = getId().toString();
    // For "file:/docs/a.txt" this gives "a.txt"; with no slash lastIndexOf gives -1, so the whole
    // id is kept.
    label = label.substring(Math.min(label.lastIndexOf("/") + 1, label.length()), label.length());
    String uri;
    String basePathPrefix = "";
    try {
      basePathPrefix = getConfiguration().getString(TWIS_CRAWL_NS.CONF.REPO.LINK_PATH);
    } catch (Exception e) {
      // A failed lookup leaves the prefix empty, which falls back to the id as URI.
      logger.error("Problem with basePrefix " + e);
    }

    String newPath;
    if (!basePathPrefix.equals("") && (newPath = createLinkPath(basePathPrefix)) != null) {
      uri = newPath;
    } else {
      uri = getId().toString();
    }

    Indexable super_item = super.getData(uri);

    super_item.setLabel(label);
    super_item.setContent(getString(NIE.plainTextContent));
    super_item.setLanguage(guessLanguage(super_item.getContent()));
    super_item.setUri(uri);
    super_item.setMimetype(getString(NIE.mimeType));
    super_item.setCreated(getDate(NFO.fileCreated));
    super_item.setChanged(getDate(NFO.fileLastModified));
    super_item.setSize(getLong(NFO.fileSize));
    super_item.setPages(getInt(NFO.pageCount));

    return super_item;
  }
}
