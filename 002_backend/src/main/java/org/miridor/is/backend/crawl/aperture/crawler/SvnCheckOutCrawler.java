package org.miridor.is.backend.crawl.aperture.crawler;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

import org.semanticdesktop.aperture.accessor.DataAccessor;
import org.semanticdesktop.aperture.accessor.DataAccessorFactory;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.accessor.UrlNotFoundException;
import org.semanticdesktop.aperture.vocabulary.FRESNEL;
import org.miridor.is.api.exception.CrawlException;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.backend.util.Path;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;

/**
 * Crawler implementation that can crawl content from a svn repository.
 * <p>
 * This crawler checks out the full content to a temporary directory and
 * crawls its files with two sorts of crawl events, either a
 * NewObjectCrawlerEvent or ModifiedObjectCrawlerEvent. The urls of received
 * resources are of type file:// and not of type svn://.
 */
public class SvnCheckOutCrawler extends AbstractSvnCrawler {
  
  /**
   * local representation of crawling module location
   */
  private File svnModuleLocation;
  
  /**
   * parameters passed to the file data accessor
   */
  private HashMap params;
  
  /**
   * factory of the file data accessor
   */
  private DataAccessorFactory accessorFactory;
  
  /**
   * update client
   */
  protected SVNUpdateClient updateClient;
  
  /**
   * default constructor
   */
  public SvnCheckOutCrawler() {
  }
  
