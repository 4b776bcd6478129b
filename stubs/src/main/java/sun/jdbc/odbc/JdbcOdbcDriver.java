/* Stand-in for the JDBC-ODBC bridge's JdbcOdbcDriver (dropped from Java 8 on, served by no registry): written from its caller in 002_backend (CobraJDBCCrawler). It takes jdbc:odbc:<DSN>, reads the data source's Server, Port and Database from an odbc.ini file and hands the connection on to the MySQL JDBC driver. */
package sun.jdbc.odbc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Connects to jdbc:odbc:&lt;DSN&gt; (attributes after a ';' are dropped). The data source is looked
 * up in the file named by the system property {@code odbc.ini}, else where unixODBC keeps it:
 * ~/.odbc.ini for the user, /etc/odbc.ini for the system. Its section [&lt;DSN&gt;] gives Server
 * (default localhost), Port (default 3306) and Database, keys in any case.
 */
public class JdbcOdbcDriver implements Driver {

	private static final String PREFIX = "jdbc:odbc:";

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		// Attributes after ';' are dropped here; the real bridge passes them (e.g. UID, PWD) on to
		// ODBC.
		String dsn = url.substring(PREFIX.length()).split(";")[0].trim();
		Map<String, String> source = null;
		for (String file : new String[] { System.getProperty("odbc.ini"), System.getProperty("user.home") + "/.odbc.ini",
				"/etc/odbc.ini" }) {
			if (source == null && file != null && new File(file).isFile()) {
				source = readSection(new File(file), dsn);
			}
		}
		if (source == null) {
			throw new SQLException("Data source name not found: " + dsn, "IM002");
		}
		String server = source.containsKey("server") ? source.get("server") : "localhost";
		String port = source.containsKey("port") ? source.get("port") : "3306";
		String database = source.containsKey("database") ? source.get("database") : "";
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			throw new SQLException("The MySQL JDBC driver is not on the class path", e);
		}
		// Always MySQL, whatever driver the DSN names; the real bridge goes through the ODBC
		// driver manager.
		return DriverManager.getConnection("jdbc:mysql://" + server + ":" + port + "/" + database, info);
	}

	/** The keys (lower case) and values of the section [dsn] of an odbc.ini file, or null. */
	private static Map<String, String> readSection(File file, String dsn) throws SQLException {
		Map<String, String> section = null;
		boolean inSection = false;
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					inSection = line.substring(1, line.length() - 1).trim().equalsIgnoreCase(dsn);
					if (inSection && section == null) {
						section = new HashMap<String, String>();
					}
				} else if (inSection && line.indexOf('=') > 0 && !line.startsWith(";") && !line.startsWith("#")) {
					int eq = line.indexOf('=');
					section.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
				}
			}
		} catch (IOException e) {
			throw new SQLException("Cannot read " + file, e);
		}
		return section;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
