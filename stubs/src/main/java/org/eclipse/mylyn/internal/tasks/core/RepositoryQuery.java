/* Stand-in for Mylyn's RepositoryQuery (Mylyn 3's Bugzilla connector is not served by any registry here): written from its caller in 002_backend (BugzillaCrawler). */
package org.eclipse.mylyn.internal.tasks.core;

import org.eclipse.mylyn.tasks.core.IRepositoryQuery;

/**
 * A query whose URL is set after it is made.
 */
public class RepositoryQuery implements IRepositoryQuery {

	private String url;

	/**
	 * Both arguments are dropped here; Mylyn's RepositoryQuery keeps them as the query's connector
	 * kind and handle.
	 */
	public RepositoryQuery(String connectorKind, String handle) {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
