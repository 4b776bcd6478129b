/* Stand-in for the Aperture framework's SubCrawler (not served by any registry here): written from its callers in 002_backend (ProcessorBase through Crawler.runSubCrawler). */
package org.semanticdesktop.aperture.subcrawler;

import java.io.IOException;
import java.io.InputStream;

import org.ontoware.rdf2go.model.node.URI;

/**
 * Reads the entries of a container object (an archive).
 */
public interface SubCrawler {

	/** Receives the file entries of an archive. */
	interface EntryHandler {

		/** One entry: its path in the archive, its time (ms) and its content, readable during the call. */
		void entry(String path, long time, InputStream content) throws IOException;
	}

	/** Hands every file entry of the archive read from the stream to the handler, in order. */
	void subCrawl(URI parentId, InputStream stream, EntryHandler handler) throws IOException;
}
