/*
 * Runs the JSF side of the application without a servlet container. The static block picks N and
 * FOLDER, overwrites the home's repo_config.xml and crawl_config.xml with one repository and one
 * crawl numbered N, restored by shutdown hooks, and reads the managed-bean entries of
 * faces-config.xml once. Each get() builds a Request, a FacesContext that becomes the current
 * instance. Its bean() makes beans on first use, keeps application-scoped ones in one map for all
 * requests and the others in the request's own map, and fills managed properties from request
 * parameters or other beans. Servlet request, response and context are dynamic proxies; redirects
 * and response headers are recorded for the tests to assert on.
 */
package org.miridor.is.frontend.jsf.support;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.application.FacesMessage.Severity;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.miridor.is.backend.util.Path;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The web application as its tests see it: the managed beans of WEB-INF/faces-config.xml made and joined
 * as JSF makes them (services once per program, the others once per request; properties from #{param.x}
 * or another bean), and requests through a small FacesContext. The home's repo_config.xml and
 * crawl_config.xml hold a repository and crawl of the tests' own (number N, folder FOLDER) until the end.
 */
public class WebTestSupport {

	/**
	 * N lies between 500000 and 899999 and changes with every run; tests put it into ids, words
	 * and names to tell their data from what the home already holds.
	 */
	public static final int N = 500000 + new Random().nextInt(400000);
	public static final File FOLDER;
	/**
	 * Shared by every Request: holds the application-scoped beans and is also what
	 * getApplicationMap returns.
	 */
	private static final Map<String, Object> application = new HashMap<String, Object>();
	private static final NodeList beans;

