/*
 * Fetches one Confluence page and its comments over XML-RPC and turns them into an Aperture
 * DataObject, which is reported as new, modified or unmodified. crawlConfluencePage makes the two
 * remote calls and hands the page map and comment list to createDataObject. createDataObject
 * builds the page URI, asks accessData whether the id is known, and calls get. get skips pages
 * whose stored "date" matches their modified time and otherwise fills the page and comment
 * metadata. Page and comment text pass through renderContent and getTextForContent, which turn
 * wiki markup and HTML into plain words. The inherited loginCount is shared by all calls, so
 * OVERALL_LOGIN_TRIALS caps reconnect attempts across the whole crawl, not per page.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import au.id.jericho.lib.html.Segment;
import au.id.jericho.lib.html.Source;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.accessor.base.DataObjectBase;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

import redstone.xmlrpc.XmlRpcException;
import redstone.xmlrpc.XmlRpcFault;

/**
 * Crawls confluence pages for all kind of information which is supported by the ConfluenceOntology. 
 * Crawling is done by the XML-RPC API of the confluence platform.
 */
public class ConfluenceCrawler extends AbstractConfluenceCrawler {
	
	@Override
	protected void crawlConfluencePage(long confluencePageId) {
		// The stop request is checked before any remote call, so a stopped crawl sends nothing
		// more to the server.
		if (isStopRequested()) {
			return;
		}
		
		Map confluencePageMap = null;
		
		try {
			confluencePageMap = (Map) xmlRpcClient.invoke("confluence1.getPage",
					new Object[]{loginToken, String.valueOf(confluencePageId)});
		} catch(Exception e) {
			// The fault type is matched by class name. After a reconnect the page is not fetched
			// again, so the map stays null and the method returns below without reporting this
			// page.
			if(e.getClass().getName().equals("redstone.xmlrpc.XmlRpcFault") && loginCount < OVERALL_LOGIN_TRIALS) {
				loginCount++;
				try {
					openConnection();
				} catch(Exception e1) {
					logger.error("Relogin is not possible!", e);
				}
			}
		}
		
		if(confluencePageMap == null || confluencePageMap.isEmpty()) {
			// It is not possible to create a DataObject without page data
			return;
		}
		
		List pageComments = null;
		
		// Unlike the page fetch, a failure here is not fatal: pageComments stays null and the page
		// is still indexed without comments.
		try {
			pageComments = (List) xmlRpcClient.invoke("confluence1.getComments",
					new Object[]{loginToken, String.valueOf(confluencePageId)});
		} catch(Exception e) {
			if(e.getClass().getName().equals("redstone.xmlrpc.XmlRpcFault") && loginCount < OVERALL_LOGIN_TRIALS) {
				loginCount++;
				try {
					openConnection();
				} catch(Exception e1) {
					logger.error("Relogin is not possible!", e);
				}
			}
			// Every failure is logged, whether or not a reconnect was attempted.
			logger.error(e.getMessage(), e);
		}
		
		// A DataObject is also generated if there are no comments
		createDataObject(confluencePageMap, pageComments);
	}
	
	/**
	 * Builds the page URI, looks up whether it was seen before and reports the result of get as
	 * new, modified or unmodified.
	 */
	protected void createDataObject(Map confluencePageData, List pageComments) {
		if (logger.isDebugEnabled()) {
			logger.debug("confluencePageData size: " + confluencePageData.size());
			@SuppressWarnings("rawtypes")
			Iterator i = confluencePageData.entrySet().iterator();
			logger.debug("--------------------------------------------");
			while (i.hasNext()) {
				logger.info(i.next().toString());
			}
			logger.debug("--------------------------------------------");
		}
		
		URI id = null;
		try {
			// A missing url value becomes the text "null" here, because string concatenation turns
			// a null reference into "null".
			id = new URIImpl("http://www.miridor.org/confluence/" + confluencePageData.get("url"));
		} catch(Exception e) {
			logger.error("unable to set the id for an Issue!");
			return;
		}
		reportAccessingObject(id.toString());

		boolean knownObject = false;

		// Without accessData no id counts as known, so every built object is reported as new.
		if (accessData == null) {
			knownObject = false;
		} else {
			knownObject = accessData.isKnownId(id.toString());
		}

		RDFContainerFactory containerFactory = getRDFContainerFactory(id.toString());
		RDFContainer container = containerFactory.getRDFContainer(id);
		
		DataObject data = null;
		
		data = get(id, container, confluencePageData, pageComments);
		
		// The container belongs to no DataObject when get returns null, so it is disposed here.
		if (data == null) {
			reportUnmodifiedDataObject(id.toString());
			container.dispose();
		} else if (knownObject) {
			reportModifiedDataObject(data);
		} else {
			reportNewDataObject(data);
		}
	}

