/*
 * Indexes the bugs of one Bugzilla server as Aperture data objects through the Mylyn Bugzilla
 * connector. crawlObjects reads the server URL, credentials and an optional buglist query from the
 * data source and runs the query. For each returned bug it fetches the full task data and hands
 * the mapping to createDataObject. createDataObject derives the object ID, asks get whether the
 * bug changed since the last crawl, and reports the object as new, modified or unmodified. get
 * stores the bug's root attribute and attribute mapper in fields that getMappedAttribute and
 * getDateValue then read, so those helpers work only for the bug get is handling.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.mylyn.commons.net.AuthenticationCredentials;
import org.eclipse.mylyn.commons.net.AuthenticationType;
import org.eclipse.mylyn.internal.bugzilla.core.BugzillaAttributeMapper;
import org.eclipse.mylyn.internal.bugzilla.core.BugzillaRepositoryConnector;
import org.eclipse.mylyn.internal.bugzilla.core.BugzillaTaskDataCollector;
import org.eclipse.mylyn.internal.commons.net.CommonsNetPlugin;
import org.eclipse.mylyn.internal.tasks.core.RepositoryQuery;
import org.eclipse.mylyn.internal.tasks.core.sync.SynchronizationSession;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.ITaskMapping;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;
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
 * A Crawler for Indexing Bugs from a Bugzilla.<br>
 */
public class BugzillaCrawler extends CrawlerBase {
			
	// Logging
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private String bugzillaBaseURL;	
	
	private String bugzillaUserName;
	private String bugzillaPassWord;
	
	private String buglistCgiQuery;
	/**
	 * Default buglist query: an advanced query with every filter field empty, ordered by bug ID.
	 */
	private static final String BUGLIST_CGI_DEFAULT_QUERY = 
		"buglist.cgi?bug_file_loc=" +
		"&bug_file_loc_type=allwordssubstr" +
		"&bug_id=" +
		"&bugidtype=include" +
		"&chfieldfrom=" +
		"&chfieldto=Now" +
		"&chfieldvalue=" +
		"&deadlinefrom=" +
		"&deadlineto=" +
		"&email1=" +
		"&email2=" +
		"&emailassigned_to1=1" +
		"&emailassigned_to2=1" +
		"&emailcc2=1" +
		"&emailqa_contact2=1" +
		"&emailreporter2=1" +
		"&emailtype1=substring" +
		"&emailtype2=substring" +
		"&field0-0-0=noop" +
		"&keywords=" +
		"&keywords_type=allwords" +
		"&long_desc=" +
		"&long_desc_type=allwordssubstr" +
		"&query_format=advanced" +
		"&remaction=" +
		"&short_desc=" +
		"&short_desc_type=allwordssubstr" +
		"&status_whiteboard=" +
		"&status_whiteboard_type=allwordssubstr" +
		"&type0-0-0=noop" +
		"&value0-0-0=" +
		"&votes=" +
		"&order=bugs.bug_id" + 
		"&query_based_on=";
	
	/**
	 * Set by get for the bug being built and read by getMappedAttribute and getDateValue; its
	 * value carries no meaning from one bug to the next.
	 */
	private TaskAttribute taskRoot;
	private BugzillaAttributeMapper attributeMapper; // more exakt, for convinience ;-)

