/* Stand-in for the Aperture framework's BZip2SubCrawlerFactory (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.subcrawler.bzip2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.subcrawler.SubCrawler;
import org.semanticdesktop.aperture.subcrawler.SubCrawlerFactory;

/**
 * Sub crawler for bzip2 files (commons-compress): one entry, named as the parent without its last
 * extension; bzip2 keeps no time, so the entry's time is 0.
 */
public class BZip2SubCrawlerFactory implements SubCrawlerFactory {

	public Set<String> getSupportedMimeTypes() {
		return Collections.singleton("application/x-bzip2");
	}

	public SubCrawler get() {
		return new SubCrawler() {

			public void subCrawl(URI parentId, InputStream stream, EntryHandler handler) throws IOException {
				String name = parentId.toString().replaceFirst("^.*/", "").replaceFirst("\\.[^.]*$", "");
				handler.entry(name, 0, new BZip2CompressorInputStream(stream));
			}
		};
	}
}