	/**
	 * Builds the DataObject for a page and its comments, or returns null
	 * if the page was not modified since the last access or lacks its content, id or space.
	 */
	private DataObject get(URI id, RDFContainer container, Map confluencePageData, List pageComments) {
		// Change detection: a stored "date" of "1000" and a page modified at 1000 ms return null.
		// If the modified value cannot be parsed, -1 is stored, and the next crawl matches -1
		// again.
		if (accessData != null) {
			long lastModified = -1;
			
			try {
				lastModified = dateParser.parse(confluencePageData.get("modified").toString()).getTime();
			} catch(Exception e1) {
				lastModified = -1;
			}

			String value = accessData.get(id.toString(), "date");

			if (value != null) {
				try {
					long registeredDate = Long.parseLong(value);
					if (registeredDate == lastModified) {
						// object was not modified since last access
						return null;
					}
				} catch (NumberFormatException e) {
					logger.error("illegal long: " + value, e);
				}
			}
			// The new date is recorded here, before the content, id and space checks below.
			accessData.put(id.toString(), "date", String.valueOf(lastModified));
		}
		DataObject data = new DataObjectBase(id, source, container);

		String pageContent = null;
		String pageId = null;
		String spaceKey = null;
		
		// Content, id and space are required: a missing key makes toString throw, and the page
		// gets no DataObject.
		try {
			pageContent = confluencePageData.get("content").toString();
			pageId = confluencePageData.get("id").toString();
			spaceKey = confluencePageData.get("space").toString();
		} catch(Exception e) {
			return null;
		}
		// Each optional field has its own try, so a missing key only blanks that property and the
		// empty string stands for its value.
		data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.SPACE, spaceKey);
		data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.ID, confluencePageData.get("id").toString());
		try {
			// If rendering throws, the content property is stored as an empty string.
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.CONTENT,
					renderContent(pageId, spaceKey, pageContent));
		} catch(Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.CONTENT, "");
		}
		try {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.URL, confluencePageData.get("url").toString());
		} catch(Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.URL, "");
		}
		try {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.VERSION, confluencePageData.get("version").toString());
		} catch(Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.VERSION, "");
		}
		try {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.CREATOR, confluencePageData.get("creator").toString());
		} catch(Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.CREATOR, "");
		}
		try {
			// The modified and created values are stored as parsed Date objects, not as the raw
			// strings.
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.MODIFIED, dateParser.parse(confluencePageData.get("modified").toString()));
		} catch(Exception e) {
			e.printStackTrace();
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.MODIFIED, "");
		}
		try {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.MODIFIER, confluencePageData.get("modifier").toString());
		} catch(Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.MODIFIER, "");
		}
		try {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.PARENT_ID, confluencePageData.get("parentId").toString());
		} catch(Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.PARENT_ID, "");
		}
		try {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.TITLE, confluencePageData.get("title").toString());
		} catch(Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.TITLE, "");
		}
		try {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.CREATED, dateParser.parse(confluencePageData.get("created").toString()));
		} catch(Exception e) {
			e.printStackTrace();
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.CREATED, "");
		}
		try {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.CONTENT_STATUS, confluencePageData.get("contentStatus").toString());
		} catch(Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.CONTENT_STATUS, "");
		}
		
		// For comments
		
		String cContents = null;
		String cTitles = null;
		String cCreators = null;

		// All comments are joined into one space-separated string per property: titles "A" and "B"
		// give "A B". A null or empty list leaves all three strings null.
		if(pageComments != null && !pageComments.isEmpty()) {
			for(Object co: pageComments) {
				Map comment = (Map) co;
				
				String commentContent = null;
				String commentTitle = null;
				String commentCreator = null;
				
				try {
					commentContent = comment.get("content").toString();
				} catch(Exception e) {}
				try {
					commentTitle = comment.get("title").toString();
				} catch(Exception e) {}
				try {
					commentCreator = comment.get("creator").toString();
				} catch(Exception e) {}
				
				// A comment whose rendering throws keeps its raw text.
				if(commentContent != null) {
					String ccTemp = commentContent;
					try {
						commentContent = renderContent(pageId, spaceKey, commentContent);
					} catch(Exception e) {
						commentContent = ccTemp;
					}
					if(cContents == null) {
						cContents = commentContent;
					} else {
						cContents = cContents +" "+ commentContent;
					}
				}
				if(commentTitle != null) {
					if(cTitles == null) {
						cTitles = commentTitle;
					} else {
						cTitles = cTitles +" "+ commentTitle;
					}
				}
				if(commentCreator != null) {
					if(cCreators == null) {
						cCreators = commentCreator;
					} else {
						cCreators = cCreators +" "+ commentCreator;
					}
				}
			}
		}
		
		// The three comment properties are always added, as empty strings when no comment supplied
		// a value.
		if(cContents != null) {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.COMMENT.CONTENT, cContents);
		} else {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.COMMENT.CONTENT, "");
		}
		
		if(cTitles != null) {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.COMMENT.TITLE, cTitles);
		} else {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.COMMENT.TITLE, "");
		}
		
		if(cCreators != null) {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.COMMENT.CREATOR, cCreators);
		} else {
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.COMMENT.CREATOR, "");
		}
		
		return data;
	}
	
	/**
	 * Renders wiki markup through confluence if needed and returns the plain text.
	 */
	private String renderContent(String pageId, String spaceKey, String content) {
		// Content that holds both "{" and "}" is sent to the server for rendering with style
		// "clean": "{code}x{code}" is rendered, while "hello" goes straight to stripping. A null
		// content throws here, and the callers catch that.
		logger.debug(pageId);
		String renderedContent = "";
		if(content.contains("{") && content.contains("}")) {
			/* If there are tags in the content we have to render it */
			try {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("style", "clean");
				renderedContent = (String) xmlRpcClient.invoke("confluence1.renderContent",
					new Object[]{loginToken, spaceKey, pageId, content, parameters});
			} catch (XmlRpcException e) {
				logger.info(e.getMessage(), e);
				logger.info(e.getMessage());
				// On any failure the raw markup is stripped instead, so the method still returns
				// text.
				renderedContent = content;
			} catch(XmlRpcFault e) {
				logger.info(e.getMessage(), e);
				logger.info(e.getMessage());
				renderedContent = content;
			} catch(Exception e) {
				logger.info(e.getMessage(), e);
				logger.info(e.getMessage());
				renderedContent = content;
			}
			return this.getTextForContent(renderedContent);
		}
		return this.getTextForContent(content);
	}
	
	/**
	 * Strips the html and replaces non-word characters and image extensions with blanks.
	 */
	private String getTextForContent(String html) {
		// Jericho parses the whole string and extracts its text. Non-word characters then become
		// blanks, and the listed image extensions are blanked as substrings anywhere, inside words
		// too. For example, "<p>logo.png</p>" becomes "logo png" and then "logo" followed by
		// blanks.
		logger.debug("Stripping html ...");
		String textFromHtml = "";
				
		try {
			Segment textSegment = new Segment(new Source(html), 0, html.length());
			textFromHtml = textSegment.getTextExtractor().toString();
			textFromHtml = textFromHtml.replaceAll("\\W", " ");
			String[] replaceRegExpr = new String[] {"jpg", "JPG", "JPEG", "png", "gif"};
			for (String regExpr : replaceRegExpr) {
				textFromHtml = textFromHtml.replaceAll(regExpr, " ");
			}
			logger.debug("textFromHtml:\n " + textFromHtml);
		} catch (Exception e) {
			// On failure the method returns whatever was produced before the exception, at least
			// an empty string.
			logger.error(e.getMessage(), e);
		}
		
		logger.debug("stripped html length(): " + textFromHtml.length());
		
		return textFromHtml;
	}
}
