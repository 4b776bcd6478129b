/* Stand-in for the Aperture framework's FileSystemCrawler (not served by any registry here): written from its callers in 002_backend (CrawlerFactory, FileSystemProcessor). */
package org.semanticdesktop.aperture.crawler.filesystem;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.semanticdesktop.aperture.accessor.DataAccessor;
import org.semanticdesktop.aperture.accessor.DataAccessorFactory;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.semanticdesktop.aperture.datasource.filesystem.FileSystemDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Walks the root folder of its FileSystemDataSource, folders before their contents, and reports
 * each folder and file, read through the registry's "file" accessor, as new, changed (its date or
 * size differs from the access data) or unchanged. Ids are the "file:" URLs of the files.
 */
public class FileSystemCrawler extends CrawlerBase {

	private static Logger logger = LoggerFactory.getLogger(FileSystemCrawler.class);

	private DataAccessor accessor;

	@Override
	protected ExitCode crawlObjects() {
		String root = ((FileSystemDataSource) getDataSource()).getRootFolder();
		File rootFolder = root.startsWith("file:") ? new File(java.net.URI.create(root)) : new File(root);
		if (!rootFolder.isDirectory()) {
			logger.error("Root folder " + rootFolder + " is not a folder");
			return ExitCode.FATAL_ERROR;
		}
		DataAccessorFactory factory = accessorRegistry.get("file").iterator().next();
		accessor = factory.get();
		crawl(rootFolder);
		return isStopRequested() ? ExitCode.STOP_REQUESTED : ExitCode.COMPLETED;
	}

	private void crawl(File file) {
		if (isStopRequested()) {
			return;
		}
		String url = file.toURI().toString();
		reportAccessingObject(url);
		boolean known = accessData != null && accessData.isKnownId(url);
		Map<String, File> params = Collections.singletonMap("file", file);
		DataObject object;
		try {
			object = accessor.getDataObjectIfModified(url, source, accessData, params, getRDFContainerFactory(url));
		} catch (IOException e) {
			logger.warn("Cannot read " + url, e);
			return;
		}
		if (object == null) {
			reportUnmodifiedDataObject(url);
		} else if (known) {
			reportModifiedDataObject(object);
		} else {
			reportNewDataObject(object);
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				crawl(child);
			}
		}
	}
}
