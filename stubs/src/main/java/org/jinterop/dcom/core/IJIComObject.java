/* Stand-in for j-interop's IJIComObject (the served j-interop lacks the org.jinterop.dcom.win32 package GenesisWorldCrawler imports): written from its caller GenesisWorldCrawler in 002_backend. */
package org.jinterop.dcom.core;

/**
 * A COM object of a server, reached through the session that created it.
 */
public interface IJIComObject {

	/** The session the object was created in. */
	JISession getAssociatedSession();
}
