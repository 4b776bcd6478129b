/* Stand-in for the Redstone XML-RPC library's XmlRpcException (not served by any registry here): written from its callers in 006_util (JiraIssueCreator) and 002_backend (Confluence, JSPWiki and Jira crawlers). */
package redstone.xmlrpc;

/**
 * An XML-RPC call failed on the way: connection, HTTP or a malformed message.
 */
public class XmlRpcException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/** Creates the exception with a message and its cause (may be null). */
	public XmlRpcException(String message, Throwable cause) {
		super(message, cause);
	}
}
