/*
 * Serves a copy of the test resources' /web site from an embedded Jetty server on a free loopback
 * port and crawls two web repositories of it. One is rooted at the site index, the other at a
 * chain of rule pages that the test writes. Between crawls the tests edit the copied files so that
 * pages change, vanish or appear. The crawl logs' URL sets are then compared with expected sets
 * built from the server's base URL.
 */
package org.miridor.is.backend.crawl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.miridor.is.api.data.RepositoryLog;

/**
 * Web crawls as AdapterServer runs them, of a copy of the test resources' site served on 127.0.0.1.
 */
public class WebCrawlTest extends CrawlTestSupport {

	/**
	 * Ids of the site repository and of the rule-page repository.
	 */
	private static final int JOB = newId(), RULES = JOB + 1;
	private static Server server;
	private static File www;
	private static String base;

	@BeforeClass
	public static void serveSite() throws Exception {
		www = tmp.newFolder("www");
		// Copied so the tests can rewrite and delete pages without touching the resources.
		FileUtils.copyDirectory(new File(WebCrawlTest.class.getResource("/web").toURI()), www);
		// Port 0 lets Jetty pick a free port at start, so base can only be built from the
		// connector afterwards.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ResourceHandler handler = new ResourceHandler();
		handler.setResourceBase(www.getPath());
		server.setHandler(handler);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
		configure(base + "site/index.html");
	}

	@AfterClass
	public static void stopSite() throws Exception {
		server.stop();
	}

	/**
	 * The rule-page repository always keeps its root; only the site repository's root varies.
	 */
	private static void configure(String jobRoot) throws Exception {
		writeConfiguration(repo(JOB, "web", jobRoot, "") + repo(RULES, "web", base + "rules/d0.html", ""),
				crawlInfo(JOB, JOB) + crawlInfo(RULES, RULES));
	}

	@Test
	public void crawlRecrawlAndARootThatDoesNotAnswer() throws Exception {
		RepositoryLog first = crawl(JOB).get(0);
		// Every page reachable by links from the index, the PDF included.
		assertEquals(urls("site/index.html", "site/a.html", "site/sub/b.html", "site/guide.pdf", "site/c.html"),
				new HashSet<String>(first.getAddedFiles()));
		assertTrue(first.getErrorFiles().isEmpty());
		assertEquals("Zoo home", doc(base + "site/index.html").get("label"));
		assertEquals("Zoo guide", doc(base + "site/guide.pdf").get("label"));
		assertTrue(doc(base + "site/guide.pdf").get("content").contains("pangolin"));

		File a = write(www + "/site/a.html", "<html><body>The tapir. <a href=\"d.html\">Dogs</a></body></html>");
		// Pushed 2 s later so its modification time differs from the one the first crawl saw, even
		// if the rewrite lands in the same second.
		a.setLastModified(a.lastModified() + 2000);
		new File(www, "site/c.html").delete();
		// The new page is linked only from the rewritten a.html, so finding it shows that the
		// crawl follows the new links.
		write(www + "/site/d.html", "<html><body>The dingo howls.</body></html>");
		RepositoryLog second = crawl(JOB).get(1);
		assertEquals(Arrays.asList(base + "site/a.html"), second.getUpdatedFiles());
		assertEquals(Arrays.asList(base + "site/c.html"), second.getRemovedFiles());
		assertEquals(Arrays.asList(base + "site/d.html"), second.getAddedFiles());
		assertEquals(3, second.getFileSummary().getNoop()); // index, sub/b (linked only from index) and guide
		assertTrue(doc(base + "site/a.html").get("content").contains("tapir"));
		assertNull(doc(base + "site/c.html"));

		// Binding port 0 and then closing the socket leaves a port on which nothing is expected to
		// listen, which gives a root that does not answer.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		configure("http://127.0.0.1:" + socket.getLocalPort() + "/site/index.html");
		RepositoryLog third = crawl(JOB).get(2);
		// An unreachable root must neither add nor remove anything, so the earlier pages stay
		// indexed.
		assertTrue(third.getAddedFiles().isEmpty() && third.getRemovedFiles().isEmpty());
		assertNotNull(doc(base + "site/index.html"));
	}

	@Test
	public void depthLimitDomainBoundaryAndLinkForms() throws Exception {
		// Pages d0 to d8 form a chain. d0 also links a fragment of d1, a name with a space, a
		// sibling folder whose name starts like the root's, a script link, and a folder written
		// without its slash.
		for (int i = 0; i < 9; i++) {
			write(www + "/rules/d" + i + ".html", "<html><body>Page " + i + " <a href=\"d" + (i + 1) + ".html\">next</a>"
					+ (i > 0 ? "" : " <a href=\"d1.html#x\">same</a> <a href=\"my page.html\">space</a>"
							+ " <a href=\"../rulesx/x.html\">sibling folder</a> <a href=\"javascript:void(0)\">script</a>"
							+ " <a href=\"folder\">folder without its slash</a>")
					+ "</body></html>");
		}
		write(www + "/rules/my page.html", "<html><body>A page with a space</body></html>");
		write(www + "/rulesx/x.html", "<html><body>Outside the root folder</body></html>");
		write(www + "/rules/folder/index.html", "<html><body><a href=\"e.html\">below the folder</a></body></html>");
		write(www + "/rules/folder/e.html", "<html><body>Reached through the folder</body></html>");
		RepositoryLog log = crawl(RULES).get(0);
		// d8 is left out by the depth limit, d1#x only repeats d1, and the space is encoded as
		// %20. rulesx and the script link fall outside, and e.html is resolved against the folder.
		assertEquals(urls("rules/d0.html", "rules/d1.html", "rules/d2.html", "rules/d3.html", "rules/d4.html",
				"rules/d5.html", "rules/d6.html", "rules/d7.html", "rules/my%20page.html", "rules/folder", "rules/folder/e.html"),
				new HashSet<String>(log.getAddedFiles()));
		assertTrue(log.getErrorFiles().isEmpty());
	}

	private static HashSet<String> urls(String... paths) {
		HashSet<String> urls = new HashSet<String>();
		for (String path : paths) {
			urls.add(base + path);
		}
		return urls;
	}
}
