/*
 * Handles crawler events for one crawl of one repository. New and changed data objects, other than
 * folders, go through a processor chosen for the crawler, and the resulting item is added to or
 * updated in the index. Each outcome is recorded in the crawl manager's log under the crawl id and
 * repository id. The handler also serves as its own RDF container factory, so each crawled object
 * gets a fresh, opened model. When the crawl stops, it logs the file summary from the repository's
 * current log.
 */
package org.miridor.is.backend.crawl;

import java.util.Collection;

import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.crawler.Crawler;
import org.semanticdesktop.aperture.crawler.CrawlerHandler;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.rdf.impl.RDFContainerImpl;
import org.semanticdesktop.aperture.vocabulary.NFO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.CrawlInfo;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.RepositoryLog;
import org.miridor.is.api.exception.CrawlStateException;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.api.osgi.CrawlManagerService;
import org.miridor.is.api.osgi.IndexManagerService;
import org.miridor.is.api.osgi.MetadataService;
import org.miridor.is.backend.crawl.processor.Processor;
import org.miridor.is.backend.crawl.processor.ProcessorException;
import org.miridor.is.backend.crawl.processor.impl.ProcessorFactory;

/**
 * Class: DefaultCrawlerHandler
 * Handler of crawler events
 * 
 */
public class DefaultCrawlerHandler implements CrawlerHandler, RDFContainerFactory {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * All five collaborators and identifiers are set once in the constructor; the crawl id and
	 * repoId key every crawl log entry this handler writes.
	 */
	private IndexManagerService im;
	private MetadataService mm;
	private CrawlInfo crawlInfo;
	private CrawlManagerService cm;
	private String repoId;

	/**
	 * Constructor
	 * 
	 * @param cm
	 *            Handler for crawl jobs -> low level
	 * @param im
	 *            Service for the index -> low level
	 * @param ci
	 *            Crawl job that started this crawler
	 * @param repoId
	 *            Name of the repository that is crawled
	 */
	public DefaultCrawlerHandler(CrawlManagerService cm, IndexManagerService im, MetadataService mm, CrawlInfo ci, String repoId) {
		this.cm = cm;
		this.im = im;
		this.mm = mm;
		this.crawlInfo = ci;
		this.repoId = repoId;
	}

	@Override
	public void accessingObject(Crawler crawler, String objectId) {
		logger.debug("Acessing object: " + objectId);
	}

	@Override
	public void clearFinished(Crawler crawler, ExitCode exitCode) {
		logger.info("Clear finished: " + exitCode);
	}

	@Override
	public void clearingObject(Crawler crawler, String objectId) {
		logger.info("Clearing object: " + objectId);

	}

	@Override
	public void clearStarted(Crawler crawler) {
		logger.info("Clear started");
	}

	@Override
	public void crawlStarted(Crawler crawler) {
		logger.debug("RepositoryCrawl started");
	}

	@Override
	public void crawlStopped(Crawler crawler, ExitCode exitCode) {
		// Stays "(unknown)" when the crawl manager has no current log for this repository, so the
		// summary line is still printed.
		String stats = "(unknown)";
		RepositoryLog rl = cm.getCurrentRepositoryLog(repoId);
		if (rl != null) {
			// Builds one line from the added, updated, removed, noop and error counts, e.g. " =>
			// (3) Added (1) Updated (0) Removed (5) Noop (0) Error ".
			stats = " => (" + rl.getFileSummary().getAdded() + ") Added (" + rl.getFileSummary().getUpdated() + ") Updated ("
					+ rl.getFileSummary().getRemoved() + ") Removed (" + rl.getFileSummary().getNoop() + ") Noop ("
					+ rl.getFileSummary().getError() + ") Error ";
		}
		logger.info("RepositoryCrawl finished (" + exitCode + ") for repository: " + repoId);
		logger.info(stats);

	}

	@Override
	public RDFContainerFactory getRDFContainerFactory(Crawler crawler, String objectId) {
		// Returning this makes the crawler call getRDFContainer below for every object it reports.
		return this;
	}

	@Override
	public RDFContainer getRDFContainer(URI uri) {

		// create an RDFContainer backed by a new, opened model
		Model model = RDF2Go.getModelFactory().createModel(uri);
		// RDF2Go models must be opened before statements can be added or read, and the crawler
		// fills this container with the object's metadata.
		model.open();

		return new RDFContainerImpl(model, uri);
	}

