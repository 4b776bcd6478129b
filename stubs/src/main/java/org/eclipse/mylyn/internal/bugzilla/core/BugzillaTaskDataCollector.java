/* Stand-in for Mylyn's BugzillaTaskDataCollector (Mylyn 3's Bugzilla connector is not served by any registry here): written from its caller in 002_backend (BugzillaCrawler). */
package org.eclipse.mylyn.internal.bugzilla.core;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.mylyn.tasks.core.data.TaskData;

/**
 * Collects the hits of a query.
 */
public class BugzillaTaskDataCollector {

	private final Set<TaskData> taskData = new HashSet<TaskData>();

	public void accept(TaskData data) {
		taskData.add(data);
	}

	public Set<TaskData> getTaskData() {
		return taskData;
	}
}
