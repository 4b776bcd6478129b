/* Stand-in for the Aperture framework's OutlookDataSource (not served by any registry here): written from its callers in 002_backend (CrawlerFactory). */
package org.semanticdesktop.aperture.outlook;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.datasource.base.DataSourceBase;

/**
 * The Outlook mail of the local Windows user.
 */
public class OutlookDataSource extends DataSourceBase {

	private static final URI ROOT_URL = key("rootUrl");

	public void setRootUrl(String rootUrl) {
		getConfiguration().put(ROOT_URL, rootUrl);
	}
}
