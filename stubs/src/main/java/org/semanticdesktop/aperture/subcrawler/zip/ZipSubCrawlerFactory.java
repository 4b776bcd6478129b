/* Stand-in for the Aperture framework's ZipSubCrawlerFactory (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.subcrawler.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.subcrawler.SubCrawler;
import org.semanticdesktop.aperture.subcrawler.SubCrawlerFactory;

/**
 * Sub crawler for zip archives (java.util.zip).
 */
public class ZipSubCrawlerFactory implements SubCrawlerFactory {

	public Set<String> getSupportedMimeTypes() {
		return Collections.singleton("application/zip");
	}

	public SubCrawler get() {
		return new SubCrawler() {

			public void subCrawl(URI parentId, InputStream stream, EntryHandler handler) throws IOException {
				ZipInputStream zip = new ZipInputStream(stream);
				for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
					if (!entry.isDirectory()) {
						handler.entry(entry.getName(), entry.getTime(), zip);
					}
				}
			}
		};
	}
}
