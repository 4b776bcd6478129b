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
 * A {@link Crawler} implementation that 
 * creates {@link DataObject}s from an xPlanner JDBC connection
 */
public class XPlannerJDBCCrawler extends CrawlerBase {

	/** logging */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /** web link */
    private String webURL;
    
    /** database url */
    private String dbURL;

    /** database user */
    private String dbUser;

    /** database pass */
    private String dbPass;

    /** JDBC driver class */
    private static String sqlDriverClassName = "com.mysql.jdbc.Driver";

    /** SQL connection */
    private Connection sqlConnection = null;

    /**
     * These strings are the column aliases in the query and the keys read back from each row, so a
     * rename must change both places.
     */
    private static String TASK_ID = "task_id";
    private static String TASK_NAME = "task_name";
    private static String TASK_LAST_UPDATE = "task_last_update";
    private static String TASK_CREATED_DATE = "task_created_date";
    private static String TASK_DESCRIPTION = "task_description";
    private static String PERSON_NAME = "person_name";
    private static String STORY_NAME = "story_name";
    
    
    /*
     * (non-Javadoc)
     * @see org.semanticdesktop.aperture.crawler.base.CrawlerBase#crawlObjects()
     */
    @Override
    protected ExitCode crawlObjects() {
        try {
            WebDataSource source = (WebDataSource) this.getDataSource();
            RDFContainer crawlerConfig = source.getConfiguration();
            
            // The data source root URL is used as the JDBC URL, not as a web address.
            dbURL = source.getRootUrl();
            dbUser = ConfigurationUtil.getUsername(crawlerConfig);
            dbPass = ConfigurationUtil.getPassword(crawlerConfig);

            // Only the link base for task pages comes from this key; without it the URL stored for
            // each task starts with the text "null".
            this.webURL = crawlerConfig.getString(TWIS_CRAWL_NS.CONF.REPO.LINK_PATH);
            if( webURL!=null ) {
                if( webURL.endsWith("/") ) {
                    webURL += "do/view/task?oid=";
                } else {
                    webURL += "/do/view/task?oid=";
                }                
            } else {
                logger.warn("The ConnectURL is not specified!");
            }
        } catch (Exception e) {
            // Any failure while reading the configuration, including a data source that is not a
            // WebDataSource, ends the crawl as fatal.
            logger.error("Unable to configure the OTRSJDBCCrawler!");
            logger.error(e.getMessage(), e);
            return ExitCode.FATAL_ERROR;
        }
        
        logger.info("Connecting to " + dbURL);
        logger.info("DataBase User: " + dbUser);
        
        try {
            // Returns without connecting when a stop is already requested; the stop check before
            // the query then returns before the connection is used.
            openConnection();            
        } catch (ClassNotFoundException e) {
            logger.error(e.getMessage(), e);
            return ExitCode.FATAL_ERROR;
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            return ExitCode.FATAL_ERROR;
        }
        // A query error ends the crawl as fatal, so no known task is reported removed.
        try {
            executeSQLQuery();
        } catch (SQLException e) {
            return ExitCode.FATAL_ERROR;
        } finally {
            if (sqlConnection != null) {
                try {
                    sqlConnection.close();
                } catch (SQLException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        
        if (isStopRequested()) {
            return ExitCode.STOP_REQUESTED;
        }
        else {
            return ExitCode.COMPLETED;
        }
    }
    
    /**
     * Opens up a JDBC connection.
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    private void openConnection() throws ClassNotFoundException, SQLException {
        // A stop requested before connecting skips loading the driver and opening the connection.
        if (isStopRequested()) {
            return;
        }
        
        Class.forName(sqlDriverClassName);
        
        sqlConnection = DriverManager.getConnection(dbURL, dbUser, dbPass);
    }
    
    private String setupSQLQuery() {
        // Rows come from an inner join, so a task without an acceptor or a story gives no row and
        // is never reported.
        String query = "SELECT task.id " + TASK_ID + ", task.name AS " + TASK_NAME
                          + ", task.last_update AS " + TASK_LAST_UPDATE
                          + ", task.created_date AS "+ TASK_CREATED_DATE
                          + ", task.description AS " + TASK_DESCRIPTION
                          + ", person.name AS " + PERSON_NAME
                          + ", story.name AS " + STORY_NAME
                          + " FROM task, person, story "
                          + "WHERE task.acceptor_id = person.id "
                          + "AND task.story_id = story.id "
                          + "ORDER BY task.id, story.id, person.id";
        return query;
    }
    
    /**
     * Execute the SQL query, build up {@link DataObject}s and
     * report new, modified, and unmodified. 
     *
     */
    private void executeSQLQuery() throws SQLException {
        if (isStopRequested()) {
            return;
        }
        
        ResultSet resultSet = null;
        try {
            Statement statement = sqlConnection.createStatement();
            resultSet = statement.executeQuery(setupSQLQuery());
            
            // Returning on a stop leaves the remaining rows unreported; the crawl then ends with
            // STOP_REQUESTED.
            while (resultSet.next()) {
                if( isStopRequested() ) {
                    return;
                }
                
                int taskId = 0;
                String taskName = null;
                String taskDescription = null;
                String personName = null;
                String storyName = null;
                Date taskLastUpdate = null;
                Date taskCreatedDate = null;
                
                try {
                    // Each column is read on its own, so one unreadable column falls back to a
                    // default and does not drop the whole row.
                    taskId = resultSet.getInt(TASK_ID);
                } catch (Exception e) {
                    // A task id that cannot be read becomes -23, and all such rows share the same
                    // object id.
                    taskId = -23;
                }

                try {
                    taskName = resultSet.getString(TASK_NAME);
                } catch (Exception e) {
                    taskName = "";
                }

                try {
                    // A null timestamp throws here and falls back to the current time, which
                    // differs on every crawl, so that task is always reported as modified.
                    taskLastUpdate = new Date(resultSet.getTimestamp(TASK_LAST_UPDATE).getTime());
                } catch (Exception e) {
                    taskLastUpdate = new Date(System.currentTimeMillis());
                }
                
                try {
                    taskCreatedDate = new Date(resultSet.getTimestamp(TASK_CREATED_DATE).getTime());
                } catch (Exception e) {
                    taskCreatedDate = new Date(System.currentTimeMillis());
                }

                try {
                    taskDescription = resultSet.getString(TASK_DESCRIPTION);
                } catch (Exception e) {
                    taskDescription = "";
                }

                try {
                    personName = resultSet.getString(PERSON_NAME);
                } catch (Exception e) {
                    personName = "";
                }
                
                try {
                    storyName = resultSet.getString(STORY_NAME);
                } catch (Exception e) {
                    storyName = "";
                }
                
                this.createDataObject(taskId, taskName, taskLastUpdate, taskCreatedDate, taskDescription, personName, storyName);
            }

            return;
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    
    }

    /**
     * Creates a {@link DataObject} from a XPlanner task
     * and reports new, modified, and unmodified objects.
     * @param taskId the task id in the database
     * @param taskName the task name
     * @param taskLastUpdate when the task was last updated
     * @param taskCreatedDate when the task was created
     * @param taskDescription the task description
     * @param personName the name of the accepting person
     * @param storyName the name of the story
     */
    private void createDataObject(
            int taskId,
            String taskName,
            Date taskLastUpdate,
            Date taskCreatedDate,
            String taskDescription,
            String personName,
            String storyName) {
        
        URI id = null;

        try {
            // The object id is built only from the task id, so two rows with the same task id map
            // to one object.
            id = new URIImpl("http://www.tasks.example/xplanner/task/"+taskId);
        } catch ( Exception e ) {
            logger.error("unable to set the id for an Task!");
            return;
        }

        // Reported before the change check so that unchanged tasks also count as accessed.
        reportAccessingObject(id.toString());

        // lets find out whether we are crawling an object we already know (for modification reporting later)
        boolean knownObject = accessData == null ? false : accessData.isKnownId(id.toString());

        // lets get or create a fresh container to put the new metadata in
        RDFContainerFactory containerFactory = getRDFContainerFactory(id.toString());
        RDFContainer container = containerFactory.getRDFContainer(id);
        DataObject data = null;
        
        // A null result means the stored date equals this task's last update, so nothing has
        // changed.
        data = this.get(container, id, taskId, taskName, taskLastUpdate, taskCreatedDate, taskDescription, personName, storyName);
        

        // report the object as newly created, modified, or unmodified
        if (data == null) {
            reportUnmodifiedDataObject(id.toString());
            // dispose the container because it won't be used anymore
            container.dispose();
            return;
        } else if (knownObject) {
            reportModifiedDataObject(data);
        } else {
            reportNewDataObject(data);
        }

    }
    
    
    /**
     * Creates a {@link DataObject} for an XPlanner task
     * @param container the data objects container
     * @param id the url
     * @param taskId the task id in the database
     * @param taskName the task name
     * @param taskLastUpdate when the task was last updated
     * @param taskCreatedDate when the task was created
     * @param taskDescription the task description
     * @param personName the name of the accepting person
     * @param storyName the name of the story
     * @return the data object for this item, {@code null} if it is unmodified
     */
    private DataObject get(RDFContainer container, URI id, int taskId, String taskName, 
            Date taskLastUpdate, Date taskCreatedDate, String taskDescription, String personName, String storyName ) {
        if (accessData != null) {
            // Change detection compares only the last update time in milliseconds; other column
            // changes without a new timestamp go unreported.
            long lastModified = taskLastUpdate.getTime();

            // check whether we already know this file by looking up the recorded the last modification date.
            String value = accessData.get(id.toString(), "date");
            if (value != null) {
                try {
                    long registeredDate = Long.parseLong(value);
                    if (registeredDate == lastModified) {
                        return null;
                    }
                }
                catch (NumberFormatException e) {
                    // An unparseable stored date counts as changed and is overwritten below.
                    logger.error("illegal long: " + value, e);
                    // continue anyway
                }
            }

            // apparently the file is new/changed, let's record that
            accessData.put(id.toString(), "date", String.valueOf(lastModified));
            // continue below
        }

        DataObject data = new DataObjectBase(id, source, container);
        data.getMetadata().add(TWIS_CRAWL_NS.XPLANNER.TASK.ID, taskId);
        
        data.getMetadata().add(TWIS_CRAWL_NS.XPLANNER.TASK.NAME, taskName);
        
        data.getMetadata().add(TWIS_CRAWL_NS.XPLANNER.TASK.MODIFIED, taskLastUpdate);
        
        data.getMetadata().add(TWIS_CRAWL_NS.XPLANNER.TASK.CREATED, taskCreatedDate);
        
        data.getMetadata().add(TWIS_CRAWL_NS.XPLANNER.TASK.DESCRIPTION, taskDescription);
        
        data.getMetadata().add(TWIS_CRAWL_NS.XPLANNER.TASK.PERSONNAME, personName);
        
        data.getMetadata().add(TWIS_CRAWL_NS.XPLANNER.TASK.STORYNAME, storyName);
        
        // The web link is the base from the configuration followed by the task id, for example a
        // base ending in "oid=" plus 42 gives "...oid=42".
        data.getMetadata().add(TWIS_CRAWL_NS.XPLANNER.TASK.URL, webURL+taskId);

        return data;
    }
}
