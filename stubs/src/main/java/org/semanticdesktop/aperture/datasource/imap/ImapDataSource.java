/* Stand-in for the Aperture framework's ImapDataSource (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.datasource.imap;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.datasource.base.DataSourceBase;
import org.semanticdesktop.aperture.datasource.config.ConfigurationUtil;

/**
 * A mail account on an IMAP server.
 */
public class ImapDataSource extends DataSourceBase {

	/** How the connection to the server is secured. */
	public enum ConnectionSecurity {
		PLAIN, SSL, SSL_NO_CERT
	}

	private static final URI HOSTNAME = key("hostname");
	private static final URI BASEPATH = key("basepath");
	private static final URI CONNECTION_SECURITY = key("connectionSecurity");

	public void setHostname(String hostname) {
		getConfiguration().put(HOSTNAME, hostname);
	}

	/** The server's host name, with ":port" when not the default port. */
	public String getHostname() {
		return getConfiguration().getString(HOSTNAME);
	}

	public void setBasepath(String basepath) {
		getConfiguration().put(BASEPATH, basepath);
	}

	/** The folder to crawl with its subfolders; empty for every folder. */
	public String getBasepath() {
		return getConfiguration().getString(BASEPATH);
	}

	public void setUsername(String username) {
		ConfigurationUtil.setUsername(username, getConfiguration());
	}

	public void setPassword(String password) {
		ConfigurationUtil.setPassword(password, getConfiguration());
	}

	public void setConnectionSecurity(ConnectionSecurity security) {
		getConfiguration().put(CONNECTION_SECURITY, security.name());
	}

	public ConnectionSecurity getConnectionSecurity() {
		return ConnectionSecurity.valueOf(getConfiguration().getString(CONNECTION_SECURITY));
	}
}
