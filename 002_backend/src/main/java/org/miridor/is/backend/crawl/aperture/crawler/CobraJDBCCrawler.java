/*
 * Crawls an address database over JDBC and turns each joined address and contact row into an
 * Aperture DataObject. crawlObjects reads the JDBC URL and credentials from the data source
 * configuration, opens the connection, runs a single query and closes the connection again.
 * executeSQLQuery folds each row's columns into five text fields and hands them to
 * createDataObject. createDataObject asks get, which checks the accessData cache, whether the row
 * is new, modified or unmodified, and reports it to the crawler handler. The sqlConnection field
 * is shared state that openConnection must set before executeSQLQuery runs.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.accessor.base.DataObjectBase;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.semanticdesktop.aperture.datasource.config.ConfigurationUtil;
import org.semanticdesktop.aperture.datasource.web.WebDataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

/**
 * Simple implementation for the Cobra crawler<br>
 * This one just pulls out Addresses from the Cobra database
 * 
 */
public class CobraJDBCCrawler extends CrawlerBase {

	private Logger logger;
	private String webURL;
	/**
	 * Taken from the data source root URL and passed unchanged to DriverManager as the JDBC URL.
	 */
	private String dbURL;
	private String dbUser;
	private String dbPass;

	/**
	 * Loaded by name in openConnection before any connection is requested; being static, it is
	 * shared by every crawler instance.
	 */
	private static String sqlDriverClassName = "sun.jdbc.odbc.JdbcOdbcDriver";

	/**
	 * The connection of this crawler's crawl.
	 */
	private Connection sqlConnection = null;
	/**
	 * Each alias below is written as an AS label by setupSQLQuery and read back by label in
	 * executeSQLQuery, so renaming one must keep both sides equal.
	 */
	private static String ADDRESS_ID = "addresses_id";
	private static String ADDRESS_CREATED_BY = "addresses_createdby";
	private static String ADDRESS_CREATED = "addresses_datecreate";
	private static String ADDRESS_CHANGED = "addresses_datemodified";
	private static String ADDRESS_COMPANY_1 = "addresses_company1";
	private static String ADDRESS_COMPANY_2 = "addresses_company2";
	private static String ADDRESS_COMPANY_3 = "addresses_company3";
	private static String ADDRESS_COMPANY_4 = "addresses_company4";
	private static String ADDRESS_COMPANY_DEPT = "addresses_department0";
	private static String ADDRESS_STREET = "addresses_street0";
	private static String ADDRESS_POSTBOX = "addresses_postbox0";
	private static String ADDRESS_COUNTRY = "addresses_country0";
	private static String ADDRESS_ZIP = "addresses_zip0";
	private static String ADDRESS_CITY = "addresses_city0";
	private static String ADDRESS_TITLE = "addresses_title0";
	private static String ADDRESS_FIRST_NAME = "addresses_firstname0";
	private static String ADDRESS_LAST_NAME = "addresses_lastname0";
	private static String ADDRESS_POSITION = "addresses_position0";
	private static String ADDRESS_PHONE = "addresses_phone0";
	private static String ADDRESS_FAX = "addresses_fax0";
	private static String ADDRESS_EMAIL = "addresses_text2";
	private static String ADDRESS_BRANCH = "addresses_state0";
	private static String ADDRESS_WEB_SITE = "addresses_internet0";
	/**
	 * The last three aliases select columns of the joined contacts table, not of addresses.
	 */
	private static String ADDRESS_NOTES = "contacts_notes0";
	private static String ADDRESS_TYPE = "contacts_art";
	private static String ADDRESS_CONTACT_ID = "contacts_id";

	/**
	 * The logger uses the runtime class, so a subclass logs under its own name.
	 */
	public CobraJDBCCrawler() {
		logger = LoggerFactory.getLogger(getClass());
	}

