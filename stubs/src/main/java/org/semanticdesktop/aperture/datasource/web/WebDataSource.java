/* Stand-in for the Aperture framework's WebDataSource (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.datasource.web;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.datasource.base.DataSourceBase;
import org.semanticdesktop.aperture.datasource.config.DomainBoundaries;

/**
 * A web site, or any server reached through a root URL (most of the project's own crawlers
 * read their connection settings from it).
 */
public class WebDataSource extends DataSourceBase {

	private static final URI ROOT_URL = key("rootUrl");
	private static final URI MAXIMUM_DEPTH = key("maximumDepth");
	private static final URI INCLUDE_EMBEDDED_RESOURCES = key("includeEmbeddedResources");

	private DomainBoundaries domainBoundaries;

	public void setRootUrl(String rootUrl) {
		getConfiguration().put(ROOT_URL, rootUrl);
	}

	public String getRootUrl() {
		return getConfiguration().getString(ROOT_URL);
	}

	public void setMaximumDepth(int depth) {
		getConfiguration().put(MAXIMUM_DEPTH, depth);
	}

	public void setIncludeEmbeddedResources(boolean include) {
		getConfiguration().put(INCLUDE_EMBEDDED_RESOURCES, include);
	}

	public void setDomainBoundaries(DomainBoundaries domainBoundaries) {
		this.domainBoundaries = domainBoundaries;
	}
}