	/**
	* {@inheritDoc}
	*/
	@Override
	protected ExitCode crawlObjects() {
		
		WebDataSource wds = (WebDataSource) getDataSource();
		RDFContainer container = wds.getConfiguration();

		// get crawler properties 
		bugzillaBaseURL = wds.getRootUrl();	
		
		bugzillaUserName = ConfigurationUtil.getUsername(container);
		bugzillaPassWord = ConfigurationUtil.getPassword(container);
		buglistCgiQuery = container.getString(TWIS_CRAWL_NS.CONF.REPO.LINK_PATH);

		// adjust url
		if (bugzillaBaseURL.endsWith("/"))
			bugzillaBaseURL = bugzillaBaseURL.substring(0, bugzillaBaseURL
					.length() - 1);
		
		// setup repository and credentials if needed
		TaskRepository repository = new TaskRepository("bugzilla", bugzillaBaseURL);
		
		// Credentials are set only when both the user name and the password are given and non-empty.
		// Otherwise the repository is queried without credentials.
		if (bugzillaUserName != null && bugzillaPassWord != null && (!bugzillaUserName.equals(""))
				&& (!bugzillaPassWord.equals(""))) {
			
			// The credentials are set as repository authentication; the false argument is
			// TaskRepository's save-password flag, so the password is not saved.
			AuthenticationCredentials credentials = new AuthenticationCredentials(
					bugzillaUserName, bugzillaPassWord);
			repository.setCredentials(AuthenticationType.REPOSITORY,
					credentials, false);
		}
		
		// create connector
		BugzillaRepositoryConnector connector = new BugzillaRepositoryConnector();
						
		// create query for the buglist
		IRepositoryQuery query = new RepositoryQuery(
				"bugzilla", "");
		// A non-empty configured query replaces the default, while null or "" falls back to
		// BUGLIST_CGI_DEFAULT_QUERY.
		if ((buglistCgiQuery != null) && (buglistCgiQuery.length() > 0))
			query.setUrl(buglistCgiQuery);
		else
			query.setUrl(BUGLIST_CGI_DEFAULT_QUERY);
		
		// create a collector for the result
		BugzillaTaskDataCollector resultCollector = new BugzillaTaskDataCollector();

		// perform the query
		SynchronizationSession synchronizationSession = new SynchronizationSession();
		// The bugs found come back through resultCollector; the returned status tells whether the
		// query failed.
		IStatus status = connector.performQuery(repository, query, resultCollector, synchronizationSession, null);
		
		// The collector is read whatever the status; any bugs it holds are processed, and status
		// only decides the exit code at the end.
		Set<TaskData> taskDataSet = resultCollector.getTaskData();
		if (taskDataSet != null) {

			if (taskDataSet.size() > 0) {

				logger.info("Found " + taskDataSet.size() + " bugs at '" + bugzillaBaseURL + "'");

				for (TaskData td : taskDataSet) {
					
					// Access Single Bug
					ITaskMapping bug = null;
					
					// Only entries marked partial are fetched again in full and indexed; entries
					// that are already complete are passed over by this loop.
					if ( td.isPartial() )
					{
						try {
							
							// The full task data replaces td, so the mapping and its attributes
							// come from the complete bug and not from the query summary.
							td = connector.getTaskData(repository, td
									.getTaskId(), null);
							
							logger.debug("td.isPartial() : " + td.isPartial());

							bug = connector.getTaskMapping(td);
							createDataObject(bug);
						} catch (CoreException e) {
							// Failures are handled per bug. A connector error is logged as an
							// error, a runtime error such as the mapper check in get is logged
							// only as a warning, and the loop moves on to the next bug.
							logger.error(e.getMessage(),e);
						} catch (RuntimeException re) {
							logger.warn(re.getMessage());
						}
					}
				}
			}
			else
				logger.info("No Bugs found, result collector returned a empty set!");
		}
		else
			logger.info("Could NOT get Task Data");
		
		// Shuts down the Mylyn network plugin's shared executor once every bug has been handled.
		CommonsNetPlugin.getExecutorService().shutdown();
		// A failed query (e.g. a wrong login) ends the crawl as fatal, so the bugs known from before
		// are not reported as removed.
		return status.isOK() ? ExitCode.COMPLETED : ExitCode.FATAL_ERROR;
	}
	
	/**
	 * Create DataObject from bug mapping
	 * @param tm bug mapping
	 */
	private void createDataObject( ITaskMapping tm ) {
				
		// system id, built from the URL of the issue
		URI id = null;				
		try
		{
			// The ID is the fixed prefix followed by the bug's show_bug.cgi URL. If URIImpl
			// rejects the result, the bug is skipped without any report.
			id = new URIImpl("http://www.issue-index.example/buzilla/" + getBugUrl(tm));
		}
		catch(Exception e)
		{
			logger.error("unable to set the id for an Issue!");
			return; // get out if we are not able to set the URI
		}
		reportAccessingObject(id.toString());
		
		// check if known
		boolean isKnown = (accessData == null ? false : accessData.isKnownId(id.toString()));
				
		// get container
		RDFContainerFactory containerFactory = getRDFContainerFactory(id.toString());
		RDFContainer container = containerFactory.getRDFContainer(id);
		
		// get data object
		DataObject dataObject = null;
		
		dataObject = get(container, id, tm);
		
		// A null result means the stored date matches. The container made for this bug is then
		// unused and is disposed here, while a built DataObject keeps the container.
		if (dataObject == null) {
			reportUnmodifiedDataObject(id.toString());
			container.dispose();
		} else {
			if (isKnown)
				reportModifiedDataObject(dataObject);
			else
				reportNewDataObject(dataObject);
		}
	}
	
