/* Stand-in for j-interop's JISession (the served j-interop lacks the org.jinterop.dcom.win32 package GenesisWorldCrawler imports): written from its caller GenesisWorldCrawler in 002_backend. */
package org.jinterop.dcom.core;

/**
 * A DCOM session under a Windows account. The stand-in's server runs in this JVM, so a session
 * holds no connection.
 */
public class JISession {

	private JISession() {
	}

	/** A session with the Windows domain, user and password. */
	public static JISession createSession(String domain, String user, String password) {
		return new JISession();
	}

	/** Ends the session; there is no connection to close. */
	public static void destroySession(JISession session) {
	}
}
