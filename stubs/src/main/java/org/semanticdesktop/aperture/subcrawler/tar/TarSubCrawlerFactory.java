/* Stand-in for the Aperture framework's TarSubCrawlerFactory (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.subcrawler.tar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.subcrawler.SubCrawler;
import org.semanticdesktop.aperture.subcrawler.SubCrawlerFactory;

/**
 * Sub crawler for tar archives (commons-compress).
 */
public class TarSubCrawlerFactory implements SubCrawlerFactory {

	public Set<String> getSupportedMimeTypes() {
		return new HashSet<String>(Arrays.asList("application/x-tar", "application/x-gtar"));
	}

	public SubCrawler get() {
		return new SubCrawler() {

			public void subCrawl(URI parentId, InputStream stream, EntryHandler handler) throws IOException {
				TarArchiveInputStream tar = new TarArchiveInputStream(stream);
				for (TarArchiveEntry entry = tar.getNextTarEntry(); entry != null; entry = tar.getNextTarEntry()) {
					if (entry.isFile()) {
						handler.entry(entry.getName(), entry.getModTime().getTime(), tar);
					}
				}
			}
		};
	}
}
