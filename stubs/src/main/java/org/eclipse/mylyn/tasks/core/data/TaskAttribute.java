/* Stand-in for Mylyn's TaskAttribute (Mylyn 3's Bugzilla connector is not served by any registry here): written from its caller in 002_backend (BugzillaCrawler). */
package org.eclipse.mylyn.tasks.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named value of a task, holding attributes of its own. The ids of the common attributes are
 * the names of Bugzilla's bug fields, so a bug's attributes are found under them.
 */
public class TaskAttribute {

	public static final String TASK_KEY = "bug_id";

	public static final String SUMMARY = "short_desc";

	public static final String DESCRIPTION = "long_desc";

	public static final String KEYWORDS = "keywords";

	public static final String STATUS = "bug_status";

	public static final String PRIORITY = "priority";

	public static final String PRODUCT = "product";

	public static final String COMPONENT = "component";

	public static final String USER_REPORTER = "reporter";

	public static final String USER_ASSIGNED = "assigned_to";

	public static final String DATE_CREATION = "creation_ts";

	public static final String DATE_MODIFIED = "delta_ts";

	private final Map<String, TaskAttribute> attributes = new LinkedHashMap<String, TaskAttribute>();

	private String value = "";

	/** Creates the attribute and adds it to the parent (if any) under the id. */
	public TaskAttribute(TaskAttribute parent, String attributeId) {
		if (parent != null) {
			parent.attributes.put(attributeId, this);
		}
	}

	public Map<String, TaskAttribute> getAttributes() {
		return attributes;
	}

	/** The attribute of the id; an empty one when the task has none. */
	public TaskAttribute getMappedAttribute(String attributeId) {
		TaskAttribute attribute = attributes.get(attributeId);
		// Mylyn's getMappedAttribute gives null for a missing attribute, not a fresh empty one.
		return attribute != null ? attribute : new TaskAttribute(null, attributeId);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
