/* Stand-in for the Aperture framework's CrawlerBase (not served by any registry here): written from its callers in 002_backend and NOTES.md. */
package org.semanticdesktop.aperture.crawler.base;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.AccessData;
import org.semanticdesktop.aperture.accessor.DataAccessorRegistry;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.accessor.base.FileDataObjectBase;
import org.semanticdesktop.aperture.crawler.Crawler;
import org.semanticdesktop.aperture.crawler.CrawlerHandler;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.datasource.DataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.subcrawler.SubCrawler;
import org.semanticdesktop.aperture.util.IOUtil;
import org.semanticdesktop.aperture.vocabulary.NFO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of all crawlers. crawl() tells the handler the crawl started, loads the access data, runs
 * crawlObjects(), and - only when that COMPLETED - reports every id of the previous crawl that
 * was not reported again (and is no entry of an archive reported unchanged) as removed and forgets
 * it; then it stores the access data and tells the handler the crawl stopped. Any report* call
 * marks its id as seen.
 */
public abstract class CrawlerBase implements Crawler {

	private static Logger logger = LoggerFactory.getLogger(CrawlerBase.class);

	protected DataSource source;

	/** Null for a connection test: then every object is new and nothing is stored. */
	protected AccessData accessData;

	protected DataAccessorRegistry accessorRegistry;

	private CrawlerHandler handler;

	private volatile boolean stopRequested;

	private final Set<String> seenIds = new HashSet<String>();

	/** Ids reported unchanged: the entries of such an archive were not read again but still exist. */
	private final Set<String> unmodifiedIds = new HashSet<String>();

	/** Archive entries waiting to be reported, each with whether its id was known. */
	private final List<DataObject> pendingObjects = new ArrayList<DataObject>();
	private final List<Boolean> pendingKnown = new ArrayList<Boolean>();
	private boolean reportingPending;

	/** Crawls the source, reporting its objects; the outcome is the crawl's exit code. */
	protected abstract ExitCode crawlObjects();

	public void crawl() {
		handler.crawlStarted(this);
		seenIds.clear();
		unmodifiedIds.clear();
		Set<String> previousIds = new HashSet<String>();
		if (accessData != null) {
			try {
				accessData.initialize();
			} catch (IOException e) {
				logger.error("Cannot load the access data, crawling as if it were empty", e);
			}
			previousIds = accessData.getStoredIDs();
		}
		ExitCode exitCode = crawlObjects();
		reportPendingObjects();
		if (accessData != null) {
			if (exitCode == ExitCode.COMPLETED) {
				previousIds.removeAll(seenIds);
				for (String id : previousIds) {
					if (!isInUnmodifiedArchive(id)) {
						handler.objectRemoved(this, id);
						accessData.remove(id);
					}
				}
			}
			try {
				accessData.store();
			} catch (IOException e) {
				logger.error("Cannot store the access data", e);
			}
		}
		handler.crawlStopped(this, exitCode);
	}

	public void stop() {
		stopRequested = true;
	}

	public boolean isStopRequested() {
		return stopRequested;
	}

	public void setCrawlerHandler(CrawlerHandler handler) {
		this.handler = handler;
	}

	public DataSource getDataSource() {
		return source;
	}

	public void setDataSource(DataSource source) {
		this.source = source;
	}

	public void setAccessData(AccessData accessData) {
		this.accessData = accessData;
	}

	public void setDataAccessorRegistry(DataAccessorRegistry accessorRegistry) {
		this.accessorRegistry = accessorRegistry;
	}

	/** The handler's factory for the container of the object with this id. */
	protected RDFContainerFactory getRDFContainerFactory(String url) {
		return handler.getRDFContainerFactory(this, url);
	}

	protected void reportAccessingObject(String url) {
		seenIds.add(url);
		handler.accessingObject(this, url);
	}

	protected void reportNewDataObject(DataObject object) {
		seenIds.add(object.getID().toString());
		handler.objectNew(this, object);
		reportPendingObjects();
	}

	protected void reportModifiedDataObject(DataObject object) {
		seenIds.add(object.getID().toString());
		handler.objectChanged(this, object);
		reportPendingObjects();
	}

	protected void reportUnmodifiedDataObject(String url) {
		seenIds.add(url);
		unmodifiedIds.add(url);
		handler.objectNotModified(this, url);
	}

	/**
	 * Reports each entry of the archive as an object with the id "parent id!/entry path"; an entry
	 * counts as unchanged when its time ("date") and size ("byteSize") equal those stored in the
	 * access data. New and changed entries are reported once the handler is done with the object
	 * being reported, since a processor handles one object at a time (see ProcessorBase). The
	 * charset is not used: entries are binary content.
	 */
	public void runSubCrawler(SubCrawler subCrawler, DataObject parent, InputStream stream, Charset charset,
			String mimeType) throws Exception {
		final String parentId = parent.getID().toString();
		subCrawler.subCrawl(parent.getID(), stream, new SubCrawler.EntryHandler() {

			public void entry(String path, long time, InputStream content) throws IOException {
				if (isStopRequested()) {
					return;
				}
				String url;
				try {
					url = parentId + "!/" + new java.net.URI(null, null, path, null).getRawPath();
				} catch (URISyntaxException e) {
					throw new IOException(e);
				}
				reportAccessingObject(url);
				byte[] bytes = IOUtil.readBytes(content, Integer.MAX_VALUE);
				String date = String.valueOf(time);
				String size = String.valueOf(bytes.length);
				boolean known = accessData != null && accessData.isKnownId(url);
				if (accessData != null) {
					if (date.equals(accessData.get(url, "date")) && size.equals(accessData.get(url, "byteSize"))) {
						reportUnmodifiedDataObject(url);
						return;
					}
					accessData.put(url, "date", date);
					accessData.put(url, "byteSize", size);
				}
				URI id = new URIImpl(url);
				RDFContainer metadata = getRDFContainerFactory(url).getRDFContainer(id);
				metadata.add(NFO.fileLastModified, new Date(time));
				metadata.add(NFO.fileSize, bytes.length);
				pendingObjects.add(new FileDataObjectBase(id, source, metadata, new ByteArrayInputStream(bytes)));
				pendingKnown.add(known);
			}
		});
	}

	private boolean isInUnmodifiedArchive(String id) {
		for (int i = id.indexOf("!/"); i >= 0; i = id.indexOf("!/", i + 2)) {
			if (unmodifiedIds.contains(id.substring(0, i))) {
				return true;
			}
		}
		return false;
	}

	private void reportPendingObjects() {
		if (reportingPending) {
			return;
		}
		reportingPending = true;
		try {
			while (!pendingObjects.isEmpty()) {
				DataObject object = pendingObjects.remove(0);
				if (pendingKnown.remove(0)) {
					reportModifiedDataObject(object);
				} else {
					reportNewDataObject(object);
				}
			}
		} finally {
			reportingPending = false;
		}
	}
}