	@SuppressWarnings("unchecked") 
	private DataObject get( RDFContainer container, URI id, ITaskMapping tm )
	{
		// These shared fields must be set before any getMappedAttribute or getDateValue call
		// below.
		taskRoot = tm.getTaskData().getRoot();
		attributeMapper = null;
		
		// Any other mapper type throws a RuntimeException, which crawlObjects catches and logs as
		// a warning for this bug.
		if( tm.getTaskData().getAttributeMapper() instanceof BugzillaAttributeMapper )
			attributeMapper = (BugzillaAttributeMapper) tm.getTaskData().getAttributeMapper();
			
		else
			throw new RuntimeException("TaskAttributeMapper is not of Type BugzillaAttributeMapper");
		
		if( logger.isDebugEnabled() )
		{
			Map<String, TaskAttribute> ats = taskRoot.getAttributes();
			logger.debug("ats.keySet().size() " + ats.keySet().size());
			logger.debug(ats.keySet().toString());
			logger.debug("--------------------------------------------");
			
		}
		
		// This stays -1 when there is no accessData; no comparison is made then, and every bug is
		// built in full.
		long lastModified = -1;
		if (accessData != null) {
			
			lastModified = getDateValue(TaskAttribute.DATE_MODIFIED).getTime();
			
			// check if there is stored lastModified
			String value = accessData.get(id.toString(), "date");
			if (value != null) {
				
				try {
					long registeredDate = Long.parseLong(value);
					// Dates are compared as epoch milliseconds, so a stored "1200000000000" equal
					// to the bug's modification time means unchanged and null is returned. A
					// stored value that does not parse is logged, and the bug is treated as
					// changed.
					if (registeredDate == lastModified) {
						return null;
					}
				} catch(NumberFormatException nfe) {
					logger.error("illegal long: " + value, nfe);
				}
			}
		}
		
		// Each field below comes from the bug's mapped attributes, and the URL is the same string
		// used to build the ID.
		DataObject dataObject = new DataObjectBase(id, source, container);
		dataObject.getMetadata().add(TWIS_CRAWL_NS.BUGZILLA_BUG.URL, getBugUrl(tm));
		dataObject.getMetadata().add(TWIS_CRAWL_NS.BUGZILLA_BUG.TITEL,
				getMappedAttribute(TaskAttribute.SUMMARY));
		dataObject.getMetadata().add(TWIS_CRAWL_NS.BUGZILLA_BUG.KEYWORDS,
				getMappedAttribute(TaskAttribute.KEYWORDS));
		dataObject.getMetadata().add(TWIS_CRAWL_NS.BUGZILLA_BUG.REPORTER, 
				getMappedAttribute(TaskAttribute.USER_REPORTER));
		dataObject.getMetadata().add(TWIS_CRAWL_NS.BUGZILLA_BUG.ASSIGNEE,
				getMappedAttribute(TaskAttribute.USER_ASSIGNED));
		dataObject.getMetadata().add(TWIS_CRAWL_NS.BUGZILLA_BUG.PRIORITY,
				getMappedAttribute(TaskAttribute.PRIORITY));
		dataObject.getMetadata().add(TWIS_CRAWL_NS.BUGZILLA_BUG.CREATED,
				getDateValue(TaskAttribute.DATE_CREATION));
		dataObject.getMetadata().add(TWIS_CRAWL_NS.BUGZILLA_BUG.CHANGED,
				getDateValue(TaskAttribute.DATE_MODIFIED));
		dataObject.getMetadata().add(TWIS_CRAWL_NS.BUGZILLA_BUG.PRODUCT,
				getMappedAttribute(TaskAttribute.PRODUCT));
		dataObject.getMetadata().add(TWIS_CRAWL_NS.BUGZILLA_BUG.COMPONENT,
				getMappedAttribute(TaskAttribute.COMPONENT));
		dataObject.getMetadata().add(TWIS_CRAWL_NS.BUGZILLA_BUG.DESCRIPTION,
				getMappedAttribute(TaskAttribute.DESCRIPTION));
		dataObject.getMetadata().add(TWIS_CRAWL_NS.BUGZILLA_BUG.ID,
				getMappedAttribute(TaskAttribute.TASK_KEY));
		dataObject.getMetadata().add(TWIS_CRAWL_NS.BUGZILLA_BUG.STATUS,
				getMappedAttribute(TaskAttribute.STATUS));
		
		// The current date is stored only once the DataObject is built, so a bug whose metadata
		// fails is read again by the next crawl.
		if (accessData != null)
			accessData.put(id.toString(), "date", String.valueOf(lastModified));
		return dataObject; 
	}
	
	private String getBugUrl( ITaskMapping taskMapping )
	{
		return taskMapping.getTaskUrl() +  "/show_bug.cgi?id=" + taskMapping.getTaskKey();
	}
	
	private String getMappedAttribute( String attributeName )
	{
		// Reads from taskRoot, so the value always belongs to the bug last passed to get.
		return taskRoot.getMappedAttribute(attributeName).getValue();
	}
	
	private Date getDateValue( String attributeName )
	{
		// Converts the mapped attribute to a Date through the Bugzilla attribute mapper saved by
		// get.
		return attributeMapper.getDateValue(taskRoot.getMappedAttribute(attributeName));
	}

}
