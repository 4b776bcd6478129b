/* Stand-in for Mylyn's ITaskMapping (Mylyn 3's Bugzilla connector is not served by any registry here): written from its caller in 002_backend (BugzillaCrawler). */
package org.eclipse.mylyn.tasks.core;

import org.eclipse.mylyn.tasks.core.data.TaskData;

/**
 * A view on a task's data: the data, the repository URL and the task's key.
 */
public interface ITaskMapping {

	TaskData getTaskData();

	String getTaskUrl();

	String getTaskKey();
}
