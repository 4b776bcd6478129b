/* Stand-in for Mylyn's IRepositoryQuery (Mylyn 3's Bugzilla connector is not served by any registry here): written from its caller in 002_backend (BugzillaCrawler). */
package org.eclipse.mylyn.tasks.core;

/**
 * A query on a task repository, given by its URL.
 */
public interface IRepositoryQuery {

	String getUrl();

	void setUrl(String url);
}
