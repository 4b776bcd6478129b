/*
 * Crawls a JSPWiki over XML-RPC and reports each wiki page as an Aperture data object carrying its
 * name, link, modification date, author, version and plain text. crawlObjects reads the root URL
 * and account from the WebDataSource configuration, opens a client on the wiki's RPCU endpoint,
 * then lists every page name and fetches HTML and page info for each page in turn.
 * createDataObject decides whether a page is new, modified or unmodified, while get keeps each
 * page's last-modified time in milliseconds in accessData under the key "date". Stop requests are
 * checked before the listing and before each page.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import au.id.jericho.lib.html.Segment;
import au.id.jericho.lib.html.Source;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.accessor.base.DataObjectBase;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.semanticdesktop.aperture.datasource.config.ConfigurationUtil;
import org.semanticdesktop.aperture.datasource.web.WebDataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

import redstone.xmlrpc.XmlRpcClient;
import redstone.xmlrpc.XmlRpcException;
import redstone.xmlrpc.XmlRpcFault;

/**
 * Aperture crawler for one JSPWiki; the base URL and the client are shared state, set in
 * crawlObjects before any page is fetched.
 */
public class JSPWikiCrawler extends CrawlerBase {
	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Default only; crawlObjects replaces it with the data source's root URL before the connection
	 * is opened.
	 */
	private String jspWikiBaseURL = "http://www.jspwiki.org/";
	private XmlRpcClient xmlRpcClient;
	/**
	 * Only index 1, "RPCU", is used when building the endpoint URL.
	 */
	private String[] XML_RPC_ENCODING = new String[] { "RPC2", "RPCU" };
	private String jspWikiUserName;
	private String jspWikiPassWord;

	/**
	 * Returns FATAL_ERROR when configuration, the endpoint URL or the page listing fails,
	 * STOP_REQUESTED when a stop was requested at any point, and COMPLETED otherwise.
	 */
	protected ExitCode crawlObjects() {
		try {
			WebDataSource source = (WebDataSource) getDataSource();
			RDFContainer crawlerConfig = source.getConfiguration();
			this.jspWikiBaseURL = source.getRootUrl();
			this.jspWikiUserName = ConfigurationUtil.getUsername(crawlerConfig);
			this.jspWikiPassWord = ConfigurationUtil.getPassword(crawlerConfig);
		} catch (Exception e) {
			logger.error("Unable to configure the JSPWiki Crawler!");
			logger.error(e.getMessage(), e);
			return ExitCode.FATAL_ERROR;
		}
		try {
			openConnection();
		} catch (MalformedURLException e) {
			logger.error(e.getMessage(), e);
			return ExitCode.FATAL_ERROR;
		}
		try {
			// A failed page listing ends the crawl as fatal, so the pages known from before are not
			// reported as removed. Failures of a single page are logged inside.
			crawlJSPWikiPageNames();
		} catch (Exception e) {
			logger.error("An Error accoured While trying to crawl JSPWiki @ "
					+ this.jspWikiBaseURL);
			logger.error(e.getMessage());
			return ExitCode.FATAL_ERROR;
		}
		if (isStopRequested()) {
			return ExitCode.STOP_REQUESTED;
		} else {
			return ExitCode.COMPLETED;
		}
	}

	private void openConnection() throws MalformedURLException {
		logger.info("initializing connection to JSPWiki at '"
				+ this.jspWikiBaseURL + "' ");
		if (this.jspWikiBaseURL.endsWith("/")) {
			this.xmlRpcClient = new XmlRpcClient(new URL(this.jspWikiBaseURL
					+ XML_RPC_ENCODING[1] + "/"), true);
		} else {
			this.xmlRpcClient = new XmlRpcClient(new URL(this.jspWikiBaseURL
					+ "/" + XML_RPC_ENCODING[1] + "/"), true);
		}
	}

