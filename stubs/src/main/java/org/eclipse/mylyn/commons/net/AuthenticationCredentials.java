/* Stand-in for Mylyn's AuthenticationCredentials (Mylyn 3's Bugzilla connector is not served by any registry here): written from its caller in 002_backend (BugzillaCrawler). */
package org.eclipse.mylyn.commons.net;

/**
 * A user name and password for a repository.
 */
public class AuthenticationCredentials {

	private final String userName;

	private final String password;

	public AuthenticationCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
