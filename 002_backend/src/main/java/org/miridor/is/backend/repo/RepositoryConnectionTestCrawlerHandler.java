/*
 * Crawler callback that tests whether a repository can be reached. The first non-null DataObject
 * passed to objectNew sets connectionSuccess and stops the crawler. The caller then reads the
 * result through isConnectionSuccess. The handler is also its own RDFContainerFactory and gives
 * each URI a new opened RDF2Go model. The other callbacks only log, apart from objectChanged,
 * which also disposes its object.
 */
package org.miridor.is.backend.repo;

import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.crawler.Crawler;
import org.semanticdesktop.aperture.crawler.CrawlerHandler;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.rdf.impl.RDFContainerImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryConnectionTestCrawlerHandler implements CrawlerHandler, RDFContainerFactory {
  /**
   * Stays false unless objectNew gets a non-null object. Nothing resets it, so each test needs a
   * new handler.
   */
  private boolean connectionSuccess = false;
  private Logger logger = LoggerFactory.getLogger(this.getClass());

  public void accessingObject(Crawler crawler, String url) {
    logger.info("Accessing Object {}", url);
  }

  public void clearFinished(Crawler crawler, ExitCode exitCode) {
    logger.info("Clear Finished");
  }

  public void clearStarted(Crawler crawler) {
    logger.info("Clear Started");
  }

  public void clearingObject(Crawler crawler, String url) {
    logger.info("Clearing Object {}", url);
  }

  public void crawlStarted(Crawler crawler) {
    logger.info("Connection Test Started");
  }

  public void crawlStopped(Crawler crawler, ExitCode exitCode) {
    logger.info("Crawl Stopped {}", exitCode);
  }

  public RDFContainerFactory getRDFContainerFactory(Crawler crawler, String url) {
    return this;
  }

  public void objectChanged(Crawler crawler, DataObject data) {
    logger.info("object changed {}", data.getID());
    data.dispose();
  }

  public void objectNew(Crawler crawler, DataObject data) {
    if (data != null) {
      logger.info("Received a DataObject {} connection succed!", data.getID());
      connectionSuccess = true;
      // One object is enough to prove the connection, so the crawl stops instead of fetching the
      // rest.
      crawler.stop();
    } else {
      logger.info("Could no receive a DataObject!");
    }
    // Objects are disposed straight away because the test keeps none of their data.
    if (data != null) {
      data.dispose();
    }
  }

  public void objectNotModified(Crawler crawler, String url) {
    logger.info("object Not Modified {}", url);

  }

  public void objectRemoved(Crawler crawler, String url) {
    logger.info("object removed {}", url);
  }

  public RDFContainer getRDFContainer(URI uri) {
    // The model is opened before it is wrapped, so the container can be written to at once.
    Model model=RDF2Go.getModelFactory().createModel(uri);
    model.open();
    return new RDFContainerImpl(model,uri);
  }

  public boolean isConnectionSuccess() {
    return connectionSuccess;
  }

}
