/* Stand-in for Mylyn's TaskRepository (Mylyn 3's Bugzilla connector is not served by any registry here): written from its caller in 002_backend (BugzillaCrawler). */
package org.eclipse.mylyn.tasks.core;

import org.eclipse.mylyn.commons.net.AuthenticationCredentials;
import org.eclipse.mylyn.commons.net.AuthenticationType;

/**
 * A task repository: its kind, base URL and credentials.
 */
public class TaskRepository {

	private final String repositoryUrl;

	private AuthenticationCredentials credentials;

	public TaskRepository(String connectorKind, String repositoryUrl) {
		this.repositoryUrl = repositoryUrl;
	}

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	/** Sets the credentials of the repository's login (the one type); kept in memory only. */
	public void setCredentials(AuthenticationType type, AuthenticationCredentials credentials, boolean savePassword) {
		// The type and savePassword are ignored, so every type shares one slot; Mylyn keeps
		// credentials per type.
		this.credentials = credentials;
	}

	/** The credentials of the repository's login, or null. */
	public AuthenticationCredentials getCredentials(AuthenticationType type) {
		return credentials;
	}
}
