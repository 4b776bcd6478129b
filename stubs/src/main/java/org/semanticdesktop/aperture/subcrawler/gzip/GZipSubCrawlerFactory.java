/* Stand-in for the Aperture framework's GZipSubCrawlerFactory (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.subcrawler.gzip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipParameters;
import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.subcrawler.SubCrawler;
import org.semanticdesktop.aperture.subcrawler.SubCrawlerFactory;

/**
 * Sub crawler for gzip files (commons-compress): one entry, named as stored in the gzip header,
 * else as the parent without its last extension.
 */
public class GZipSubCrawlerFactory implements SubCrawlerFactory {

	public Set<String> getSupportedMimeTypes() {
		return new HashSet<String>(Arrays.asList("application/gzip", "application/x-gzip"));
	}

	public SubCrawler get() {
		return new SubCrawler() {

			public void subCrawl(URI parentId, InputStream stream, EntryHandler handler) throws IOException {
				GzipCompressorInputStream gzip = new GzipCompressorInputStream(stream);
				GzipParameters header = gzip.getMetaData();
				String name = header.getFilename();
				if (name == null) {
					name = parentId.toString().replaceFirst("^.*/", "").replaceFirst("\\.[^.]*$", "");
				}
				handler.entry(name, header.getModificationTime(), gzip);
			}
		};
	}
}
