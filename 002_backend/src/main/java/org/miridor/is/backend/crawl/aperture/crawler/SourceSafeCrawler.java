/*
 * Walks a version-control database opened through a COM interface, starting at the root project
 * "$/". It checks out each file into a local directory and reports it as an RDF file data object.
 * crawlObjects reads credentials and the database path from the data source, sets the local
 * storage path, initialises OLE and opens the database. crawlSourceSafe then recurses through
 * projects, creating matching local directories, and hands files to crawlSingleItem.
 * crawlSingleItem and get use accessData, keyed by file URI, to skip files whose version number is
 * unchanged and to attach version metadata to the rest. The storage path has to be set before any
 * item is crawled, since every local path is built on it.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import com.jacob.com.ComException;
import com.ms.vss.IVSSDatabase;
import com.ms.vss.IVSSItem;
import com.ms.vss.IVSSItems;
import com.ms.vss.IVSSVersion;
import com.ms.vss.IVSSVersions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import org.eclipse.swt.internal.win32.OS;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.accessor.base.FileDataObjectBase;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.semanticdesktop.aperture.datasource.config.ConfigurationUtil;
import org.semanticdesktop.aperture.datasource.web.WebDataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;
import org.miridor.is.backend.util.Path;

public class SourceSafeCrawler extends CrawlerBase {
	
	private static final String VSS_PROG_ID = "SourceSafe";
	/**
	 * Relative name passed to setLocalSourceSafeStoragePath to form the local checkout root.
	 */
	private static final String SOURCESAFE_TEMP_DIRECTORY = "sourcesafe_temp";
	/**
	 * Local checkout root ending in "/", to which item paths without their leading "$" are
	 * appended.
	 */
	private String localSourceSafeStoragePath;

	protected Logger logger = LoggerFactory.getLogger(getClass());

	private String userName;
	private String passWord;
	private String sourceUrl;
	private IVSSDatabase database;
	
	/**
	 * Any exception ends the crawl with FATAL_ERROR, including a failed cast, a FileException from
	 * the storage path and COM errors; COM errors get an extra log line.
	 */
	@Override
	protected ExitCode crawlObjects() {
		
		try {
			// use this crawler to get metadata  
			WebDataSource source = (WebDataSource) getDataSource();
			RDFContainer configuration = source.getConfiguration();
			userName = ConfigurationUtil.getUsername(configuration);
			passWord = ConfigurationUtil.getPassword(configuration);
			sourceUrl = source.getRootUrl();

			setLocalSourceSafeStoragePath(SOURCESAFE_TEMP_DIRECTORY);

			// init
			OS.OleInitialize(0);

			database = new IVSSDatabase(VSS_PROG_ID);
			database.open(sourceUrl, userName, passWord);

			IVSSItem project = database.getVSSItem("$/");

			crawlSourceSafe(project);

			database.dispose();
		} catch (Exception e) {
			logger.error(e.getMessage());
			if (e instanceof ComException)
				logger.error("There is some error with the SourceSafe COM+ Interface");

			return (ExitCode.FATAL_ERROR);
		}

		if (isStopRequested()) {
			return ExitCode.STOP_REQUESTED;
		} else {
			return ExitCode.COMPLETED;
		}
	}
	
	private void crawlSourceSafe(IVSSItem item) {
		if (isStopRequested()) {
			return;
		}

		// Type 0 items are projects and type 1 items are files; other types are ignored.
		int type = item.getType();
		if (type == 0) { /* project */
			// The leading "$" of the spec is dropped, so "$/a/b" maps to the storage root followed
			// by "/a/b".
			String pathName = item.getSpec().substring(1,
					item.getSpec().length());
			String fullPathName = getLocalSourceSafeStoragePath() + pathName;

			File pathFile = new File(fullPathName);

			if (!pathFile.exists()) {
				boolean success = pathFile.mkdirs();
				// A failed mkdirs is only logged, and the walk goes on into the project's
				// children.
				if (!success) {
					logger.error("Couldn't create " + fullPathName);
				}
			}

			// Children are crawled depth first; the stop check at the top of each call ends the
			// walk early.
			IVSSItems items = item.getItems(true);
			Collection<IVSSItem> coll = items.getCollection();

			for (IVSSItem i : coll) {
				crawlSourceSafe(i);
			}

		} else if (type == 1) { /* file */
			this.crawlSingleItem(item);
		}
	}

	private void crawlSingleItem(IVSSItem item) {
		if (item.getType() != 1) // only file type
			return;

		DataObject data = null;
		String fileName = item.getName();
		// Spaces become underscores so the file name and its project path can be used in a URI.
		// The id holds the path, so files with the same name in different projects differ.
		fileName=fileName.replace(' ','_');
		logger.info("Crawling " + item.getSpec());
		// For example, spec "$/my dir/a b.txt" gives the path "/my_dir/a_b.txt" after the fixed
		// prefix.
		URI id = new URIImpl("http://www.crawler.example/sourcesafe/res" + item.getSpec().substring(1).replace(' ','_'));
		reportAccessingObject(id.toString());
		// Read before get stores the version number, so knownObject reflects earlier crawls.
		boolean knownObject = (accessData == null ? false : accessData.isKnownId(id.toString()));

		RDFContainerFactory containerFactory = getRDFContainerFactory(id.toString());
		RDFContainer container = containerFactory.getRDFContainer(id);

		String pathFileName = item.getSpec().substring(1, item.getSpec().length());

		// Checks the item out to the local mirror of its path; the stream opened below reads that
		// copy.
		item.get(getLocalSourceSafeStoragePath() + pathFileName, 0);

		InputStream contentStream = null;
		try {
			contentStream = new BufferedInputStream(new FileInputStream( getLocalSourceSafeStoragePath() + pathFileName));
		} catch (FileNotFoundException e) {
			logger.error("Temporary file not found...", e);
		}
		
		// If the checked-out copy can't be opened, the file is skipped and nothing is reported for
		// it beyond the log.
		if(contentStream == null){
			return ;
		}
		
		data = get(id, container, contentStream, fileName, item);

		// A null result means unchanged. The container and the open content stream are not passed
		// on in this branch, so both are released here.
		if (data == null) {// object is unmodified
            reportUnmodifiedDataObject(id.toString());
            container.dispose();
            try {
                contentStream.close();
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
        else if (knownObject) {
            reportModifiedDataObject(data);
        }
        else {
            reportNewDataObject(data);
        }
	}
	
	/**
	 * The current version number is the change marker, stored under the "byteSize" key: a stored 7
	 * and a current 7 give null. Otherwise the new number is stored and a file data object is
	 * built over the stream.
	 */
	private DataObject get(URI id, RDFContainer container, InputStream contentStream, String fileName, IVSSItem item) {
		
		// lookup accessdata
        if (accessData != null){
            long lastModifiedVersionNr = item.getVersionNumber();
            String value = accessData.get(id.toString(), "byteSize");
            if (value != null) {
                try {
                    long registeredVersionNr = Long.parseLong(value);
                    if (registeredVersionNr == lastModifiedVersionNr){
                        return null;
                    }
                }
                catch (NumberFormatException e) {
                	logger.error("illegal long: " + value, e);
                }
            }
            accessData.put(id.toString(),"byteSize", String.valueOf(lastModifiedVersionNr));
        }
        
        // construct data-object
        DataObject data = new FileDataObjectBase(id, source, container, contentStream);
        // Metadata is added only for the returned version whose number equals the item's current
        // one; if none matches, the object carries no version metadata.
        IVSSVersions versions = item.getVersions(0);
        Collection<IVSSVersion> coll = versions.getNext(2000);

        for (IVSSVersion i : coll) {
            if (i.getVersionNumber() == item.getVersionNumber()) {
                data.getMetadata().add(TWIS_CRAWL_NS.SOURCE_SAFE.RES.DATE, i.getDate());
    			data.getMetadata().add(TWIS_CRAWL_NS.SOURCE_SAFE.RES.AUTHOR, i.getUsername());
    			data.getMetadata().add(TWIS_CRAWL_NS.SOURCE_SAFE.RES.VERSION, i.getVersionNumber());
    			data.getMetadata().add(TWIS_CRAWL_NS.SOURCE_SAFE.RES.COMMENT, i.getComment());
    			data.getMetadata().add(TWIS_CRAWL_NS.SOURCE_SAFE.RES.LABEL, i.getLabel());
    			data.getMetadata().add(TWIS_CRAWL_NS.SOURCE_SAFE.RES.LABELCOMMENT, i.getLabelComment());
    			// The file name here has spaces turned into underscores, while the path name below
    			// is the raw spec.
    			data.getMetadata().add(TWIS_CRAWL_NS.SOURCE_SAFE.RES.FILENAME, fileName);
    			data.getMetadata().add(TWIS_CRAWL_NS.SOURCE_SAFE.RES.PATHNAME, item.getSpec());
            }
        }
        
		return (data);
	}

	/**
	 * Specifies the path where the checked-out files are stored.
	 * 
	 * @param relativeLocalSourceSafeStoragePath
	 * @throws FileException
	 */
	public void setLocalSourceSafeStoragePath(String relativeLocalSourceSafeStoragePath) throws FileException {
		this.localSourceSafeStoragePath = Path.getPath(relativeLocalSourceSafeStoragePath);
		// A trailing "/" is added when missing, so item paths can be appended directly.
		if (!this.localSourceSafeStoragePath.endsWith("/")) {
			this.localSourceSafeStoragePath += "/";
		}
	}

	/**
	 * Returns the path where the checked-out files are stored.
	 */
	public String getLocalSourceSafeStoragePath() {
		return localSourceSafeStoragePath;
	}
}
