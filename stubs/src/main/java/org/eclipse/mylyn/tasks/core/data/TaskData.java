/* Stand-in for Mylyn's TaskData (Mylyn 3's Bugzilla connector is not served by any registry here): written from its caller in 002_backend (BugzillaCrawler). */
package org.eclipse.mylyn.tasks.core.data;

import org.eclipse.mylyn.internal.bugzilla.core.BugzillaAttributeMapper;

/**
 * The data of one task of a repository: its id and attributes. A query hit is partial: it has its
 * id only, until the task is fetched.
 */
public class TaskData {

	private final BugzillaAttributeMapper attributeMapper;

	private final String repositoryUrl;

	private final String taskId;

	private final TaskAttribute root = new TaskAttribute(null, "root");

	private boolean partial;

	public TaskData(BugzillaAttributeMapper attributeMapper, String repositoryUrl, String taskId) {
		this.attributeMapper = attributeMapper;
		this.repositoryUrl = repositoryUrl;
		this.taskId = taskId;
	}

	public BugzillaAttributeMapper getAttributeMapper() {
		return attributeMapper;
	}

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	public String getTaskId() {
		return taskId;
	}

	public TaskAttribute getRoot() {
		return root;
	}

	public boolean isPartial() {
		return partial;
	}

	public void setPartial(boolean partial) {
		this.partial = partial;
	}
}
