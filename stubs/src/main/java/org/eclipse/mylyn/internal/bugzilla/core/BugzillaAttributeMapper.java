/* Stand-in for Mylyn's BugzillaAttributeMapper (Mylyn 3's Bugzilla connector is not served by any registry here): written from its caller in 002_backend (BugzillaCrawler). */
package org.eclipse.mylyn.internal.bugzilla.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.mylyn.tasks.core.data.TaskAttribute;

/**
 * Reads the values of a bug's attributes.
 */
public class BugzillaAttributeMapper {

	/** Bugzilla's date forms, the longest first: seconds and the zone may be left out. */
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss z", "yyyy-MM-dd HH:mm z", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm" };

	/** The attribute's date, or null when it holds none. */
	public Date getDateValue(TaskAttribute attribute) {
		for (String format : DATE_FORMATS) {
			try {
				return new SimpleDateFormat(format).parse(attribute.getValue());
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}
}
