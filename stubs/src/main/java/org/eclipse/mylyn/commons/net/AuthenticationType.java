/* Stand-in for Mylyn's AuthenticationType (Mylyn 3's Bugzilla connector is not served by any registry here): written from its caller in 002_backend (BugzillaCrawler). */
package org.eclipse.mylyn.commons.net;

/**
 * What a set of credentials is for: the repository's own login.
 */
public enum AuthenticationType {
	/**
	 * Mylyn also has HTTP and PROXY types, which this stub lacks.
	 */
	REPOSITORY
}
