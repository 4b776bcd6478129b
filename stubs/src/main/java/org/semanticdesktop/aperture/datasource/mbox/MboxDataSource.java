/* Stand-in for the Aperture framework's MboxDataSource (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.datasource.mbox;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.datasource.base.DataSourceBase;

/**
 * A mail box file in mbox format.
 */
public class MboxDataSource extends DataSourceBase {

	private static final URI MBOX_PATH = key("mboxPath");

	public void setMboxPath(String path) {
		getConfiguration().put(MBOX_PATH, path);
	}

	public String getMboxPath() {
		return getConfiguration().getString(MBOX_PATH);
	}
}
