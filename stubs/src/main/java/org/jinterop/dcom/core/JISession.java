/* Stand-in for j-interop's JISession (the served j-interop lacks the org.jinterop.dcom.win32 package GenesisWorldCrawler imports): written from its caller GenesisWorldCrawler in 002_backend. */
package org.jinterop.dcom.core;

/**
 * A DCOM session under a Windows account. The stand-in's server runs in this JVM, so a session
 * holds no connection; it counts the sessions not yet destroyed, which a real server keeps.
 */
public class JISession {

	private static int openSessions;

	private JISession() {
	}

	/** A session with the Windows domain, user and password. */
	public static synchronized JISession createSession(String domain, String user, String password) {
		// Domain, user and password are dropped here; j-interop's session authenticates to the
		// server with them.
		openSessions++;
		return new JISession();
	}

	/** Ends the session; there is no connection to close. */
	public static synchronized void destroySession(JISession session) {
		openSessions--;
	}

	/** The sessions created and not yet destroyed. */
	public static synchronized int getOpenSessions() {
		return openSessions;
	}
}
