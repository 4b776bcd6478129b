/* Stand-in for j-interop's JIComServer (the served j-interop lacks the org.jinterop.dcom.win32 package GenesisWorldCrawler imports, and its JIComServer activates over DCOM, which no server here answers): written from its caller GenesisWorldCrawler in 002_backend. */
package org.jinterop.dcom.core;

/**
 * A COM class on a server. The classes here are those of the stand-in for the GenesisWorld CRM's
 * server ({@link GenesisWorldServer}), whichever host is named.
 */
public class JIComServer {

	private final JIClsid clsid;
	private final JISession session;

	/**
	 * The host is ignored here; j-interop's JIComServer connects to it over DCOM.
	 */
	public JIComServer(JIClsid clsid, String host, JISession session) {
		this.clsid = clsid;
		this.session = session;
	}

	/** A new instance of the class; fails for a class the server does not have. */
	public IJIComObject createInstance() {
		return GenesisWorldServer.create(clsid.uuid, session);
	}
}
