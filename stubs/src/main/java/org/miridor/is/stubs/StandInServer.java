/* Stand-in for the servers the wiki and issue-tracker crawlers read (no registry here serves them): the XML-RPC interfaces of Jira and Confluence (/rpc/xmlrpc) and of JSPWiki (/RPCU/), Bugzilla's login, bug list and bug pages, and a book list page; it answers from the files of a data folder. */
package org.miridor.is.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcErrorLogger;
import org.apache.xmlrpc.server.XmlRpcStreamServer;
import org.semanticdesktop.aperture.util.IOUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * An HTTP server on 127.0.0.1 that reads its data folder at every call:
 * <ul>
 * <li>{@code login.properties}: {@code user} and {@code password}, checked by the logins and the
 * pages;</li>
 * <li>{@code jira.xml}: {@code <project>}s ({@code key}, {@code name}) holding {@code <issue>}s
 * ({@code key}, {@code id}, {@code summary}, {@code description}, {@code created}, {@code updated} ...)
 * holding {@code <comment>}s ({@code author}, {@code created}, {@code body});
 * {@code jira1.createIssue} adds an issue to it;</li>
 * <li>{@code confluence.xml}: {@code <space>}s ({@code key}, {@code name}) holding {@code <page>}s
 * ({@code id}, {@code title}, {@code content}, {@code url}, {@code created}, {@code modified} ...)
 * holding {@code <comment>}s and {@code <attachment>}s ({@code fileName}, {@code title},
 * {@code contentType}, {@code url} ...), whose data lies in {@code attachments/<page id>/<fileName>};</li>
 * <li>{@code jspwiki.xml}: {@code <page>}s ({@code name}, {@code author}, {@code version},
 * {@code lastModified}, {@code html});</li>
 * <li>{@code bugzilla.xml}: {@code <bug>}s as Bugzilla's show_bug.cgi sends them ({@code bug_id},
 * {@code creation_ts}, {@code delta_ts}, {@code short_desc}, {@code product}, {@code bug_status} ...,
 * {@code <long_desc>}s with {@code who}, {@code bug_when}, {@code thetext}); buglist.cgi lists the bugs
 * whose fields equal the query's parameters of the same name (the others are left aside);</li>
 * <li>{@code *.html}: pages sent to a GET of their name, after HTTP basic authentication.</li>
 * </ul>
 * Each element holding text only is a field of its parent, sent as a struct member; dates are
 * written {@code yyyy-MM-dd HH:mm:ss} (Jira's as its crawler reads them, {@code yyyy-MM-dd HH:mm:ss.S}).
 */
public class StandInServer {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final File data;

	private final HttpServer server;

	private final Set<Object> tokens = new HashSet<Object>();

	/**
	 * Starts the server on the data folder and port given, e.g.
	 * {@code java -cp "WEB-INF/lib/*" org.miridor.is.stubs.StandInServer data 18130}.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: StandInServer <data folder> <port>");
			System.exit(1);
		}
		StandInServer server = new StandInServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort() + "/ reading " + args[0]);
	}

	/** Starts serving the data folder on the port of 127.0.0.1 (0 takes a free one). */
	public StandInServer(File data, int port) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final XmlRpcStreamServer rpc = new XmlRpcStreamServer() {
		};
		rpc.setHandlerMapping(method -> request -> call(method, request));
		rpc.setErrorLogger(new XmlRpcErrorLogger() {
			@Override
			public void log(String message, Throwable t) {
				System.err.println(message);
			}
		});
		server.createContext("/rpc/xmlrpc", exchange -> xmlRpc(rpc, exchange));
		server.createContext("/RPCU/", exchange -> xmlRpc(rpc, exchange));
		server.createContext("/", this::page);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void xmlRpc(XmlRpcStreamServer rpc, final HttpExchange exchange) throws IOException {
		try {
			rpc.execute(new XmlRpcHttpRequestConfigImpl(), new ServerStreamConnection() {
				public InputStream newInputStream() {
					return exchange.getRequestBody();
				}

				public OutputStream newOutputStream() throws IOException {
					exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
					exchange.sendResponseHeaders(200, 0);
					return exchange.getResponseBody();
				}

				public void close() {
					exchange.close();
				}
			});
		} catch (XmlRpcException e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
		}
	}

	/** Answers one XML-RPC call; a wrong login, an unknown token, method or item is a fault. */
	private synchronized Object call(String method, XmlRpcRequest request) throws XmlRpcException {
		Object[] p = new Object[request.getParameterCount()];
		for (int i = 0; i < p.length; i++) {
			p[i] = request.getParameter(i);
		}
		try {
			if (method.endsWith(".login")) {
				Properties login = login();
				if (!login.getProperty("user").equals(p[0]) || !login.getProperty("password").equals(p[1])) {
					throw new XmlRpcException(1, "Invalid user name or password");
				}
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				return token;
			}
			if (!method.startsWith("wiki.") && !tokens.contains(p[0])) {
				throw new XmlRpcException(2, "Not logged in");
			}
			Element jira = method.startsWith("jira1.") ? root("jira.xml") : null;
			Element confluence = method.startsWith("confluence1.") ? root("confluence.xml") : null;
			Element wiki = method.startsWith("wiki.") ? root("jspwiki.xml") : null;
			switch (method) {
			case "jira1.logout":
			case "confluence1.logout":
				return tokens.remove(p[0]);
			case "jira1.getProjects":
				return fields(children(jira, "project"));
			// This is a plain, case-sensitive substring test on summary and description. Jira runs
			// its full-text search instead.
			case "jira1.getIssuesFromTextSearchWithProject":
				List<Map<String, Object>> issues = new ArrayList<Map<String, Object>>();
				for (Element project : children(jira, "project")) {
					if (Arrays.asList((Object[]) p[1]).contains(text(project, "key"))) {
						for (Map<String, Object> issue : fields(children(project, "issue"))) {
							issue.put("project", text(project, "key"));
							if (issues.size() < (Integer) p[3]
									&& (issue.get("summary") + " " + issue.get("description")).contains((String) p[2])) {
								issues.add(issue);
							}
						}
					}
				}
				return issues;
			case "jira1.getComments":
				return fields(children(find(jira, "issue", "key", p[1]), "comment"));
			case "jira1.createIssue":
				return createIssue(jira, (Map<?, ?>) p[1]);
			case "confluence1.getSpaces":
				return fields(children(confluence, "space"));
			case "confluence1.getPages":
				return fields(children(find(confluence, "space", "key", p[1]), "page"));
			case "confluence1.getPage":
				Element page = find(confluence, "page", "id", p[1]);
				Map<String, Object> fields = dated(fields(page), "created", "modified");
				fields.put("space", text((Element) page.getParentNode(), "key"));
				return fields;
			case "confluence1.getComments":
				return fields(children(find(confluence, "page", "id", p[1]), "comment"));
			case "confluence1.getAttachments":
				List<Map<String, Object>> attachments = fields(children(find(confluence, "page", "id", p[1]), "attachment"));
				for (Map<String, Object> attachment : attachments) {
					dated(attachment, "created").put("pageId", p[1]);
				}
				return attachments;
			case "confluence1.getAttachmentData":
				File file = new File(data, "attachments/" + p[1] + "/" + p[2]);
				if (!file.isFile()) {
					throw new XmlRpcException(3, "No attachment " + p[2] + " on page " + p[1]);
				}
				return Files.readAllBytes(file.toPath());
			// This only escapes the text, drops every macro and splits paragraphs at blank lines.
			// Confluence renders the full wiki markup and runs the macros.
			case "confluence1.renderContent":
				// wiki markup to HTML: macros ({name} or {name:options}) dropped, paragraphs kept
				String html = ((String) p[3]).replace("&", "&amp;").replace("<", "&lt;").replaceAll("\\{[^}]*\\}", "");
				return "<div><p>" + html.replaceAll("\n\\s*\n", "</p><p>") + "</p></div>";
			case "wiki.getAllPages":
				List<Object> names = new ArrayList<Object>();
				for (Element wikiPage : children(wiki, "page")) {
					names.add(text(wikiPage, "name"));
				}
				return names;
			case "wiki.getPageHTML":
				return text(find(wiki, "page", "name", p[0]), "html");
			case "wiki.getPageInfo":
				Map<String, Object> info = dated(fields(find(wiki, "page", "name", p[0])), "lastModified");
				info.remove("html");
				return info;
			default:
				throw new XmlRpcException(4, "No method " + method);
			}
		} catch (XmlRpcException e) {
			throw e;
		} catch (Exception e) {
			throw new XmlRpcException(5, String.valueOf(e), e);
		}
	}

	/** Adds the issue to its project in jira.xml, with the next free key and id, and returns it. */
	private Map<String, Object> createIssue(Element jira, Map<?, ?> fields) throws Exception {
		Element project = find(jira, "project", "key", fields.get("project"));
		Set<Object> used = new HashSet<Object>();
		NodeList all = jira.getElementsByTagName("issue");
		for (int i = 0; i < all.getLength(); i++) {
			used.add(text((Element) all.item(i), "key"));
			used.add(text((Element) all.item(i), "id"));
		}
		// The lowest unused number is taken, so a key freed from the file can come back. Jira
		// counts on from the project's last number.
		int number = 1, id = 10001;
		while (used.contains(fields.get("project") + "-" + number)) {
			number++;
		}
		while (used.contains(String.valueOf(id))) {
			id++;
		}
		Map<Object, Object> values = new HashMap<Object, Object>(fields);
		values.put("key", fields.get("project") + "-" + number);
		values.put("id", String.valueOf(id));
		values.putIfAbsent("created", new SimpleDateFormat(DATE_FORMAT + ".S").format(new Date()));
		values.putIfAbsent("updated", values.get("created"));
		Element issue = jira.getOwnerDocument().createElement("issue");
		for (Map.Entry<Object, Object> value : values.entrySet()) {
			if (value.getValue() instanceof String) {
				Element field = jira.getOwnerDocument().createElement(value.getKey().toString());
				field.setTextContent((String) value.getValue());
				issue.appendChild(field);
			}
		}
		project.appendChild(issue);
		TransformerFactory.newInstance().newTransformer()
				.transform(new DOMSource(jira.getOwnerDocument()), new StreamResult(new File(data, "jira.xml")));
		return fields(issue);
	}

	/** Sends the data folder's .html file of the path to a client that gives the login. */
	private void page(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith(".cgi")) {
			bugzilla(exchange, path);
			return;
		}
		File file = new File(data, path);
		Properties login = login();
		String credentials = Base64.getEncoder().encodeToString(
				(login.getProperty("user") + ":" + login.getProperty("password")).getBytes(StandardCharsets.UTF_8));
		if (!("Basic " + credentials).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"stand-in\"");
			exchange.sendResponseHeaders(401, -1);
		} else if (path.endsWith(".html") && !path.contains("..") && file.isFile()) {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	/** Bugzilla's login form (a cookie when the login is right), bug list as RDF and bug as XML. */
	private synchronized void bugzilla(HttpExchange exchange, String path) throws IOException {
		String body;
		try {
			Map<String, List<String>> query = parameters(path.equals("/index.cgi") ? new String(
					IOUtil.readBytes(exchange.getRequestBody(), Integer.MAX_VALUE), StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery());
			if (path.equals("/index.cgi")) {
				Properties login = login();
				body = "<html><head><title>Invalid Username Or Password</title></head></html>";
				if (query.getOrDefault("Bugzilla_login", Collections.emptyList()).contains(login.getProperty("user"))
						&& query.getOrDefault("Bugzilla_password", Collections.emptyList()).contains(login.getProperty("password"))) {
					// Nothing checks this cookie later. The list and bug pages answer without it,
					// while Bugzilla hides restricted bugs from a client that is not logged in.
					exchange.getResponseHeaders().add("Set-Cookie", "Bugzilla_logincookie=" + UUID.randomUUID() + "; path=/");
					body = "<html><head><title>Logged in</title></head></html>";
				}
			} else if (path.equals("/buglist.cgi")) {
				StringBuilder rdf = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RDF xmlns=\""
						+ "http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:bz=\"http://www.bugzilla.org/rdf#\">"
						+ "<bz:result><bz:bugs><Seq>");
				for (Map<String, Object> bug : fields(children(root("bugzilla.xml"), "bug"))) {
					boolean match = true;
					// Parameters that name no field of the bug are ignored here, whereas Bugzilla
					// also reads search and sort parameters such as order.
					for (Map.Entry<String, List<String>> parameter : query.entrySet()) {
						match &= !bug.containsKey(parameter.getKey()) || parameter.getValue().contains("")
								|| parameter.getValue().contains(bug.get(parameter.getKey()));
					}
					if (match) {
						rdf.append("<li><bz:bug><bz:id>").append(bug.get("bug_id")).append("</bz:id></bz:bug></li>");
					}
				}
				body = rdf.append("</Seq></bz:bugs></bz:result></RDF>").toString();
			} else {
				String id = query.getOrDefault("id", Collections.singletonList("")).get(0);
				Document answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				Element bug = answer.createElement("bug");
				bug.setAttribute("error", "NotFound");
				for (Element each : children(root("bugzilla.xml"), "bug")) {
					bug = text(each, "bug_id").equals(id) ? (Element) answer.importNode(each, true) : bug;
				}
				answer.appendChild(answer.createElement("bugzilla")).appendChild(bug);
				StringWriter xml = new StringWriter();
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer), new StreamResult(xml));
				body = xml.toString();
			}
		} catch (Exception e) {
			body = String.valueOf(e);
			exchange.sendResponseHeaders(500, 0);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		if (exchange.getResponseCode() == -1) {
			exchange.getResponseHeaders().set("Content-Type", path.equals("/index.cgi") ? "text/html" : "text/xml");
			exchange.sendResponseHeaders(200, bytes.length);
		}
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** The parameters of a query string or form, each with its values. */
	private static Map<String, List<String>> parameters(String query) throws IOException {
		Map<String, List<String>> parameters = new HashMap<String, List<String>>();
		for (String parameter : query == null ? new String[0] : query.split("&")) {
			String[] nameValue = parameter.split("=", 2);
			parameters.computeIfAbsent(URLDecoder.decode(nameValue[0], "UTF-8"), name -> new ArrayList<String>())
					.add(URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", "UTF-8"));
		}
		return parameters;
	}

	private Properties login() throws IOException {
		Properties login = new Properties();
		try (InputStream in = Files.newInputStream(new File(data, "login.properties").toPath())) {
			login.load(in);
		}
		return login;
	}

	private Element root(String file) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new File(data, file).toURI().toString()));
		return doc.getDocumentElement();
	}

	/** The first element of the tag below root whose field has the value; a fault when there is none. */
	private static Element find(Element root, String tag, String field, Object value) throws XmlRpcException {
		NodeList all = root.getElementsByTagName(tag);
		for (int i = 0; i < all.getLength(); i++) {
			if (text((Element) all.item(i), field).equals(value)) {
				return (Element) all.item(i);
			}
		}
		throw new XmlRpcException(3, "No " + tag + " with " + field + " " + value);
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> children = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
				children.add((Element) n);
			}
		}
		return children;
	}

	private static String text(Element parent, String tag) {
		List<Element> field = children(parent, tag);
		return field.isEmpty() ? "" : field.get(0).getTextContent().trim();
	}

	/** The fields of the element: each child holding text only, by its tag. */
	private static Map<String, Object> fields(Element element) {
		Map<String, Object> fields = new HashMap<String, Object>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getElementsByTagName("*").getLength() == 0) {
				fields.put(((Element) n).getTagName(), n.getTextContent().trim());
			}
		}
		return fields;
	}

	private static List<Map<String, Object>> fields(List<Element> elements) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Element element : elements) {
			list.add(fields(element));
		}
		return list;
	}

	/** Turns the fields named into dates, for the calls that send dates as XML-RPC dates. */
	private static Map<String, Object> dated(Map<String, Object> fields, String... names) throws java.text.ParseException {
		for (String name : names) {
			if (fields.containsKey(name)) {
				fields.put(name, new SimpleDateFormat(DATE_FORMAT).parse((String) fields.get(name)));
			}
		}
		return fields;
	}
}