	/**
	 * Runs in three phases (configure, connect, query), and a failure in any phase ends the crawl
	 * with FATAL_ERROR.
	 */
	@Override
	protected ExitCode crawlObjects() {
		try {
			// If the configured source is not a WebDataSource, the cast throws ClassCastException,
			// which the generic catch turns into FATAL_ERROR.
			WebDataSource webDataSource = (WebDataSource) getDataSource();
			RDFContainer conf = webDataSource.getConfiguration();
			this.dbURL = webDataSource.getRootUrl();
			this.dbUser = ConfigurationUtil.getUsername(conf);
			this.dbPass = ConfigurationUtil.getPassword(conf);
			this.webURL = conf.getString(TWIS_CRAWL_NS.CONF.REPO.LINK_PATH);
			if (webURL != null) {
				if (webURL.endsWith("/")) {
					webURL = webURL + "";
				} else {
					webURL = webURL + "";
				}
			} else {
				logger.warn("The ConnectURL is not specified!");
			}
		} catch (Exception e) {
			logger.error("Unable to configure the CobraJDBCCrawler Crawler!");
			logger.error(e.getMessage(), e);
			return ExitCode.FATAL_ERROR;
		}

		logger.info("Connecting to '" + dbURL + "'");
		logger.info("DataBase User: " + dbUser);

		try {
			// ClassNotFoundException means the driver class is not on the classpath; SQLException
			// means the connect itself failed. The stack trace is logged only when debug logging
			// is enabled.
			openConnection();
		} catch (java.lang.ClassNotFoundException e) {
			logger.error(e.getMessage());
			if (logger.isDebugEnabled()) {
				logger.error(e.getMessage(), e);
			}
			return ExitCode.FATAL_ERROR;
		} catch (SQLException e) {
			logger.error(e.getMessage());
			if (logger.isDebugEnabled()) {
				logger.error(e.getMessage(), e);
			}
			return ExitCode.FATAL_ERROR;
		}

		// The finally block closes the connection whether the query returns or throws; a failing
		// close is only logged and does not change the exit code.
		try {
			executeSQLQuery();
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			return ExitCode.FATAL_ERROR;
		} finally {
			try {
				sqlConnection.close();
			} catch (SQLException e) {
				logger.error(e.getMessage(), e);
			}
		}

		// Stop requests are checked only here and at the start of executeSQLQuery, so once the
		// query has started every row is processed before STOP_REQUESTED is returned.
		if (isStopRequested()) {
			return ExitCode.STOP_REQUESTED;
		} else {
			return ExitCode.COMPLETED;
		}
	}

	/**
	 * Must run before executeSQLQuery, because sqlConnection starts out null.
	 */
	private void openConnection() throws ClassNotFoundException, SQLException {
		Class.forName(sqlDriverClassName);
		sqlConnection = DriverManager.getConnection(dbURL, dbUser, dbPass);
	}

	/**
	 * Runs the joined query once and creates or updates one DataObject per result row, in contact
	 * id order.
	 */
	private void executeSQLQuery() throws SQLException {
		if (isStopRequested()) {
			return;
		}

		ResultSet resultSet = null;
		Statement statement = sqlConnection.createStatement();
		resultSet = statement.executeQuery(setupSQLQuery());

		while (resultSet.next()) {
			// These defaults are kept when a read fails: addressId stays -1 and both dates stay at
			// the time the row is read.
			int addressId = -1;
			Date created = new Date();
			Date changed = new Date();
			String company = "";
			String location = "";
			String person = "";
			String contact = "";
			String information = "";

			String part = null;

			try {
				// Any read failure is swallowed, so a row whose id cannot be read gets -1 as its
				// address id in the URI.
				addressId = resultSet.getInt(ADDRESS_ID);
			} catch (Exception e) {
			}

			long time = -1;

			try {
				// getTimestamp returns null for an SQL NULL, so getTime throws
				// NullPointerException, which the catch absorbs, leaving created at the default
				// current time.
				time = resultSet.getTimestamp(ADDRESS_CREATED).getTime();
				created = new Date(time);
			} catch (Exception e) {
				if (time != -1) {
					created = new Date(time);
				}
			}

			// Reset before the second read so the created value cannot carry over into changed.
			time = -1;

			try {
				time = resultSet.getTimestamp(ADDRESS_CHANGED).getTime();
				changed = new Date(time);
			} catch (Exception e) {
				if (time != -1) {
					changed = new Date(time);
				}
			}

			// Each group is built the same way: the first column is appended bare, later ones with
			// a leading space, and null columns are skipped. For example, company1 null and
			// company2 "Acme" gives " Acme" with a leading space.
			part = resultSet.getString(ADDRESS_COMPANY_1);
			if (part != null) {
				company += part;
			}

			part = resultSet.getString(ADDRESS_COMPANY_2);
			if (part != null) {
				company += " " + part;
			}

			part = resultSet.getString(ADDRESS_COMPANY_3);
			if (part != null) {
				company += " " + part;
			}

			part = resultSet.getString(ADDRESS_COMPANY_4);
			if (part != null) {
				company += " " + part;
			}

			part = resultSet.getString(ADDRESS_COMPANY_DEPT);
			if (part != null) {
				company += " " + part;
			}

			// Location is street, post box, country, zip and city, in that order.
			part = resultSet.getString(ADDRESS_STREET);
			if (part != null) {
				location += part;
			}

			part = resultSet.getString(ADDRESS_POSTBOX);
			if (part != null) {
				location += " " + part;
			}

			part = resultSet.getString(ADDRESS_COUNTRY);
			if (part != null) {
				location += " " + part;
			}

			part = resultSet.getString(ADDRESS_ZIP);
			if (part != null) {
				location += " " + part;
			}

			part = resultSet.getString(ADDRESS_CITY);
			if (part != null) {
				location += " " + part;
			}

			// Person is title, first name, last name and position.
			part = resultSet.getString(ADDRESS_TITLE);
			if (part != null) {
				person += part;
			}

			part = resultSet.getString(ADDRESS_FIRST_NAME);
			if (part != null) {
				person += " " + part;
			}

			part = resultSet.getString(ADDRESS_LAST_NAME);
			if (part != null) {
				person += " " + part;
			}

			part = resultSet.getString(ADDRESS_POSITION);
			if (part != null) {
				person += " " + part;
			}

			// Contact is phone, then the text2 column, then fax; this order differs from the
			// SELECT order.
			part = resultSet.getString(ADDRESS_PHONE);
			if (part != null) {
				contact += part;
			}

			part = resultSet.getString(ADDRESS_EMAIL);
			if (part != null) {
				contact += " " + part;
			}

			part = resultSet.getString(ADDRESS_FAX);
			if (part != null) {
				contact += " " + part;
			}

			// Information is web site, contact notes and the contact type column.
			part = resultSet.getString(ADDRESS_WEB_SITE);
			if (part != null) {
				information += part;
			}

			part = resultSet.getString(ADDRESS_NOTES);
			if (part != null) {
				information += " " + part;
			}

			part = resultSet.getString(ADDRESS_TYPE);
			if (part != null) {
				information += " " + part;
			}


			// create the DataObject that corresponds to this address and contact
			createDataObject(addressId, resultSet.getInt(ADDRESS_CONTACT_ID), created, changed, company, location,
					person, contact, information);
		}
		// Closing the Statement also closes its current ResultSet, as JDBC specifies.
		statement.close();
	}

