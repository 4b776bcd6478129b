package org.miridor.is.backend.crawl.aperture.crawler;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.accessor.base.DataObjectBase;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.semanticdesktop.aperture.datasource.DataSource;
import org.semanticdesktop.aperture.datasource.config.ConfigurationUtil;
import org.semanticdesktop.aperture.datasource.web.WebDataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

import redstone.xmlrpc.XmlRpcClient;
import redstone.xmlrpc.XmlRpcException;
import redstone.xmlrpc.XmlRpcFault;

public class JiraCrawler extends CrawlerBase {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private String jiraUserName;

	private String jiraPassWord;

	private String jiraBaseURL;

	private XmlRpcClient xmlRpcClient;

	private Object loginToken;

	/**
	 * Parses the date strings returned over XML-RPC, for example "2008-03-14 09:05:11.0".
	 * SimpleDateFormat is not thread-safe, so this field must only be used by one crawl thread at
	 * a time.
	 */
	private DateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);

	/**
	 * Creates a new {@link JiraCrawler} with an empty initial state.
	 */
	public JiraCrawler() {
	}

	/**
	 * Creates a new {@link JiraCrawler} with the given dataSource.
	 * 
	 * @param dataSource the data source describing the Jira instance to crawl
	 */
	public JiraCrawler(DataSource dataSource) {
		setDataSource(dataSource);
	}

	/**
	 * Connect to Jira an try to crawl all available projects for existing
	 * issues
	 */
	protected ExitCode crawlObjects() {
		// Extracting all the needed configuration stuff
		String jiraProjects = null;
		try {
			// A data source that is not a WebDataSource fails this cast and stops the crawl before
			// any connection is opened.
			WebDataSource source = (WebDataSource) getDataSource();
			RDFContainer crawlerConfig = source.getConfiguration();
			// URL as String (may or may not end with '/')
			jiraBaseURL = source.getRootUrl();
			jiraUserName = ConfigurationUtil.getUsername(crawlerConfig);
			jiraPassWord = ConfigurationUtil.getPassword(crawlerConfig);
			jiraProjects = crawlerConfig.getString(TWIS_CRAWL_NS.CONF.REPO.JIRA_PROJECT_KEY);
		} catch (Exception e) {
			logger.error("Unable to configure the JiraCrawler!");
			logger.error(e.getMessage(), e);
			return ExitCode.FATAL_ERROR;
		}
		// Trying to open a connection to the Jira instance
		// if possible (if not just stop the crawler process)
		try {
			openConnection();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return ExitCode.FATAL_ERROR;
		}
		// Crawl the Jira instance
		try {
			if (jiraProjects != null) {
				// The project keys are separated by ';', for example "ABC;DEF" crawls ABC and then
				// DEF. Empty tokens are skipped by StringTokenizer.
				StringTokenizer st = new StringTokenizer(jiraProjects, ";");
				while (st.hasMoreElements()) {
					crawlJiraProject(st.nextToken());
				}
			} else {
				crawlJira();
			}
		} catch (Exception e) {
			logger.error("An Error accoured While trying to crawl Jira @ " + jiraBaseURL);
			logger.error(e.getMessage(), e);
			return ExitCode.FATAL_ERROR; // TODO think of a better error code!
		}
		// The crawl methods return early on a stop request without signalling it, so the stop is
		// checked again here to choose the exit code.
		if (isStopRequested()) {
			return ExitCode.STOP_REQUESTED;
		}
		return ExitCode.COMPLETED;
	}

	private void crawlJiraProject(String jiraProject) throws XmlRpcFault {
		if (isStopRequested()) {
			return;
		}
		List<String[]> jiraProjects = crawlJiraProjects();
		boolean projectExists = false;
		for (String[] project : jiraProjects) {
			if (project[0].equals(jiraProject)) {
				projectExists = true;
			}
		}
		if (projectExists) {
			logger.info("Found project for project key '" + jiraProject + "' @ '" + jiraBaseURL + "'");
			crawlJiraIssuesForJiraProject(jiraProject);
		} else {
			logger.warn("The Project Key '" + jiraProject + "' does NOT exists for Jira @ '" + jiraBaseURL + "'");
		}
	}

	/**
	 * Initializes the crawler by logging onto the given url, using the given
	 * user credentials
	 */
	private void openConnection() throws MalformedURLException, XmlRpcException, XmlRpcFault {
		logger.info("initializing connection to Jira at '" + jiraBaseURL + "'");
		logger.debug("JiraUserName: " + jiraUserName);
		logger.debug("JiraPassowrd: ********");
		if (jiraBaseURL.endsWith("/")) {
			xmlRpcClient = new XmlRpcClient(new URL(jiraBaseURL + "rpc/xmlrpc"), true);
		} else {
			xmlRpcClient = new XmlRpcClient(new URL(jiraBaseURL + "/rpc/xmlrpc"), true);
		}
		// Every later jira1.* call passes this token as its first argument, so the login must
		// succeed before any crawling starts.
		this.loginToken = xmlRpcClient.invoke("jira1.login", new Object[] { this.jiraUserName, this.jiraPassWord });
	}

	private void crawlJira() throws XmlRpcFault {
		if (isStopRequested()) {
			return;
		}
		List<String[]> JiraProjects = crawlJiraProjects();
		if (JiraProjects == null) {
			return;
		}
		// just a counter how many Jira projects are remaining to be crawled (in
		// case of ordered crawling)
		int jiraProjectsCountDown = JiraProjects.size();
		logger.info("Found " + jiraProjectsCountDown + " Jira Project(s) ");
		for (String[] project : JiraProjects) {
			// if the crawler has received a termination signal we just
			// terminate the crawl
			if (isStopRequested()) {
				return;
			}
			logger.info("Starting to Crawl Jira Project '" + project[1] + "'");
			// Issues are requested by the project key in index 0. Index 1 holds the name and is
			// used only for logging.
			crawlJiraIssuesForJiraProject(project[0]);
			logger.info("Crawling of Jira Project '" + project[1] + "' done");
			jiraProjectsCountDown--;
			logger.info(jiraProjectsCountDown + " Jira Projects remaining ...");
		}
		// The logout happens only after every project has been visited. Returning early on a stop
		// request skips it.
		closeConnection();
	}

	/**
	 * Returns each project as {key, name}. If the remote call fails, its exception is thrown on, so
	 * the crawl ends as fatal. It is null only when a stop was requested.
	 */
	private List<String[]> crawlJiraProjects() throws XmlRpcFault {
		if (isStopRequested()) {
			return null;
		}
		logger.debug("projects...");
		// TODO get meaningful information from Project Objects (for example
		// 'host')

		// retrieving all Jira Projects
		List<String[]> projectList = new ArrayList<String[]>();
		List objectList = null;
		try {
			objectList = (List) xmlRpcClient.invoke("jira1.getProjects", new Object[] { this.loginToken });
		} catch (XmlRpcException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (XmlRpcFault e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
		if (objectList != null && !objectList.isEmpty()) {
			Iterator objectListIterator = objectList.iterator();
			while (objectListIterator.hasNext()) {
				Map projectMap = (Map) objectListIterator.next();
				String[] project = new String[2];
				// A project entry with no "key" or "name" throws a NullPointerException, which
				// ends the whole crawl with FATAL_ERROR.
				project[0] = projectMap.get("key").toString();
				project[1] = projectMap.get("name").toString();
				projectList.add(project);
			}
		}
		return projectList;
	}

	/**
	 * Reports the issues of the project. A failed search is thrown on, so the crawl ends as fatal
	 * and the issues known from before are not reported as removed.
	 */
	private void crawlJiraIssuesForJiraProject(String remoteProjectKey) throws XmlRpcFault {
		if (isStopRequested()) {
			return;
		}
		Vector<String> projectKeyVector = new Vector<String>();
		projectKeyVector.add(remoteProjectKey);
		List objectList = null;
		try {
			// The empty search text together with Integer.MAX_VALUE as the result limit asks for
			// all issues of the single project in the vector.
			objectList = (List) xmlRpcClient.invoke("jira1.getIssuesFromTextSearchWithProject", new Object[] {
					this.loginToken, projectKeyVector, "", Integer.MAX_VALUE });
		} catch (XmlRpcException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (XmlRpcFault e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
		if (objectList != null && !objectList.isEmpty()) {
			Iterator objectListIterator = objectList.iterator();
			// Iterating over the Map Object, containing the Jira Issue
			while (objectListIterator.hasNext()) {
				Map jiraIssueMap = (Map) objectListIterator.next();
				// extracting the Issue Key only
				// in order to extract the comments to the Issue as well
				String issueKey = (String) jiraIssueMap.get("key");
				// A failed comment lookup leaves this null, and the issue is still stored with
				// empty comment fields.
				List issueComments = null;
				try {
					issueComments = (List) xmlRpcClient.invoke("jira1.getComments", new Object[] { this.loginToken,
							issueKey });
				} catch (XmlRpcException e) {
					logger.error(e.getMessage(), e);
				} catch (XmlRpcFault e) {
					logger.error(e.getMessage(), e);
				}
				// Storing all the Information into a DataObject
				createDataObject(jiraIssueMap, issueComments);
			}
		}
	}

	/**
	 * Closes the connection to Jira
	 * 
	 * @return the result of the logout call, false if it failed
	 */
	private boolean closeConnection() {
		// Stays false when the call throws. A non-Boolean result would raise a ClassCastException,
		// which the last catch handles.
		Boolean loggedOut = false;
		try {
			loggedOut = (Boolean) xmlRpcClient.invoke("jira1.logout", new Object[] { this.loginToken });
		} catch (XmlRpcException e) {
			logger.error(e.getMessage(), e);
		} catch (XmlRpcFault e) {
			logger.error(e.getMessage(), e);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return loggedOut;
	}

	/**
	 * Creates a DataObject from the constituents of the arguments, decides
	 * whether this DataObject is new, modified or already known and
	 * unmodified
	 */
	private void createDataObject(Map jiraIssueData, List issueComments) {
		// TODO think about what the right way to identify an Issue might be...
		URI id = null;
		try {
			id = new URIImpl("http://www.miridor.org/jira/" + jiraIssueData.get("key") + "-"
					+ jiraIssueData.get("id"));
		} catch (Exception e) {
			logger.error("unable to set the id for an Issue!");
			return;
		}
		reportAccessingObject(id.toString());

		// Read before get() runs, because get() writes the "date" entry and a new issue would then
		// already look known.
		boolean knownObject = accessData == null ? false : accessData.isKnownId(id.toString());

		RDFContainerFactory containerFactory = getRDFContainerFactory(id.toString());
		RDFContainer container = containerFactory.getRDFContainer(id);
		DataObject data = null;

		data = get(container, id, jiraIssueData, issueComments);

		if (data == null) {
			// the data was not retrieved - this means the data was already
			// known
			// and not modified
			reportUnmodifiedDataObject(id.toString());
			// No DataObject takes the container in this branch, so it is disposed here. Otherwise
			// the DataObject owns it.
			container.dispose();
		} else {
			if (knownObject) {
				reportModifiedDataObject(data);
			} else {
				reportNewDataObject(data);
			}
		}
	}

	/**
	 * Returns null when the access data shows the issue unchanged since the last crawl. Otherwise
	 * it returns a filled DataObject that wraps the given container.
	 */
	private DataObject get(RDFContainer container, URI id, Map jiraIssueData, List issueComments) {

		if (accessData != null) {
			long lastModified = -1L;
			try {
				lastModified = dateParser.parse(jiraIssueData.get("updated").toString()).getTime();
			} catch (Exception e) {
				// If "updated" is missing or does not match the date pattern, -1 is stored. An
				// issue that never yields a date then stays at -1 and is reported as unmodified on
				// later crawls.
				lastModified = -1L;
			}
			String value = accessData.get(id.toString(), "date");
			if (value != null) {
				try {
					long registeredDate = Long.parseLong(value);
					// An issue counts as unmodified only when the stored "date" string parses to
					// exactly the same millisecond value as the current "updated" field; returning
					// null tells createDataObject to report it as unmodified.
					if (registeredDate == lastModified) {
						return null;
					}
				} catch (NumberFormatException e) {
					logger.error("illegal long: " + value, e);
				}
			}
			// The new timestamp is recorded before the DataObject is built, so the access data
			// already counts this issue as seen at this modification time.
			accessData.put(id.toString(), "date", String.valueOf(lastModified));
		}

		// Every property below is always added once. A missing or unparsable value is stored as ""
		// so the set of properties stays the same for every issue.
		DataObject data = new DataObjectBase(id, source, container);

		// STORING DATA TO DATAOBJECT

		try {
			// ISSUE.REPORTER
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.REPORTER, jiraIssueData.get("reporter").toString());
		} catch (Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.REPORTER, "");
		}
		try {
			// ISSUE.ASSIGNEE
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.ASSIGNEE, jiraIssueData.get("assignee").toString());
		} catch (Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.ASSIGNEE, "");
		}
		try {
			// ISSUE.CREATED
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.CREATED,
					dateParser.parse(jiraIssueData.get("created").toString()));
		} catch (Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.CREATED, "");
		}
		try {
			// ISSUE.DUEDATE
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.DUEDATE,
					dateParser.parse(jiraIssueData.get("duedate").toString()));
		} catch (Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.DUEDATE, "");
		}
		try {
			// ISSUE.DESCRIPTION
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.DESCRIPTION, jiraIssueData.get("description").toString());
		} catch (Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.DESCRIPTION, "");
		}
		try {
			// ISSUE.URL
			if (jiraBaseURL.endsWith("/")) {
				data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.URL,
						jiraBaseURL + "browse/" + jiraIssueData.get("key").toString());
			} else {
				data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.URL,
						jiraBaseURL + "/browse/" + jiraIssueData.get("key").toString());
			}
		} catch (Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.URL, "");
		}
		try {
			// ISSUE.TYPE
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.TYPE, jiraIssueData.get("type").toString());
		} catch (Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.TYPE, "");
		}
		try {
			// ISSUE.KEY
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.KEY, jiraIssueData.get("key").toString());
		} catch (Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.KEY, "");
		}
		try {
			// ISSUE.MODIFIED
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.MODIFIED,
					dateParser.parse(jiraIssueData.get("updated").toString()));
		} catch (Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.MODIFIED, "");
		}
		try {
			// ISSUE.PROJECT
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.PROJECT, jiraIssueData.get("project").toString());
		} catch (Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.PROJECT, "");
		}
		try {
			// ISSUE.SUMMARY
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.SUMMARY, jiraIssueData.get("summary").toString());
		} catch (Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.SUMMARY, "");
		}
		// ISSUE.COMMENT.CREATED
		// ISSUE.COMMENT.AUTHOR
		// ISSUE.COMMENT.CONTENT
		String commentsBodys = null;
		String commentsAuthors = null;
		String commentsCreated = null;
		if (issueComments != null && !issueComments.isEmpty()) {
			Iterator cIt = issueComments.iterator();
			while (cIt.hasNext()) {
				Map commentMap = (Map) cIt.next();
				String author = null;
				String created = null;
				String body = null;
				try {
					author = commentMap.get("author").toString();
				} catch (Exception e) {
					// missing author is simply skipped
				}
				try {
					created = commentMap.get("created").toString();
				} catch (Exception e) {
					// missing creation date is simply skipped
				}
				try {
					body = commentMap.get("body").toString();
				} catch (Exception e) {
					// missing body is simply skipped
				}
				// A missing field is left out of its own list only, so the three joined strings
				// may hold different numbers of entries.
				if (author != null) {
					if (commentsAuthors == null) {
						commentsAuthors = author;
					} else {
						commentsAuthors = commentsAuthors + " " + author;
					}
				}
				if (created != null) {
					if (commentsCreated == null) {
						commentsCreated = created;
					} else {
						commentsCreated = commentsCreated + " " + created;
					}
				}
				if (body != null) {
					if (commentsBodys == null) {
						commentsBodys = body;
					} else {
						commentsBodys = commentsBodys + " " + body;
					}
				}
			}
		}
		// Without comments each of the three properties is still added, with "" as its value.
		if (commentsBodys != null) {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.COMMENT.CONTENT, commentsBodys);
		} else {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.COMMENT.CONTENT, "");
		}
		if (commentsAuthors != null) {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.COMMENT.AUTHOR, commentsAuthors);
		} else {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.COMMENT.AUTHOR, "");
		}
		if (commentsCreated != null) {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.COMMENT.CREATED, commentsCreated);
		} else {
			data.getMetadata().add(TWIS_CRAWL_NS.JIRA.ISSUE.COMMENT.CREATED, "");
		}

		return data;

	}

}
