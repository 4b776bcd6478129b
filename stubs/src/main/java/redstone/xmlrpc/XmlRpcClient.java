/* Stand-in for the Redstone XML-RPC library's XmlRpcClient (not served by any registry here): written from its callers in 006_util (JiraIssueCreator) and 002_backend (Confluence, JSPWiki and Jira crawlers). */
package redstone.xmlrpc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Calls methods of an XML-RPC server over HTTP POST. Arguments: String, Integer, Boolean,
 * Double, Date, byte[], Map (struct), Collection or Object[] (array). Results come back as the
 * same Java types, structs as Map and arrays as List.
 */
public class XmlRpcClient {

	private static final String DATE_FORMAT = "yyyyMMdd'T'HH:mm:ss";

	private final URL url;

	/**
	 * A client for the server at url; streamMessages is accepted for compatibility, every call
	 * is sent as one message.
	 */
	public XmlRpcClient(URL url, boolean streamMessages) {
		this.url = url;
	}

	/**
	 * Calls the method and returns its result.
	 * 
	 * @throws XmlRpcFault
	 *             the server answered with a fault
	 * @throws XmlRpcException
	 *             the call could not be made or its answer not read
	 */
	public Object invoke(String method, Object[] arguments) throws XmlRpcFault {
		StringBuilder call = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodCall><methodName>");
		call.append(escape(method)).append("</methodName><params>");
		for (Object argument : arguments) {
			call.append("<param>");
			write(argument, call);
			call.append("</param>");
		}
		call.append("</params></methodCall>");
		Element response;
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(call.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			response = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body.toByteArray())).getDocumentElement();
		} catch (Exception e) {
			throw new XmlRpcException("XML-RPC call " + method + " to " + url + " failed", e);
		}
		Element fault = child(response, "fault");
		if (fault != null) {
			Map<?, ?> struct = (Map<?, ?>) read(child(fault, "value"));
			Object code = struct.get("faultCode");
			throw new XmlRpcFault(code instanceof Integer ? (Integer) code : 0, String.valueOf(struct.get("faultString")));
		}
		Element param = child(child(response, "params"), "param");
		if (param == null) {
			throw new XmlRpcException("XML-RPC call " + method + " got no result", null);
		}
		return read(child(param, "value"));
	}

	private static void write(Object value, StringBuilder xml) {
		xml.append("<value>");
		if (value instanceof String) {
			xml.append("<string>").append(escape((String) value)).append("</string>");
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			xml.append("<i4>").append(value).append("</i4>");
		} else if (value instanceof Boolean) {
			xml.append("<boolean>").append((Boolean) value ? "1" : "0").append("</boolean>");
		} else if (value instanceof Number) {
			xml.append("<double>").append(((Number) value).doubleValue()).append("</double>");
		} else if (value instanceof Date) {
			xml.append("<dateTime.iso8601>").append(new SimpleDateFormat(DATE_FORMAT).format((Date) value))
					.append("</dateTime.iso8601>");
		} else if (value instanceof byte[]) {
			xml.append("<base64>").append(Base64.getEncoder().encodeToString((byte[]) value)).append("</base64>");
		} else if (value instanceof Map) {
			xml.append("<struct>");
			for (Map.Entry<?, ?> member : ((Map<?, ?>) value).entrySet()) {
				xml.append("<member><name>").append(escape(String.valueOf(member.getKey()))).append("</name>");
				write(member.getValue(), xml);
				xml.append("</member>");
			}
			xml.append("</struct>");
		} else if (value instanceof Collection || value instanceof Object[]) {
			Collection<?> items = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
			xml.append("<array><data>");
			for (Object item : items) {
				write(item, xml);
			}
			xml.append("</data></array>");
		} else {
			throw new XmlRpcException("XML-RPC cannot send " + value, null);
		}
		xml.append("</value>");
	}

	private static Object read(Element value) {
		Element typed = firstElement(value);
		if (typed == null) {
			return value.getTextContent();
		}
		String type = typed.getTagName();
		String text = typed.getTextContent().trim();
		try {
			if (type.equals("string")) {
				return typed.getTextContent();
			} else if (type.equals("i4") || type.equals("int")) {
				return Integer.valueOf(text);
			} else if (type.equals("boolean")) {
				return Boolean.valueOf(text.equals("1"));
			} else if (type.equals("double")) {
				return Double.valueOf(text);
			} else if (type.equals("dateTime.iso8601")) {
				return new SimpleDateFormat(DATE_FORMAT).parse(text);
			} else if (type.equals("base64")) {
				return Base64.getMimeDecoder().decode(text);
			} else if (type.equals("nil")) {
				return null;
			} else if (type.equals("struct")) {
				// Redstone returns a struct as its XmlRpcStruct class, a HashMap subclass, but
				// this stub returns a plain HashMap, so a caller that casts the result to
				// XmlRpcStruct gets a ClassCastException.
				Map<String, Object> struct = new HashMap<String, Object>();
				for (Node n = typed.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						struct.put(child((Element) n, "name").getTextContent(), read(child((Element) n, "value")));
					}
				}
				return struct;
			} else if (type.equals("array")) {
				// Redstone returns an array as its XmlRpcArray class, an ArrayList subclass, but
				// this stub returns a plain ArrayList, so a cast to XmlRpcArray fails.
				List<Object> array = new ArrayList<Object>();
				for (Node n = child(typed, "data").getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						array.add(read((Element) n));
					}
				}
				return array;
			}
		} catch (java.text.ParseException e) {
			throw new XmlRpcException("Bad XML-RPC date " + text, e);
		} catch (NumberFormatException e) {
			throw new XmlRpcException("Bad XML-RPC number " + text, e);
		}
		throw new XmlRpcException("Unknown XML-RPC type " + type, null);
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