	/**
	 * The INNER JOIN drops addresses without contacts and yields one row per contact, so an
	 * address with three contacts appears three times with the same address columns.
	 */
	private String setupSQLQuery() {
		return new StringBuilder("SELECT addresses.id AS ")
				.append(ADDRESS_ID)
				.append(",")
				.append(" addresses.createdby AS ")
				.append(ADDRESS_CREATED_BY)
				.append(",")
				.append(" addresses.datecreate AS ")
				.append(ADDRESS_CREATED)
				.append(",")
				.append(" addresses.datemodified AS ")
				.append(ADDRESS_CHANGED)
				.append(",")
				.append(" addresses.company1 AS ")
				.append(ADDRESS_COMPANY_1)
				.append(",")
				.append(" addresses.company2 AS ")
				.append(ADDRESS_COMPANY_2)
				.append(",")
				.append(" addresses.company3 AS ")
				.append(ADDRESS_COMPANY_3)
				.append(",")
				.append(" addresses.company4 AS ")
				.append(ADDRESS_COMPANY_4)
				.append(",")
				.append(" addresses.department0 AS ")
				.append(ADDRESS_COMPANY_DEPT)
				.append(",")
				// Location
				.append(" addresses.street0 AS ")
				.append(ADDRESS_STREET)
				.append(",")
				.append(" addresses.postbox0 AS ")
				.append(ADDRESS_POSTBOX)
				.append(",")
				.append(" addresses.country0 AS ")
				.append(ADDRESS_COUNTRY)
				.append(",")
				.append(" addresses.zip0 AS ")
				.append(ADDRESS_ZIP)
				.append(",")
				.append(" addresses.city0 AS ")
				.append(ADDRESS_CITY)
				.append(",")
				// Person
				.append(" addresses.title0 AS ")
				.append(ADDRESS_TITLE)
				.append(",")
				.append(" addresses.firstname0 AS ")
				.append(ADDRESS_FIRST_NAME)
				.append(",")
				.append(" addresses.lastname0 AS ")
				.append(ADDRESS_LAST_NAME)
				.append(",")
				.append(" addresses.position0 AS ")
				.append(ADDRESS_POSITION)
				.append(",")
				// Contact
				.append(" addresses.phone0 AS ")
				.append(ADDRESS_PHONE)
				.append(",")
				.append(" addresses.fax0 AS ")
				.append(ADDRESS_FAX)
				.append(",")
				.append(" addresses.text2 AS ")
				.append(ADDRESS_EMAIL)
				.append(",")
				// Information
				.append(" addresses.state0 AS ")
				.append(ADDRESS_BRANCH)
				.append(",")
				.append(" addresses.internet0 AS ")
				.append(ADDRESS_WEB_SITE)
				.append(",")
				.append(" contacts.notes0 AS ")
				.append(ADDRESS_NOTES)
				.append(",")
				.append(" contacts.art AS ")
				.append(ADDRESS_TYPE)
				.append(",")
				.append(" contacts.id AS ")
				.append(ADDRESS_CONTACT_ID)
				.append(" FROM addresses ")
				.append(" INNER JOIN contacts ON addresses.id = contacts.superid")
				.append(" ORDER BY contacts.id").toString();
	}