	/**
	 * When page listing fails, the failure is logged and thrown on to crawlObjects.
	 */
	private void crawlJSPWikiPageNames() throws XmlRpcFault, UnsupportedEncodingException {
		if (isStopRequested())
			return;
		try {
			// Pages are crawled in the order the listing returns them; an
			// UnsupportedEncodingException from a single page also ends the whole listing.
			List<String> pages = (List<String>) this.xmlRpcClient.invoke(
					"wiki.getAllPages", new Object[0]);
			logger.info("Found " + pages.size() + " wikipages at "
					+ this.jspWikiBaseURL);
			for (String pageName : pages) {
				crawlJSPWikiPage(pageName);
			}
		} catch (XmlRpcException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (XmlRpcFault e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}

	private void crawlJSPWikiPage(String pageName) throws UnsupportedEncodingException {
		if (isStopRequested())
			return;
		String htmlContent = null;
		Map<String, Object> pageInfo = null;
		try {
			// Each of the two calls logs its own failure and leaves its value null, so the second
			// call is still tried when the first fails.
			htmlContent = (String) this.xmlRpcClient.invoke("wiki.getPageHTML",
					new Object[] { pageName });
		} catch (XmlRpcException e) {
			logger.error(e.getMessage(), e);
		} catch (XmlRpcFault e) {
			logger.error(e.getMessage(), e);
		} catch (Exception e) {
			logger.error("Unknow Problems:", e);
		}
		try {
			pageInfo = (Map<String, Object>) this.xmlRpcClient.invoke(
					"wiki.getPageInfo", new Object[] { pageName });
		} catch (XmlRpcException e) {
			logger.error(e.getMessage(), e);
		} catch (XmlRpcFault e) {
			logger.error(e.getMessage(), e);
		} catch (Exception e) {
			logger.error("Unknow Problems:", e);
		}
		// A page whose HTML or info could not be read is reported unmodified: it keeps its entry
		// and its stored date, so the next crawl reads it again.
		if (htmlContent == null || pageInfo == null) {
			reportUnmodifiedDataObject(pageId(pageName).toString());
			return;
		}
		createDataObject(htmlContent, pageInfo);
	}

	/**
	 * The id of the page of this name, the name URL-encoded: "Team Calendar" gives
	 * http://wiki-index.example/jspwiki/page/Team+Calendar.
	 */
	private URI pageId(Object pageName) throws UnsupportedEncodingException {
		return new URIImpl("http://wiki-index.example/jspwiki/page/"
				+ URLEncoder.encode(pageName.toString(), "UTF-8"));
	}

	private void createDataObject(String htmlContent,
			Map<String, Object> pageInfo) throws UnsupportedEncodingException {
		URI id = null;
		try {
			// A missing name fails here, and the page is skipped.
			id = pageId(pageInfo.get("name"));
		} catch (Exception e) {
			logger.error("unable to set the id for an Issue!");
			return;
		}
		reportAccessingObject(id.toString());
		// Checked before get writes the new date; with no accessData every page counts as new.
		boolean knownObject = this.accessData == null ? false
				: this.accessData.isKnownId(id.toString());
		RDFContainerFactory containerFactory = getRDFContainerFactory(id
				.toString());
		RDFContainer container = containerFactory.getRDFContainer(id);
		DataObject data = null;
		data = get(container, id, htmlContent, pageInfo);
		if (data == null) {
			reportUnmodifiedDataObject(id.toString());
			// No data object owns this container, so its model is closed here.
			container.getModel().close();
		} else if (knownObject) {
			reportModifiedDataObject(data);
		} else {
			reportNewDataObject(data);
		}
	}

	// Returns null when the page's modification date matches the stored one.
	private DataObject get(RDFContainer container, URI id, String htmlContent,
			Map<String, Object> pageInfo) throws UnsupportedEncodingException {
		if (this.accessData != null) {
			// Stays -1 when "lastModified" is missing or not a Date; "-1" is then stored, so such
			// a page matches on the next crawl and is reported unmodified each time after.
			long lastModified = -1L;
			try {
				lastModified = ((Date) pageInfo.get("lastModified")).getTime();
			} catch (Exception e) {
				lastModified = -1L;
			}
			// A stored value that cannot be parsed is logged and falls through, so the page is
			// rebuilt and the value overwritten below.
			String value = this.accessData.get(id.toString(), "date");
			if (value != null) {
				try {
					long registeredDate = Long.parseLong(value);
					if (registeredDate == lastModified) {
						return null;
					}
				} catch (NumberFormatException e) {
					logger.error("illegal long: " + value, e);
				}
			}
			// The new date is stored before the object is built, so the next crawl compares
			// against this one.
			this.accessData.put(id.toString(), "date",
					String.valueOf(lastModified));
		}
		DataObject data = new DataObjectBase(id, this.source, container);
		String pageName = "";
		try {
			pageName = pageInfo.get("name").toString();
		} catch (Exception e) {
			pageName = "";
		}
		data.getMetadata().add(TWIS_CRAWL_NS.JSPWIKI.PAGE.NAME, pageName);
		if (!pageName.equals("")) {
			if (this.jspWikiBaseURL.endsWith("/")) {
				data.getMetadata().add(
						TWIS_CRAWL_NS.JSPWIKI.PAGE.URL,
						this.jspWikiBaseURL + "Wiki.jsp?page="
								+ URLEncoder.encode(pageName, "UTF-8"));
			} else {
				data.getMetadata().add(
						TWIS_CRAWL_NS.JSPWIKI.PAGE.URL,
						this.jspWikiBaseURL + "/Wiki.jsp?page="
								+ URLEncoder.encode(pageName, "UTF-8"));
			}
		} else {
			data.getMetadata().add(TWIS_CRAWL_NS.JSPWIKI.PAGE.URL,
					this.jspWikiBaseURL);
		}
		Date lastModified = null;
		try {
			lastModified = (Date) pageInfo.get("lastModified");
		} catch (Exception e) {
			lastModified = null;
		}
		// Unlike the other fields, this one has no empty-string fallback and may be null.
		data.getMetadata().add(TWIS_CRAWL_NS.JSPWIKI.PAGE.MODIFIED,
				lastModified);
		// Author and version fall back to empty strings when absent from the page info.
		String author = "";
		try {
			author = pageInfo.get("author").toString();
		} catch (Exception e) {
			author = "";
		}
		data.getMetadata().add(TWIS_CRAWL_NS.JSPWIKI.PAGE.AUTHOR, author);
		String version = "";
		try {
			version = pageInfo.get("version").toString();
		} catch (Exception e) {
			version = "";
		}
		data.getMetadata().add(TWIS_CRAWL_NS.JSPWIKI.PAGE.VERSION, version);
		data.getMetadata().add(TWIS_CRAWL_NS.JSPWIKI.PAGE.CONTENT,
				getTextForContent(htmlContent));
		return data;
	}

	/**
	 * Extracts text over the whole document with Jericho, then replaces every occurrence of the
	 * listed image extensions with a space, including inside words: "photo.png" becomes "photo. ".
	 * On any exception the raw HTML is returned instead.
	 */
	private String getTextForContent(String html) {
		logger.debug("Stripping html ...");
		String textFromHtml = "";
		try {
			Segment textSegment = new Segment(new Source(html), 0, html
					.length());
			textFromHtml = textSegment.getTextExtractor().toString();
			String[] replaceRegExpr = new String[] { "jpg", "JPG", "JPEG",
					"png", "gif" };
			for (String regExpr : replaceRegExpr) {
				textFromHtml = textFromHtml.replaceAll(regExpr, " ");
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return html;
		}
		logger.debug("stripped html length(): " + textFromHtml.length());
		return textFromHtml;
	}
}
