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

	/**
	 * Kept outside the configuration in this stub, unlike Aperture, which stores the domain
	 * boundaries inside it.
	 */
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

	/** How many links away from the root URL pages are crawled, or null for no limit. */
	public Integer getMaximumDepth() {
		return getConfiguration().getInteger(MAXIMUM_DEPTH);
	}

	public void setIncludeEmbeddedResources(boolean include) {
		getConfiguration().put(INCLUDE_EMBEDDED_RESOURCES, include);
	}

	/** Whether embedded resources (images, style sheets, inline frames) are crawled as well as linked pages; null if not set. */
	public Boolean getIncludeEmbeddedResources() {
		return getConfiguration().getBoolean(INCLUDE_EMBEDDED_RESOURCES);
	}

	public void setDomainBoundaries(DomainBoundaries domainBoundaries) {
		this.domainBoundaries = domainBoundaries;
	}

	/** The URL patterns that bound the crawl, or null for none. */
	public DomainBoundaries getDomainBoundaries() {
		return domainBoundaries;
	}
}
