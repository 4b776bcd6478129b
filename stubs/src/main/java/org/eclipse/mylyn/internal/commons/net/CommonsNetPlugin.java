/* Stand-in for Mylyn's CommonsNetPlugin (Mylyn 3's Bugzilla connector is not served by any registry here): written from its caller in 002_backend (BugzillaCrawler). */
package org.eclipse.mylyn.internal.commons.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the requests to repositories.
 */
public class CommonsNetPlugin {

	private static ExecutorService executorService;

	/** The executor of the requests; a new one once the last one is shut down. */
	public static synchronized ExecutorService getExecutorService() {
		if (executorService == null || executorService.isShutdown()) {
			executorService = Executors.newCachedThreadPool();
		}
		return executorService;
	}
}