	static {
		try {
			// The folder is created first because repo_config.xml names it as the repository's
			// connectURL.
			FOLDER = Files.createTempDirectory("web" + N).toFile();
			conf("repo_config.xml", "<repo_config><repositoryInfo><repoId>" + N + "</repoId><repoName>web " + N
					+ "</repoName><srcType>filesystem</srcType><connectURL>" + FOLDER
					+ "</connectURL><group>all</group></repositoryInfo></repo_config>");
			conf("crawl_config.xml", "<crawl_config><crawlInfo><crawlId>" + N + "</crawlId><crawlName>web " + N
					+ "</crawlName><repositoryIds><repositoryId>" + N + "</repositoryId></repositoryIds></crawlInfo></crawl_config>");
			// The path is resolved against the working directory, so the tests have to run in the
			// module's folder.
			beans = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File("src/main/webapp/WEB-INF/faces-config.xml")).getElementsByTagName("managed-bean");
		} catch (Exception e) {
			// A failure here leaves the class unusable; every later use in the run then throws
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Writes a configuration file into the home and puts the old one back when the tests end. */
	private static void conf(String name, String xml) throws Exception {
		final File f = new File(Path.getPath("userdata/conf/" + name));
		// old is null when no file existed; the hook then deletes the written file instead of
		// writing the old bytes back.
		final byte[] old = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		// Shutdown hooks run when the JVM exits normally, not when it is killed, so only a normal
		// end restores the files.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					if (old == null)
						f.delete();
					else
						Files.write(f.toPath(), old);
				} catch (Exception e) {
				}
			}
		});
	}

	/** A GET of the page with the given parameter names and values. */
	public static Request get(String page, String... params) {
		return new Request(page, "GET", params);
	}

	/**
	 * One request: the current FacesContext, with its parameters, request map, redirect and response
	 * headers.
	 */
	public static class Request extends FacesContext {
		public final Map<String, String[]> params = new LinkedHashMap<String, String[]>();
		public final Map<String, Object> requestMap = new HashMap<String, Object>();
		public final Map<String, String> headers = new HashMap<String, String>();
		public String redirect;
		private final ExternalContext external = new External();
		private final Object request, response, servletContext;

		public Request(final String page, final String method, String... nameValues) {
			// Names and values alternate; a repeated name adds a value, so ("a","1","a","2") gives
			// a = ["1","2"]. An odd count of strings throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < nameValues.length; i += 2) {
				String[] old = params.get(nameValues[i]);
				String[] values = old == null ? new String[1] : java.util.Arrays.copyOf(old, old.length + 1);
				values[values.length - 1] = nameValues[i + 1];
				params.put(nameValues[i], values);
			}
			// Only getRequestURL, getMethod and getRemoteAddr have answers; every other method of
			// the request returns null.
			request = proxy(HttpServletRequest.class, "getRequestURL", new StringBuffer("http://localhost/" + page),
					"getMethod", method, "getRemoteAddr", "10.8." + N);
			response = proxy(HttpServletResponse.class);
			// getRealPath gives the path of global_settings.properties on the classpath, whatever
			// path is asked for.
			servletContext = proxy(ServletContext.class, "getRealPath",
					SearchBean.class.getResource("/global_settings.properties").getPath());
			// The newest Request becomes FacesContext.getCurrentInstance() for the thread, so
			// beans made afterwards see its parameters even when an earlier Request is used.
			setCurrentInstance(this);
		}

		/** The managed bean of this name, made as faces-config.xml says on first use. */
		@SuppressWarnings("unchecked")
		public <T> T bean(String name) throws Exception {
			for (int i = 0; i < beans.getLength(); i++) {
				Element mb = (Element) beans.item(i);
				if (!text(mb, "managed-bean-name").equals(name))
					continue;
				// Any scope but "application" lands in the request's map, so request and session
				// beans alike live for one Request.
				Map<String, Object> scope = text(mb, "managed-bean-scope").equals("application") ? application : requestMap;
				Object bean = scope.get(name);
				if (bean == null) {
					// The bean class needs a public no-argument constructor.
					bean = Class.forName(text(mb, "managed-bean-class")).newInstance();
					NodeList props = mb.getElementsByTagName("managed-property");
					for (int j = 0; j < props.getLength(); j++) {
						String property = text((Element) props.item(j), "property-name");
						String value = text((Element) props.item(j), "value");
						// Strips the "#{" and "}", e.g. "#{param.crawlId}" becomes
						// "param.crawlId".
						value = value.substring(2, value.length() - 1);
						// A "param." expression takes the parameter's first value; any other
						// expression is taken as a bean name and made the same way.
						Object v = value.startsWith("param.") ? getExternalContext().getRequestParameterMap().get(value.substring(6)) : bean(value);
						// A missing parameter leaves the property at the bean's own default.
						if (v != null)
							set(bean, property, v);
					}
					// The bean is stored only once all its properties are set.
					scope.put(name, bean);
				}
				return (T) bean;
			}
			throw new IllegalArgumentException("no managed bean " + name);
		}

		private static void set(Object bean, String property, Object value) throws Exception {
			// The first public one-argument setter named after the property wins, e.g. count calls
			// setCount. A String becomes an Integer or Boolean for those parameter types; any
			// other type gets the value unchanged.
			for (Method m : bean.getClass().getMethods()) {
				if (m.getName().equals("set" + Character.toUpperCase(property.charAt(0)) + property.substring(1))
						&& m.getParameterTypes().length == 1) {
					Class<?> t = m.getParameterTypes()[0];
					m.invoke(bean, t == Integer.class ? Integer.valueOf((String) value) : t == Boolean.class ? Boolean.valueOf((String) value) : value);
					return;
				}
			}
			throw new IllegalArgumentException("no setter for " + property);
		}

		private static String text(Element e, String tag) {
			// Takes the first element of the tag; a missing tag ends in a NullPointerException.
			return e.getElementsByTagName(tag).item(0).getTextContent().trim();
		}

		private Object proxy(Class<?> type, final Object... methodResults) {
			// setHeader calls are recorded under the exact header name; the first matching method
			// name in the pairs gives the answer.
			return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
				if (m.getName().equals("setHeader"))
					headers.put((String) args[0], (String) args[1]);
				for (int i = 0; i < methodResults.length; i += 2)
					if (m.getName().equals(methodResults[i]))
						return methodResults[i + 1];
				return null;
			});
		}

		public ExternalContext getExternalContext() { return external; }
		/**
		 * A recorded redirect counts as a completed response.
		 */
		public boolean getResponseComplete() { return redirect != null; }
		public Iterator<String> getClientIdsWithMessages() { return Collections.<String> emptyList().iterator(); }
		/**
		 * Clears the current instance of the thread.
		 */
		public void release() { setCurrentInstance(null); }
		public Application getApplication() { return null; }
		public Severity getMaximumSeverity() { return null; }
		public Iterator<FacesMessage> getMessages() { return null; }
		public Iterator<FacesMessage> getMessages(String clientId) { return null; }
		public RenderKit getRenderKit() { return null; }
		public boolean getRenderResponse() { return false; }
		public ResponseStream getResponseStream() { return null; }
		public void setResponseStream(ResponseStream responseStream) { }
		public ResponseWriter getResponseWriter() { return null; }
		public void setResponseWriter(ResponseWriter responseWriter) { }
		public UIViewRoot getViewRoot() { return null; }
		public void setViewRoot(UIViewRoot root) { }
		public void addMessage(String clientId, FacesMessage message) { }
		public void renderResponse() { }
		public void responseComplete() { }

		private class External extends ExternalContext {
			public Object getRequest() { return request; }
			public Object getResponse() { return response; }
			public Object getContext() { return servletContext; }
			public Map<String, String[]> getRequestParameterValuesMap() { return params; }
			/**
			 * Built anew on each call from each name's first value, so changes to the returned map
			 * never reach params.
			 */
			public Map<String, String> getRequestParameterMap() {
				Map<String, String> first = new HashMap<String, String>();
				for (Map.Entry<String, String[]> e : params.entrySet())
					first.put(e.getKey(), e.getValue()[0]);
				return first;
			}
			public Map<String, Object> getRequestMap() { return requestMap; }
			/**
			 * A new empty map on each call, so nothing stored in the session survives.
			 */
			public Map<String, Object> getSessionMap() { return new HashMap<String, Object>(); }
			/**
			 * Only records the address; tests read it from redirect.
			 */
			public void redirect(String url) { redirect = url; }
			public void dispatch(String path) { }
			public String encodeActionURL(String url) { return url; }
			public String encodeNamespace(String name) { return name; }
			public String encodeResourceURL(String url) { return url; }
			public Map<String, Object> getApplicationMap() { return application; }
			public String getAuthType() { return null; }
			public String getInitParameter(String name) { return null; }
			public Map<?, ?> getInitParameterMap() { return null; }
			public String getRemoteUser() { return null; }
			public String getRequestContextPath() { return ""; }
			public Map<String, Object> getRequestCookieMap() { return null; }
			public Map<String, String> getRequestHeaderMap() { return null; }
			public Map<String, String[]> getRequestHeaderValuesMap() { return null; }
			public Locale getRequestLocale() { return Locale.ENGLISH; }
			public Iterator<Locale> getRequestLocales() { return null; }
			public Iterator<String> getRequestParameterNames() { return params.keySet().iterator(); }
			public String getRequestPathInfo() { return null; }
			public String getRequestServletPath() { return null; }
			public URL getResource(String path) { return null; }
			public java.io.InputStream getResourceAsStream(String path) { return null; }
			public Set<String> getResourcePaths(String path) { return null; }
			/**
			 * No request has a session, so UserSessionBean.verify() returns false under these
			 * requests.
			 */
			public Object getSession(boolean create) { return null; }
			public Principal getUserPrincipal() { return null; }
			public boolean isUserInRole(String role) { return false; }
			public void log(String message) { }
			public void log(String message, Throwable exception) { }
		}
	}
}