  /**
   * sets the checkout directory
   * 
   * @return string representation of the temporary checkout path location
   * @throws FileException
   *           if the base path cannot be determined
   */
  private String setupCheckOutLocation() throws FileException {
    // The checkout directory is derived from the base path by dropping its last three segments and
    // appending svn_tmp, e.g. /a/b/c/d/e gives a/b/svn_tmp. StringTokenizer discards the leading
    // separator, so an absolute path comes back without it.
    String baselocation = Path.getPath("");
    StringTokenizer st = new StringTokenizer(baselocation, File.separator);
    String subPath = "";
    int tokenCount = 0;
    String[] tokens = new String[st.countTokens()];
    while (st.hasMoreTokens()) {
      tokens[tokenCount] = st.nextToken();
      tokenCount++;
    }
    // With three or fewer segments the loop never runs and the result is just "svn_tmp", relative
    // to the working directory.
    for (tokenCount = 0; tokenCount < (tokens.length - 3); tokenCount++) {
      subPath += tokens[tokenCount] + File.separator;
    }
    return subPath + "svn_tmp";
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * org.miridor.is.backend.crawl.aperture.crawler.AbstractSvnCrawler#crawlSVNContents
   * ()
   */
  @Override
  protected void crawlSVNContents() throws CrawlException {
    try {
      // The repository session is closed before checking out, because from here on all work goes
      // through the client manager and the local copy.
      repository.closeSession();
    } catch (Exception e) {
      throw new CrawlException(new Throwable(
          "Proplems when closing session with svn repository", e));
    }
    // This avoids a doubled separator when the module path already starts with a slash.
    if (repositoryLocationURL.getPath().startsWith("/")) {
      svnModuleLocation = new File(svnCheckOutLocation
          + repositoryLocationURL.getPath());
    } else {
      svnModuleLocation = new File(svnCheckOutLocation + File.separator
          + repositoryLocationURL.getPath());
    }
    
    try {
      logger.info("Starting to Check Out '" + repositoryLocationURL + "'");
      logger.info("to '" + svnModuleLocation + "' ...");
      long rev = checkout(svnurl, SVNRevision.HEAD, svnModuleLocation, true);
      logger.info("Checked Out Revision " + rev);
    } catch (SVNException e) {
      // A stop request can surface as an SVNException through the canceller; in that case the
      // crawl ends quietly instead of failing.
      if (isStopRequested()) {
        return;
      }
      // 155000 is the working copy error category
      if (e.getErrorMessage().getErrorCode().getCategory() == SVNErrorCode.WC_CATEGORY) {
        // Only working-copy errors, such as a locked copy left by an interrupted run, are retried,
        // and only once after a successful cleanup.
        if (!cleanUpWorkingCopy()) {
          throw new CrawlException(e);
        } else {
          logger.info("Performed svn clean up successfull");
          try {
            logger.info("Starting to Check Out '" + repositoryLocationURL + "'");
            long rev = checkout(svnurl, SVNRevision.HEAD, svnModuleLocation,
                true);
            logger.info("Checked Out Revision " + rev);
          } catch (SVNException e2) {
            // The retry failure is reported with the first exception, so the cause from the second
            // attempt is not carried along.
            throw new CrawlException(e);
          }
        }
      } else {
        throw new CrawlException(e);
      }
    }
    try {
      logger.info("Staring to Crawl Checked Out Files ... ");
      crawlFiles();
      logger.info("Crawling of Checked Out Files Finised");
    } catch (Exception e) {
      throw new CrawlException("Proplems when Crawling Checkt out files of Module '"
          + sourceURL + "' at local filesystem at '" + svnModuleLocation + "'",
          e);
    }
  }
  
  /**
   * Cleanup failures are logged and reported as false so the caller can turn them into a
   * CrawlException with the original error.
   */
  private boolean cleanUpWorkingCopy() {
    try {
      logger.info("trying to perform svn clean up with "
          + svnModuleLocation);
      svnClientManager.getWCClient().doCleanup(svnModuleLocation);
      return true;
    } catch (SVNException e) {
      logger.error(e.getMessage(), e.getCause());
      return false;
    }
  }
  
  /**
   * A fresh handler is installed as both canceller and event handler on every checkout, so each
   * attempt is checked the same way.
   */
  private long checkout(SVNURL url, SVNRevision revision, File destPath,
      boolean isRecursive) throws SVNException {
    updateClient = svnClientManager.getUpdateClient();
    updateClient.setIgnoreExternals(false);
    FreeDiskSpaceCheckHandler handler = new FreeDiskSpaceCheckHandler();
    svnClientManager.setCanceller(handler);
    updateClient.setEventHandler(handler);
    return updateClient.doCheckout(url, destPath, revision, revision,
        isRecursive);
  }
  
  //
  //
  //
  //
  //
  // DEALING WITH CRAWLING OF THE CHECK OUT LOCATION
  //
  //
  //
  //
  //
  /**
   * crawls through the filesystem at the checked out location
   */
  private void crawlFiles() {
    // The parameter map is reused for every file and is cleared before each use.
    params = new HashMap(2);
    // This must run before the walk because crawlSingleFile dereferences accessorFactory.
    getAccessorFactory();
    crawlFiles(svnModuleLocation);
    logger.info("finished with crawling of the Files");
  }
  
  /**
   * crawls through the located directory and its subdirectories
   * <p>
   * filters out the .svn subdirectory of each directory
   * 
   * @param file
   */
  private void crawlFiles(File file) {
    // Working-copy metadata directories are skipped at any depth, including the root.
    if (!file.getName().equals(".svn")) {
      if (file.isDirectory()) {
        // listFiles can return null on an I/O error, which would throw here.
        for (File f : file.listFiles()) {
          // This tests the parent, which is always a directory at this point, so every child
          // recurses and files are reached through the else at line 208.
          if (file.isDirectory()) {
            crawlFiles(f);
          } else {
            crawlSingleFile(f);
          }
        }
      } else {
        crawlSingleFile(file);
      }
    }
  }
  
  private String generateSVNURL(File file) throws IOException {
    URI modlocURI = svnModuleLocation.toURI();
    URI fileURI = file.toURI();
    // The relative location is what follows the module URI, e.g. module file:/tmp/m/ and file
    // file:/tmp/m/src/A.java give src/A.java. Directory URIs end with a slash, which keeps the cut
    // aligned.
    int start = modlocURI.toString().length();
    int end = fileURI.toString().length();
    String relLoc = fileURI.toString().substring(start, end);
    return repositoryLocationURL.toString() + "/" + relLoc;
  }
  
  /**
   * single file crawling is handled here
   * 
   * @param f
   *          the checked out file to be crawled
   */
  protected void crawlSingleFile(File f) {
    // Stop requests are checked per file so a long walk can end without processing the remaining
    // files.
    if (isStopRequested()) {
      return;
    }
    String url;
    String fileURI = f.toURI().toString();
    try {
      url = generateSVNURL(f);
      logger.debug("Processing '" + f.toURI() + "' ...");
      logger.debug("for Rresource '" + url + "'");
    } catch (Exception e) {
      logger.error("Could not generated the SVN URL for resource", e);
      return;
    }
    // The object's id is the local file URI, as the file accessor keys it.
    reportAccessingObject(fileURI);
    // Without access data every file counts as new, and change detection is left to the accessor.
    boolean knownObject = (accessData == null) ? false : accessData.isKnownId(fileURI);
    RDFContainerFactory containerFactory = getRDFContainerFactory(url);
    
    params.clear();
    params.put("file", f);
    
    DataAccessor accessor = accessorFactory.get();
    
    DataObject data = null;
    try {
      // The accessor is addressed by the local file URI, but the reported object carries the
      // repository URL as FRESNEL.uri.
      data = accessor.getDataObjectIfModified(f.toURI().toString(), source,
          accessData, params, containerFactory);
      if (data != null) {
        data.getMetadata().add(FRESNEL.uri, url);
      }
      if (data == null) {
        reportUnmodifiedDataObject(fileURI);
      } else {
        data.getMetadata().add(FRESNEL.uri, url);
        if (knownObject) {
          reportModifiedDataObject(data);
        } else {
          reportNewDataObject(data);
        }
      }
    } catch (UrlNotFoundException e) {
      // Per-file failures are logged and skipped so one unreadable file does not abort the crawl.
      logger.warn("unable to access " + url, e);
    } catch (IOException e) {
      logger.warn("I/O error while processing " + url, e);
    }
  }
  
  private void getAccessorFactory() {
    if (accessorRegistry == null) {
      throw new IllegalStateException("DataAccessorRegistry not set");
    }
    // Only the first registered file accessor factory is used; with several, the choice follows
    // the set's iteration order.
    Set factories = accessorRegistry.get("file");
    if (factories == null || factories.isEmpty()) {
      throw new IllegalStateException(
          "Could not retrieve a file data accessor");
    }
    accessorFactory = (DataAccessorFactory) factories.iterator().next();
  }
  
}