	@Override
	public void objectChanged(Crawler crawler, DataObject data) {
		logger.debug("Object changed: " + data.getID());
		
		// Folders are neither processed nor logged; isFolder has already disposed the object, so
		// returning here skips the dispose at the end.
		if (isFolder(data)) {
			return;
		}
		
		// If no processor matches the crawler, the object is only disposed and nothing is written
		// to the crawl log.
		Processor p = ProcessorFactory.getProcessor(crawler);
		if (p != null) {
			Indexable item = null;
			try {
				// A ProcessorException is logged as a crawl error and leaves item null, so the
				// index is not touched.
				item = p.process(crawler, data, cm.getRepositoryService());
			} catch (ProcessorException e) {
				logger.debug("Could NOT add Document '" + data.getID() + "' to the index! (Indexable is null)");
				cm.addCrawlLogError("" + crawlInfo.getCrawlId(), repoId, data.getID().toString(), "Indexable is null: " +
						e.getMessage());
			}
			if (item != null) {
				// Update document in the index
				try {
					im.updateItem(item);
					// FILE_UPDATED is logged only after updateItem succeeds; a failed update
					// produces only an error entry.
					cm.addCrawlLog("" + crawlInfo.getCrawlId(), repoId, data.getID().toString(), CrawlManager.FILE_UPDATED);
				} catch (IndexException e) {
					logger.debug("Could NOT update Document '" + data.getID() + "' in the index! Exception Message: " + e.getMessage());
					cm.addCrawlLogError("" + crawlInfo.getCrawlId(), repoId, data.getID().toString(), e.getMessage());					
				}
							
			} else {
				logger.debug("Indexable is still null");
			}
		}
		// Releases the object's resources on every path except the folder early return.
		data.dispose();
	}
	
	/**
	 * 
	 * Checks the type property of the digital object's metadata. If the nfo:Folder type is set returns true, false
	 * otherwise.
	 * 
	 * @param data the crawled digital object
	 * 
	 * @return returns true if the nfo:Folder type is set, false otherwise
	 */
	private boolean isFolder(DataObject data) {
		boolean res = false;
		
		// Reads every rdf:type value from the object's metadata; an object with several types
		// counts as a folder if any of them is nfo:Folder.
		Collection<?> types = data.getMetadata().getAll(new URIImpl("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"));
		if (types.contains(NFO.Folder)) {
			res = true;
			// Disposes the folder here because both callers return at once when this method yields
			// true.
			data.dispose();
		}
		
		return res;
	}

	@Override
	public void objectNew(Crawler crawler, DataObject data) {
		logger.debug("Object new: " + data.getID());
		
		if (isFolder(data)) {
			return;
		}

		// Tracks whether the index add succeeded, so the success log and document count run only
		// after a successful addItem.
		boolean added = false;
		Processor p = ProcessorFactory.getProcessor(crawler);
		if (p != null) {
			Indexable item = null;			
			try {
				item = p.process(crawler, data, cm.getRepositoryService());
			} catch (ProcessorException e) {
				logger.debug("Could NOT add Document '" + data.getID() + "' to the index! (Indexable is null)", e.getMessage());
				cm.addCrawlLogError("" + crawlInfo.getCrawlId(), repoId, data.getID().toString(), "Indexable is null: " +
						e.getMessage());
			}
			if (item != null) {
				added = true;
				// Add document to the index
				try {
					im.addItem(item);
				} catch (Exception e) {
					// Any exception from addItem, not just IndexException, is recorded as a crawl
					// error and cancels the success steps.
					added = false;
					logger.debug("Could NOT add Document '" + data.getID() + "' to the index! Exception Message: " + e.getMessage());
					cm.addCrawlLogError("" + crawlInfo.getCrawlId(), repoId, data.getID().toString(), e.getMessage());
				}
				if (added) {
					cm.addCrawlLog("" + crawlInfo.getCrawlId(), repoId, data.getID().toString(), CrawlManager.FILE_ADDED);
					logger.debug(crawlInfo.getCrawlName() + " Documents for CrawlInfo '" + crawlInfo.getNumDocs() + "'");
					try {
						// The document count grows only for successful adds, never for updates. A
						// CrawlStateException here is logged as an error, but the FILE_ADDED entry
						// written just before remains.
						crawlInfo.incNumDocs();
					} catch (CrawlStateException e) {
						logger.debug("_VERY_ strange error when adding Document '" + data.getID() + "' to the index! Exception Message: " +
								e.getMessage());
						cm.addCrawlLogError("" + crawlInfo.getCrawlId(), repoId, data.getID().toString(), e.getMessage());
					}
				} else {
					// Reached only when addItem threw, since added was set true just before the
					// attempt.
					logger.error("Indexable was null");
				}
			} // end if (item != null)
		} else {
			logger.error("No processor found for crawler");
		}
		data.dispose();
	}

	@Override
	public void objectNotModified(Crawler crawler, String id) {
		logger.debug("Object not modified: " + id);
		// Unchanged objects are logged as FILE_NOOP and add to the Noop count in the crawl
		// summary.
		cm.addCrawlLog("" + crawlInfo.getCrawlId(), repoId, id, CrawlManager.FILE_NOOP);
	}

	@Override
	public void objectRemoved(Crawler crawler, String id) {
		logger.debug("Object removed: " + id);
		// FILE_REMOVED is logged before the delete is attempted, so a failed delete leaves both a
		// removed entry and an error entry for the same id.
		cm.addCrawlLog("" + crawlInfo.getCrawlId(), repoId, id, CrawlManager.FILE_REMOVED);
			// remove document from the index
		try {
			im.deleteItem(id);
		} catch (IndexException e) {
			logger.warn("Could NOT remove Document '" + id + "' from the index! Exception Message: " + e.getMessage());
			cm.addCrawlLogError("" + crawlInfo.getCrawlId(), repoId, id, e.getMessage());
			// Logs the exception a second time, with its stack trace, only when debug logging is
			// enabled.
			if (logger.isDebugEnabled()) {
				logger.warn("Could NOT remove Document '" + id + "' from the index! Exception Message: {}", e);
			}
		}
	}
}
