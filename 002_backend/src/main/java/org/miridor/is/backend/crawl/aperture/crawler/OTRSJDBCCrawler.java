/*
 * Crawls a ticket database over JDBC and reports each ticket with a nonzero id as an RDF data
 * object to the Aperture crawler framework. crawlObjects reads the JDBC URL, credentials and web
 * link path from the data source configuration and opens one connection with openConnection. It
 * then runs executeSQLQuery, which walks the joined ticket rows, fetches article text per ticket
 * with getTicketContent and hands each row to createDataObject. createDataObject and get use the
 * shared accessData store, keyed by ticket URI, to decide whether a ticket is new, modified or
 * unmodified by comparing change times. The connection field is shared by these methods and is
 * closed in crawlObjects once the query step ends.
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

public class OTRSJDBCCrawler extends CrawlerBase {

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Link prefix built in crawlObjects; get appends a ticket id to it for the URL metadata. It
	 * stays null when no link path is configured.
	 */
	private String webURL;
	/**
	 * JDBC URL taken from the data source root URL and passed unchanged to DriverManager.
	 */
	private String dbURL;
	private String dbUser;
	private String dbPass;


	// JDBC driver
	private static String sqlDriverClassName = "com.mysql.jdbc.Driver";
	/**
	 * Opened by openConnection, used by executeSQLQuery and getTicketContent, and closed at the
	 * end of crawlObjects, so those helpers only work in between.
	 */
	private Connection sqlConnection = null;

	// ticket collums
	private static String TICKET_ID = "ticket_id";
	private static String TICKET_TITLE = "ticket_title";
	private static String TICKET_PRIORITY_NAME = "ticket_priority_name";
	private static String TICKET_CREATE_TIME = "ticket_create_time";
	private static String TICKET_CHANGE_TIME = "ticket_change_time";
	private static String USER_FIRST_NAME = "system_user_first_name";
	private static String USER_LAST_NAME = "system_user_last_name";
	
	
	/**
	 * Runs three stages in order: configuration, connection, query. A failure in any of them ends
	 * the crawl with FATAL_ERROR; otherwise the result is STOP_REQUESTED or COMPLETED.
	 */
	@Override
	protected ExitCode crawlObjects() {

		try {
			// The cast fails for a data source that is not a WebDataSource; the catch below turns
			// that into FATAL_ERROR.
			WebDataSource source = (WebDataSource) getDataSource();
			RDFContainer crawlerConfig = source.getConfiguration();

			dbURL = source.getRootUrl();
			dbUser = ConfigurationUtil.getUsername(crawlerConfig);
			dbPass = ConfigurationUtil.getPassword(crawlerConfig);

			webURL = crawlerConfig.getString(TWIS_CRAWL_NS.CONF.REPO.LINK_PATH);
			if (webURL != null) {
				// A slash is added only when the configured path lacks one, so "host" and "host/"
				// both lead to "host/otrs/index.pl?...TicketID=".
				if(webURL.endsWith("/")){
					webURL += "otrs/index.pl?Action=AgentTicketZoom&TicketID=";
				}else{
					webURL += "/otrs/index.pl?Action=AgentTicketZoom&TicketID=";
				}

			} else {
				logger.warn("The ConnectURL is not specified!");
			}

		} catch (Exception e1) {
			logger.error("Unable to configure the OTRSJDBCCrawler!");
			logger.error(e1.getMessage(), e1);
			return (ExitCode.FATAL_ERROR);
		}

		logger.info("Connecting to " + dbURL);
		logger.info("DataBase User: " + dbUser);

		// connect to database
		try {
			openConnection();
		} catch (ClassNotFoundException e) {
			logger.error(e.getMessage());
			return (ExitCode.FATAL_ERROR);
		} catch (SQLException e) {
			logger.error(e.getMessage());
			return (ExitCode.FATAL_ERROR);
		}

		// A query failure ends the crawl as FATAL_ERROR, so no known ticket is reported removed.
		try {
			executeSQLQuery();
		} catch (Exception e) {
			logger.error("An Error accoured While trying to crawl OTRS @ " + dbURL);
			logger.error(e.getMessage());
			return (ExitCode.FATAL_ERROR);
		} finally {
			try {
				// The connection is closed whether the query succeeds or throws; a failed close is
				// only logged and leaves the exit code unchanged.
				sqlConnection.close();
			} catch (SQLException e) {
				logger.error(e.getMessage());
			}
		}
		// Checked again here because executeSQLQuery returns quietly, not by exception, when a
		// stop is requested.
		if (isStopRequested()) {
			return ExitCode.STOP_REQUESTED;
		} else {
			return ExitCode.COMPLETED;
		}
	}

	/**
	 * Opens the databaseconnection
	 * 
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	private void openConnection() throws ClassNotFoundException, SQLException {
		// Loads the driver class so it is registered with DriverManager before getConnection; a
		// missing class gives ClassNotFoundException, which crawlObjects turns into FATAL_ERROR.
		Class.forName(sqlDriverClassName);
		sqlConnection = DriverManager.getConnection(dbURL, dbUser, dbPass);
		return;
	}

	/**
	 * Sets up the String for the SQL-Query
	 * how to join and other
	 * 
	 * @return
	 */
	private String setupSQLQuery() {
		// The inner joins drop any ticket without a matching priority or user row, so such tickets
		// are never crawled; rows come ordered by ticket id.
		StringBuilder SQL_QUERY = new StringBuilder();
		SQL_QUERY
		.append("SELECT ticket.id AS ").append(TICKET_ID).append(",")
		.append(" ticket.title AS ").append(TICKET_TITLE).append(",")
		.append(" ticket_priority.name AS ").append(TICKET_PRIORITY_NAME).append(",")
		.append(" ticket.create_time AS ").append(TICKET_CREATE_TIME).append(",")
		.append(" ticket.change_time AS ").append(TICKET_CHANGE_TIME).append(",")
		.append(" system_user.first_name AS ").append(USER_FIRST_NAME).append(",")
		.append(" system_user.last_name AS ").append(USER_LAST_NAME)
		.append(" FROM ticket")
		.append(" INNER JOIN ticket_priority ON ticket.ticket_priority_id = ticket_priority.id")
		.append(" INNER JOIN system_user ON ticket.user_id = system_user.id")
		.append(" ORDER BY ticket.id")
		;
		return SQL_QUERY.toString();
	}


	/**
	 * Returns the content for an ticket in OTRS
	 * 
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	private String getTicketContent(int id) throws SQLException {
			// A second statement runs on the same connection while the result set of
			// executeSQLQuery is still open.
			Statement statement = sqlConnection.createStatement();
			ResultSet resultSet;

			String SQL_QUERY = "SELECT article.a_subject AS a_subject, article.a_body AS a_body FROM article WHERE article.ticket_id = " + id;
			resultSet = statement.executeQuery(SQL_QUERY);
			String content = null;
			
			// Each article row is appended to content, after a space, so the return value holds the
			// subjects and bodies of all articles. It is null when the ticket has no articles.
			while (resultSet.next()) {
				// Subject and body of one article are joined with no separator, so articles (A, B)
				// and (C, D) give "AB CD".
				content = (content == null ? "" : content + " ") + resultSet.getString("a_subject");
				content = content + resultSet.getString("a_body");
			}
			
			statement.close();
			
			return content;

	}
	/**
	 * Executes the SQL-Query to get all tickets and reports them as data objects.
	 */
	private void executeSQLQuery() throws SQLException {

		// A stop requested before the crawl begins skips the query altogether.
		if (isStopRequested()) {
			return;
		}
		ResultSet resultSet = null;
		try {
			Statement statement = sqlConnection.createStatement();
			resultSet = statement.executeQuery(setupSQLQuery());

			while (resultSet.next()) {
				// check if a stop is requested
				if (isStopRequested()) {
					return;
				}

				// read output from database
				int ticketId = 0;
				String ticketTitle = null;
				String ticketPriority = null;
				String ticketUser = null;
				Date ticketCreateTime = null;
				Date ticketChangeTime = null;
				String content = null;

				try {
					// getInt gives 0 for SQL NULL, and a failed read also gives 0; rows with id 0
					// get no content and are not reported.
					ticketId = resultSet.getInt(TICKET_ID);
				} catch (Exception e) {
					ticketId = 0;
				}

				try{
					// A NULL timestamp makes getTime throw NullPointerException, and the catch
					// then uses the current time.
					ticketCreateTime = new Date(resultSet.getTimestamp(TICKET_CREATE_TIME).getTime());
				}catch (Exception e) {
					ticketCreateTime = new Date();
				}finally{
					if(ticketCreateTime == null){
						ticketCreateTime = new Date();
					}
				}
				
				try{
					// get compares this value with the stored one, so a missing change time
					// becomes "now" and seldom matches, and the ticket keeps being reported as
					// changed.
					ticketChangeTime = new Date(resultSet.getTimestamp(TICKET_CHANGE_TIME).getTime());
				}catch (Exception e) {
					ticketChangeTime = new Date();
				}finally{
					if(ticketChangeTime == null){
						ticketChangeTime = new Date();
					}
				}
				
				try {
					ticketTitle = resultSet.getString(TICKET_TITLE);
				}catch (Exception e) {}finally {
					if(ticketTitle == null){
						ticketTitle = "";
					}
				}
				
				try {
					ticketPriority = resultSet.getString(TICKET_PRIORITY_NAME);
				} catch (Exception e) {
					ticketPriority = "";
				}finally {
					if(ticketPriority == null){
						ticketPriority = "";
					}
				}
				
				try {
					ticketUser = resultSet.getString(USER_FIRST_NAME);
				} catch (Exception e) {
					ticketUser = "";
				}finally {
					if(ticketUser == null){
						ticketUser = "";
					}
				}
				
				// The last name is appended after a space only when present: "Ann" and "Lee" give
				// "Ann Lee", and a missing first name gives " Lee".
				String lastName = null;
				try {
					lastName = resultSet.getString(USER_LAST_NAME);
				} catch (Exception e) {
				}
				
				if(lastName != null){
					ticketUser += " " + lastName;
				}

				try {
					// Errors while reading articles give empty content, so one failing ticket does
					// not end the crawl.
					if (ticketId != 0) {
						content = getTicketContent(ticketId);
					}
				} catch (Exception e) {
					content = "";
				}finally {
					if(content == null){
						content = "";
					}
				}

				// create the data-object for the crawled item of otrs-database
				if (ticketId != 0) {
					createDataObject(ticketId, ticketTitle,ticketPriority, ticketUser, content, ticketCreateTime, ticketChangeTime);
				}
			}
			
			statement.close();

		} catch (SQLException e) {
			// Errors from the main query are logged and rethrown so crawlObjects returns
			// FATAL_ERROR; errors reading single fields are handled in the loop and never reach
			// here.
			logger.error(e.getMessage(), e);
			throw e;
		}
	}

	private void createDataObject(int ticketId, String ticketTitle, String ticketPriority, String ticketUser, String content, Date ticketCreateTime, Date ticketChangeTime) {
		URI id = null;
		try {
			id = new URIImpl("http://www.crawler.example/otrs/ticket/" + ticketId);
		} catch (Exception e) {
			logger.error("unable to set the id for an Ticket!");
			return;
		}

		reportAccessingObject(id.toString());
		// Read before get stores the new date, so knownObject reflects earlier crawls, not this
		// one.
		boolean knownObject = (accessData == null ? false : accessData.isKnownId(id.toString()));

		RDFContainerFactory containerFactory = getRDFContainerFactory(id.toString());
		RDFContainer container = containerFactory.getRDFContainer(id);

		DataObject data = null;

		data = get(container, id, ticketId, ticketTitle, ticketPriority, ticketUser, content, ticketCreateTime, ticketChangeTime);

		// A null from get means the stored change time matched; no data object takes the
		// container, so it is disposed here.
		if (data == null) {
			// object is unmodified
			reportUnmodifiedDataObject(id.toString());
			container.dispose();
		} else if (knownObject) {
			reportModifiedDataObject(data);
		} else {
			reportNewDataObject(data);
		}
	}

	/**
	 * Returns null when accessData holds a "date" entry equal to the change time in milliseconds,
	 * for example stored "1000" and a change time whose getTime is 1000. Otherwise it records the
	 * new time and builds the object. Without accessData every ticket is built.
	 */
	private DataObject get(RDFContainer container, URI id, int ticketId, String ticketTitle, String ticketPriority, String ticketUser, String content, Date ticketCreateTime,
			Date ticketChangeTime) {
		// lookup accessdata
		if (accessData != null) {
			long lastModified = ticketChangeTime.getTime();
			String value = accessData.get(id.toString(), "date");
			if (value != null) {
				try {
					long registeredDate = Long.parseLong(value);
					if (registeredDate == lastModified) {
						return null;
					}
				} catch (NumberFormatException e) {
					// An unparsable stored value is logged and then overwritten below, so the
					// ticket is treated as changed.
					logger.error("illegal long: " + value, e);
				}
			}
			accessData.put(id.toString(), "date", String.valueOf(lastModified));
		}

		// construct dataobject
		DataObject data = new DataObjectBase(id, source, container);
		data.getMetadata().add(TWIS_CRAWL_NS.OTRS.TICKET.TITLE, ticketTitle);
		data.getMetadata().add(TWIS_CRAWL_NS.OTRS.TICKET.PRIORITY, ticketPriority);
		data.getMetadata().add(TWIS_CRAWL_NS.OTRS.TICKET.USER, ticketUser);
		data.getMetadata().add(TWIS_CRAWL_NS.OTRS.TICKET.CONTENT, content);
		data.getMetadata().add(TWIS_CRAWL_NS.OTRS.TICKET.CREATED, ticketCreateTime);
		data.getMetadata().add(TWIS_CRAWL_NS.OTRS.TICKET.MODIFIED, ticketChangeTime);
		
		// Ticket id appended to the link prefix: a prefix ending "TicketID=" and id 42 give
		// "...TicketID=42".
		data.getMetadata().add(TWIS_CRAWL_NS.OTRS.TICKET.URL, webURL + ticketId);

		return data;
	}
}
