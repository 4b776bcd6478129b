/* Stand-in for Mylyn's BugzillaRepositoryConnector (Mylyn 3's Bugzilla connector is not served by any registry here): written from its caller in 002_backend (BugzillaCrawler). */
package org.eclipse.mylyn.internal.bugzilla.core;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.mylyn.commons.net.AuthenticationCredentials;
import org.eclipse.mylyn.commons.net.AuthenticationType;
import org.eclipse.mylyn.internal.commons.net.CommonsNetPlugin;
import org.eclipse.mylyn.internal.tasks.core.sync.SynchronizationSession;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.ITaskMapping;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads bugs over Bugzilla's HTTP interface: the login form (index.cgi) when the repository has
 * credentials, a query as RDF (buglist.cgi, ctype=rdf) and each bug as XML (show_bug.cgi, ctype=xml).
 * The requests run on CommonsNetPlugin's executor; the login's cookie is kept for the later ones.
 */
public class BugzillaRepositoryConnector {

	private static final String PLUGIN_ID = "org.eclipse.mylyn.bugzilla.core";

	private static final String BUGZILLA_RDF = "http://www.bugzilla.org/rdf#";

	private final HttpClient client = new HttpClient();

	private boolean loggedIn;

	/**
	 * Runs the query (a buglist.cgi URL, relative to the repository's unless absolute) and hands
	 * each bug it lists to the collector as partial task data; a failure is an error status.
	 */
	public IStatus performQuery(TaskRepository repository, IRepositoryQuery query, BugzillaTaskDataCollector resultCollector,
			SynchronizationSession event, IProgressMonitor monitor) {
		try {
			String url = query.getUrl().startsWith("http") ? query.getUrl() : repository.getRepositoryUrl() + "/" + query.getUrl();
			NodeList ids = get(repository, url + (url.contains("?") ? "&" : "?") + "ctype=rdf")
					.getElementsByTagNameNS(BUGZILLA_RDF, "id");
			for (int i = 0; i < ids.getLength(); i++) {
				TaskData data = new TaskData(new BugzillaAttributeMapper(), repository.getRepositoryUrl(),
						ids.item(i).getTextContent().trim());
				data.setPartial(true);
				resultCollector.accept(data);
			}
			return Status.OK_STATUS;
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).error("Bugzilla query " + query.getUrl() + " failed", e);
			return new Status(IStatus.ERROR, PLUGIN_ID, "Bugzilla query " + query.getUrl() + " failed", e);
		}
	}

	/**
	 * Fetches the bug: an attribute per field of the bug, the first comment's text as its description.
	 */
	public TaskData getTaskData(TaskRepository repository, String taskId, IProgressMonitor monitor) throws CoreException {
		Element bug;
		try {
			bug = (Element) get(repository, repository.getRepositoryUrl() + "/show_bug.cgi?id=" + taskId + "&ctype=xml")
					.getElementsByTagName("bug").item(0);
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Bug " + taskId + " could not be read", e));
		}
		if (bug == null || bug.hasAttribute("error")) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Bug " + taskId + ": "
					+ (bug == null ? "no bug in the answer" : bug.getAttribute("error"))));
		}
		TaskData data = new TaskData(new BugzillaAttributeMapper(), repository.getRepositoryUrl(), taskId);
		for (Node n = bug.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getElementsByTagName("*").getLength() == 0) {
				new TaskAttribute(data.getRoot(), ((Element) n).getTagName()).setValue(n.getTextContent().trim());
			}
		}
		// Only the first comment is kept, as the description; Mylyn also adds each comment as an
		// attribute of its own.
		NodeList comments = bug.getElementsByTagName("thetext");
		if (comments.getLength() > 0) {
			new TaskAttribute(data.getRoot(), TaskAttribute.DESCRIPTION).setValue(comments.item(0).getTextContent().trim());
		}
		return data;
	}

	/** The task's data, with the repository's URL as its URL and its id as its key. */
	public ITaskMapping getTaskMapping(final TaskData taskData) {
		return new ITaskMapping() {
			public TaskData getTaskData() {
				return taskData;
			}

			public String getTaskUrl() {
				// This gives the repository's URL, where Mylyn's mapping gives the bug's own
				// show_bug.cgi URL.
				return taskData.getRepositoryUrl();
			}

			public String getTaskKey() {
				return taskData.getTaskId();
			}
		};
	}

	/** Logs in once if the repository has credentials, then reads the URL's XML answer. */
	private Document get(final TaskRepository repository, final String url) throws Exception {
		try {
			return CommonsNetPlugin.getExecutorService().submit(() -> {
				AuthenticationCredentials credentials = repository.getCredentials(AuthenticationType.REPOSITORY);
				if (credentials != null && !loggedIn) {
					PostMethod login = new PostMethod(repository.getRepositoryUrl() + "/index.cgi");
					login.addParameter("Bugzilla_login", credentials.getUserName());
					login.addParameter("Bugzilla_password", credentials.getPassword());
					execute(login);
					for (Cookie cookie : client.getState().getCookies()) {
						loggedIn |= cookie.getName().equals("Bugzilla_logincookie");
					}
					if (!loggedIn) {
						throw new IOException("Bugzilla login of " + credentials.getUserName() + " failed");
					}
				}
				GetMethod get = new GetMethod(url);
				try {
					execute(get);
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setNamespaceAware(true);
					return factory.newDocumentBuilder().parse(get.getResponseBodyAsStream());
				} finally {
					get.releaseConnection();
				}
			}).get();
		} catch (ExecutionException e) {
			throw (Exception) e.getCause();
		}
	}

	private void execute(HttpMethod method) throws IOException {
		int status = client.executeMethod(method);
		if (status != 200) {
			method.releaseConnection();
			throw new IOException("HTTP " + status + " for " + method.getURI());
		}
	}
}
