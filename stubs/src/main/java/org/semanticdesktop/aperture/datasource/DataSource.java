/* Stand-in for the Aperture framework's DataSource (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.datasource;

import org.semanticdesktop.aperture.rdf.RDFContainer;

/**
 * A source of data objects (folder, web site, mail box, ...) described by its configuration.
 */
public interface DataSource {

	/**
	 * The configuration of the source (root, credentials, crawl settings).
	 */
	RDFContainer getConfiguration();
}
