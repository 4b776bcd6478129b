/* Stand-in for the Aperture framework's ConfigurationUtil (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.datasource.config;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.datasource.base.DataSourceBase;
import org.semanticdesktop.aperture.rdf.RDFContainer;

/**
 * Reads and writes the credentials in a data source configuration.
 */
public final class ConfigurationUtil {

	private static final URI USERNAME = DataSourceBase.key("username");
	private static final URI PASSWORD = DataSourceBase.key("password");

	private ConfigurationUtil() {
	}

	public static void setUsername(String username, RDFContainer configuration) {
		configuration.put(USERNAME, username);
	}

	public static String getUsername(RDFContainer configuration) {
		return configuration.getString(USERNAME);
	}

	public static void setPassword(String password, RDFContainer configuration) {
		configuration.put(PASSWORD, password);
	}

	public static String getPassword(RDFContainer configuration) {
		return configuration.getString(PASSWORD);
	}
}
