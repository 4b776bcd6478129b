/* Stand-in for Mylyn's SynchronizationSession (Mylyn 3's Bugzilla connector is not served by any registry here): written from its caller in 002_backend (BugzillaCrawler). */
package org.eclipse.mylyn.internal.tasks.core.sync;

/**
 * The session a query runs in; it holds nothing here.
 */
public class SynchronizationSession {
}
