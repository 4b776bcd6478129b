/* Stand-in for the Redstone XML-RPC library's XmlRpcFault (not served by any registry here): written from its callers in 006_util (JiraIssueCreator) and 002_backend (Confluence, JSPWiki and Jira crawlers). */
package redstone.xmlrpc;

/**
 * The server answered an XML-RPC call with a fault (e.g. an expired login); the message is the
 * fault string.
 */
public class XmlRpcFault extends Exception {
	private static final long serialVersionUID = 1L;

	/** Creates the fault with the server's fault code and string. */
	public XmlRpcFault(int code, String message) {
		super(message + " (fault code " + code + ")");
	}
}
