/* Stand-in for the Aperture framework's data source base (not served by any registry here): the configuration holder shared by the data sources CrawlerFactory sets up. */
package org.semanticdesktop.aperture.datasource.base;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.datasource.DataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;

/**
 * Holds the configuration container; the setters of the subclasses write their settings into it,
 * so set the configuration first.
 */
public abstract class DataSourceBase implements DataSource {

	private RDFContainer configuration;

	public RDFContainer getConfiguration() {
		return configuration;
	}

	public void setConfiguration(RDFContainer configuration) {
		this.configuration = configuration;
	}

	/** The configuration key of a data source setting. */
	public static URI key(String name) {
		return new URIImpl("urn:aperture:datasource:" + name);
	}
}