	/**
	 * Builds the URI for one row, lets get decide whether it changed, and reports the outcome as
	 * new, modified or unmodified.
	 */
	private void createDataObject(int addressId, int contactId, Date created, Date changed,
			String company, String location, String person, String contact,
			String information) {
		URI uri;
		// If the URI cannot be built, the row is skipped with only an error logged and nothing is
		// reported for it.
		try {
			// The URI is built from the address id and the contact id, for example address 42 and
			// contact 7 give ".../corba/address/42/contact/7", so each contact row of an address has
			// its own URI.
			uri = new URIImpl(
					"http://www.project.example/corba/address/" + addressId + "/contact/" + contactId);
		} catch (Exception e) {
			logger.error("unable to set the id for Contact!");
			return;
		}

		// knownObject is decided before get() runs, because get() stores the current date in
		// accessData and the URI would then always look known.
		reportAccessingObject(uri.toString());
		boolean knownObject = accessData == null ? false : accessData
				.isKnownId(uri.toString());

		// create a DataObject for this URI
		RDFContainerFactory rdfContainerFactory = getRDFContainerFactory(uri
				.toString());
		// Each URI gets its own container from the factory that the crawler returns for that URI.
		RDFContainer rdfContainer = rdfContainerFactory.getRDFContainer(uri);

		DataObject dataObject = null;
		// A null result means the cached date matched and nothing needs indexing.
		dataObject = get(rdfContainer, uri, addressId, created, changed,
				company, location, person, contact, information);

		// report the data object
		if (dataObject == null) {
			// instruct any handlers of DataObjects in the process to abandon
			// this
			// DataObject
			reportUnmodifiedDataObject(uri.toString());
			// remove the RDFContainer from the factory in order to save RAM
			rdfContainer.dispose();
		} else {
			// A URI already in accessData is reported as modified; any other URI is reported as
			// new. Without accessData every row counts as new.
			if (knownObject) {
				reportModifiedDataObject(dataObject);
			} else {
				reportNewDataObject(dataObject);
			}
		}
	}

	/**
	 * Constructs a DataObject for the given address.
	 * 
	 * @param uri
	 *          the URI we want the DataObject for [obligatory]
	 * @param changed
	 *          the modification date of the address [obligatory]
	 * @return a DataObject for this URI, or <code>null</code> if this URI does
	 *         not need indexing
	 */
	private DataObject get(RDFContainer container, URI uri, int addressId,
			Date created, Date changed, String company, String location,
			String person, String contact, String information) {

		// check whether we want to use caching
		if (accessData != null) {
			// Only the modification time in milliseconds is compared. A stored "1000" and a
			// changed time of 1000 returns null. A row with a NULL datemodified gets the current
			// time, so it is reported again on every crawl.
			long dateLong = changed.getTime();
			// check whether this resource is already in the cache
			String cachedDate = accessData.get(uri.toString(), "date");
			if (cachedDate != null) {
				try {
					long oldDateLong = Long.parseLong(cachedDate);
					if (oldDateLong == dateLong) {
						// not modified
						return null;
					}
				} catch (NumberFormatException e) {
					// An unparsable cached value is logged and treated as a change, and the put
					// below then overwrites it.
					logger.error("illegal long: " + cachedDate, e);
					// continue
				}
			}

			// now store the current date in the cache
			accessData.put(uri.toString(), "date", String.valueOf(dateLong));

		}

		// The object is bound to the crawler's data source and the caller's container, which the
		// caller disposes of only when get returns null.
		DataObject dataObject = new DataObjectBase(uri, source, container);

		// The five text groups and both dates are attached as separate metadata properties of the
		// object's container.
		dataObject.getMetadata().add(TWIS_CRAWL_NS.COBRA.ADDRESS.CREATED,
				created);
		dataObject.getMetadata().add(TWIS_CRAWL_NS.COBRA.ADDRESS.CHANGED,
				changed);
		dataObject.getMetadata().add(TWIS_CRAWL_NS.COBRA.ADDRESS.COMPANY,
				company);
		dataObject.getMetadata().add(TWIS_CRAWL_NS.COBRA.ADDRESS.LOCATION,
				location);
		dataObject.getMetadata().add(TWIS_CRAWL_NS.COBRA.ADDRESS.PERSON, person);
		dataObject.getMetadata().add(TWIS_CRAWL_NS.COBRA.ADDRESS.CONTACT,
				contact);
		dataObject.getMetadata().add(
				TWIS_CRAWL_NS.COBRA.ADDRESS.INFORMATION, information);

		return dataObject;
	}
}
