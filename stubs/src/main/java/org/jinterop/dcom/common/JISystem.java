/* Stand-in for j-interop's JISystem (the served j-interop lacks the org.jinterop.dcom.win32 package GenesisWorldCrawler imports): written from its caller GenesisWorldCrawler in 002_backend. */
package org.jinterop.dcom.common;

import java.util.logging.Logger;

/**
 * The library's settings; here only its logger.
 */
public class JISystem {

	private static final Logger LOGGER = Logger.getLogger("org.jinterop");

	/** The java.util.logging logger of the library. */
	public static Logger getLogger() {
		return LOGGER;
	}
}
