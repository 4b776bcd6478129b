package org.miridor.is.backend.crawl.aperture.crawler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.accessor.base.FileDataObjectBase;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.miridor.is.api.exception.CrawlException;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNURL;

/**
 * Crawls a repository directory straight through the SVN session without a local checkout; file
 * contents are held in memory one file at a time.
 */
public class SvnInMemoryCrawler extends AbstractSvnCrawler{

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.miridor.is.backend.crawl.aperture.crawler.AbstractSvnCrawler#crawlSVNContents
   * ()
   */
  @Override
  protected void crawlSVNContents() throws CrawlException {
    SVNNodeKind nodeKind;
    try {
      // Revision -1 means HEAD, and the empty path is the session's root location.
      nodeKind = repository.checkPath("", -1);
    } catch (SVNException e) {
      throw new CrawlException(e);
    }
    
    // The crawl needs a directory at the source URL; a missing entry or a single file is rejected.
    if (nodeKind == SVNNodeKind.NONE) {
      throw new CrawlException("There is no entry at '" + sourceURL + "'.");
    } else if (nodeKind == SVNNodeKind.FILE) {
      throw new CrawlException("The entry at '" + sourceURL
          + "' is a file while a directory was expected.");
    } else {
      try {
        crawlAllEntries("");
        repository.closeSession();
      } catch (SVNException e) {
        throw new CrawlException(e);
      }
    }
  }
  
  /**
   * Recursively walks all entries beginning at the given directory, logs the
   * available information of each entry and processes every file entry.
   * 
   * @param path
   *          a directory path relative to the root of the repository from which
   *          the method should start, '' means the root directory
   * @throws SVNException
   *           if one of the underlying Repository methods failed
   */
  public void crawlAllEntries(String path) throws SVNException {
    // Entries are read at HEAD; the null collection makes the call return a new list instead of
    // filling one.
    Collection entries = repository.getDir(path, -1, null,
        (Collection) null);
    Iterator iterator = entries.iterator();
    while (iterator.hasNext()) {
      SVNDirEntry entry = (SVNDirEntry) iterator.next();
      logger.info("/"
          + (path.equals("") ? "" : path + "/")
          + entry.getName()
          + " ( author: '"
          + entry.getAuthor()
          + "'; " + "revision: " + entry.getRevision() + "; date: "
          + entry.getDate() + ")");
      if (entry.getKind() == SVNNodeKind.DIR) {
        crawlAllEntries((path.equals("")) ? entry.getName() : path + "/"
            + entry.getName());
      } else {
        // The relative path is stored on the entry because get() later fetches the content by it.
        entry.setRelativePath((path.equals("")) ? entry.getName() : path + "/"
            + entry.getName());
        processData(entry);
      }
    }
  }
  
  
  private void processData(SVNDirEntry entry) {
    DataObject data = null;
    String svnURLString = entry.getURL().toDecodedString();
    URI id = null;
    // Entries without a URL string are silently skipped and never reported.
    if (svnURLString != null) {
      try {
        id = new URIImpl(svnURLString);
      } catch (Exception e) {
        logger
            .error("unable to set the id for an Task!", e);
        return;
      }
      reportAccessingObject(id.toString());

      boolean knownObject = (accessData == null) ? false
          : accessData.isKnownId(id.toString());
      RDFContainerFactory containerFactory = getRDFContainerFactory(id
          .toString());
      RDFContainer container = containerFactory.getRDFContainer(id);
      
      data = get(container, id, entry);

      if (data == null) {
        // no DataObject was generated because data was not modified
        reportUnmodifiedDataObject(id.toString());
        // The container is only disposed on this branch; in the other branches it belongs to the
        // returned DataObject.
        container.dispose();
      } else if (knownObject) {
        reportModifiedDataObject(data);
      } else {
        reportNewDataObject(data);
      }
    }
  }
  

  
  private DataObject get(RDFContainer container, URI id, SVNDirEntry entry) {
    SVNURL svnURL = entry.getURL();
    if (accessData != null) {
      // Change detection compares the stored commit time in millis with the entry date; an equal
      // or newer stored value means unmodified. An entry without a date takes the current time,
      // as the metadata below does, so it is read at every crawl.
      long lastModified = (entry.getDate() == null ? new Date() : entry.getDate()).getTime();
      String value = accessData.get(id.toString(), "date");
      if (value != null) {
        try {
          long registeredDate = Long.parseLong(value);
          if (registeredDate >= lastModified) {
            // data not modified
            return null;
          }
        } catch (NumberFormatException e) {
          // An unparsable stored date falls through and is overwritten, so the entry is treated as
          // modified.
          logger.error("illegal long: " + value, e);
        }
      }
      // The new date is recorded before the content is fetched; a failed fetch sets it back to 0
      // below, so the entry is read again at the next crawl.
      accessData.put(id.toString(), "date", String
          .valueOf(lastModified));
    }
    
    InputStream contentStream = null;
    try {
      ByteArrayOutputStream contentOutputStream = new ByteArrayOutputStream();
      SVNProperties fileProperties = new SVNProperties();
      // The whole file is buffered in memory, so very large files cost heap in proportion to their
      // size.
      this.repository.getFile(entry.getRelativePath(), -1, fileProperties,
          contentOutputStream);
      contentStream = new ByteArrayInputStream(contentOutputStream
          .toByteArray());
    } catch (Throwable t) {
      logger.warn("Problems with " + svnURL + " svn entry", t);
      // On any fetch failure a one-byte placeholder stream is used, so the object is still
      // reported, with metadata only.
      if (accessData != null) {
        accessData.put(id.toString(), "date", "0");
      }
      byte[] b = { ' ' };
      contentStream = new ByteArrayInputStream(b);
    }
    DataObject data = new FileDataObjectBase(id, source, container,
        contentStream);
    
    // add the metadata to the rdfcontainer
    data.getMetadata().add(TWIS_CRAWL_NS.SVN.RES.URL,
        svnURL.toString() == null ? "" : svnURL.toString());
    data.getMetadata()
        .add(TWIS_CRAWL_NS.SVN.RES.REVISION, entry.getRevision());
    Date changed = null;
    if (entry.getDate() == null) {
      changed = new Date();
    } else {
      changed = entry.getDate();
    }
    data.getMetadata().add(TWIS_CRAWL_NS.SVN.RES.MODIFIED, changed);
    data.getMetadata().add(TWIS_CRAWL_NS.SVN.RES.LASTAUTHOR,
        (entry.getAuthor() == null) ? "" : entry.getAuthor());
    data.getMetadata().add(TWIS_CRAWL_NS.SVN.RES.NAME, entry.getName() == null ? "" : entry.getName());
    data.getMetadata().add(TWIS_CRAWL_NS.SVN.RES.COMMITMESSAGE,
        (entry.getCommitMessage() == null) ? "" : entry.getCommitMessage());
    data.getMetadata().add(TWIS_CRAWL_NS.SVN.RES.SIZE, entry.getSize());
    
    return data;
  }

}
