/*
 * Lists the attachments of one Confluence page over XML-RPC, downloads each attachment's bytes and
 * reports one file DataObject per attachment. crawlConfluencePage puts the downloaded bytes into
 * the attachment's own map under "attachmentData" and passes that map to createDataObject.
 * createDataObject builds an id from the page id and the encoded file name. get uses the byte
 * count stored in accessData under "byteSize" to skip unchanged attachments, then wraps the bytes
 * in a content stream and adds the attachment metadata. Failed calls may reconnect through
 * openConnection, bounded by the inherited loginCount.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.accessor.base.FileDataObjectBase;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

/**
 * Crawls confluence attachments for all kind of information which is supported by the ConfluenceOntology. 
 * Crawling is done by the XML-RPC API of the confluence platform.
 */
public class ConfluenceFileCrawler extends AbstractConfluenceCrawler {

	@Override
	protected void crawlConfluencePage(long confluencePageId) {
		
		// The stop request is checked once per page, before the attachment listing.
		if (isStopRequested()) {
			return;
		}
		
		String pageIdString = String.valueOf(confluencePageId);
		
		List cpas = null;
		
		// If the listing fails, cpas stays null and the page contributes no attachments in this
		// run.
		try {
			cpas = (List) xmlRpcClient.invoke("confluence1.getAttachments",
					new Object[]{ loginToken, pageIdString });
		} catch(Exception e) {
			if(e.getClass().getName().equals("redstone.xmlrpc.XmlRpcFault") && loginCount < OVERALL_LOGIN_TRIALS) {
				loginCount++;
				try {
					openConnection();
				} catch(Exception e1) {
					logger.error("Relogin is not possible!", e);
				}
			}
			logger.error(e.getMessage(), e);
		}
		
		String fileName = null;
		
		if(cpas != null) {
			for(Object o: cpas) {
				Map atMap = (Map) o;
				
				fileName = atMap.get("fileName").toString();
				
				if(fileName != null) {
					byte[] attachmentData = null;
					
					try {
						// A failed download leaves attachmentData null. get then returns null, and
						// the attachment is reported as unmodified.
						attachmentData = (byte[]) xmlRpcClient.invoke("confluence1.getAttachmentData", 
								new Object[] { loginToken, pageIdString, fileName, "0" });
					} catch(Exception e) {
						if(e.getClass().getName().equals("redstone.xmlrpc.XmlRpcFault") && loginCount < OVERALL_LOGIN_TRIALS) {
							loginCount++;
							try {
								openConnection();
							} catch(Exception e1) {
								logger.error("Relogin is not possible!", e);
							}
						}
						logger.error(e.getMessage(), e);
					}
					
					if(attachmentData != null) {
						// The map returned by the server carries the bytes to get, so no separate
						// parameter is needed.
						atMap.put("attachmentData", attachmentData);
					}
					
					createDataObject(atMap);
				}
				
			}
		}
		
	}
	
	/**
	 * Reports one attachment as new, modified or unmodified, following the same pattern as the
	 * page crawler.
	 */
	private void createDataObject(Map confluencePageAttachment) {
		String id_string = confluencePageAttachment.get("fileName").toString();
		URI id = null;
		
		if(id_string != null) {
			
			// The id is derived from the page id and the URL-encoded file name, so attachments
			// with equal names on different pages keep ids of their own.
			try {
				// URLEncoder turns page 42 with file "my report.pdf" into the id path
				// "42/my+report.pdf".
				id = new URIImpl("http://www.miridor.org/confluence/attachment/"
						+ confluencePageAttachment.get("pageId") + "/" + URLEncoder.encode(id_string, "UTF-8"));
			} catch (Exception e) {
				logger.error("unable to set the id for an attachment!");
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
			
			data = get(container, id, confluencePageAttachment);
			
			if (data == null) {
				// No DataObject took the container, so it is disposed here.
				reportUnmodifiedDataObject(id.toString());
				container.dispose();
			} else if (knownObject) {
				reportModifiedDataObject(data);
			} else {
				reportNewDataObject(data);
			}
		}
	}

	/**
	 * Returns null when there are no bytes or when the size is unchanged; otherwise returns a file
	 * DataObject with metadata.
	 */
	private DataObject get(RDFContainer container, URI id, Map confluencePageAttachment) {

		byte[] attachmentData = null;
		
		attachmentData = (byte[])confluencePageAttachment.get("attachmentData");
		
		if(attachmentData != null) {
			
			
			// A stored "2048" with a 2048-byte download returns null. An edit that keeps the same
			// size is therefore also treated as unmodified.
			if (accessData != null) {
				/*
				 * The size of the attachment is used to check
				 * if it has been changed.
				 */
				long byteSize = attachmentData.length;
				String value = accessData.get(id.toString(), "byteSize");
				if (value != null) {
					try {
						long registeredSize = Long.parseLong(value);
						if (registeredSize == byteSize) {
							/* Object was NOT modified since the last access */
							return null;
						}
					} catch (NumberFormatException e) {
						logger.error("illegal long: " + value, e);
					}
				}
				accessData.put(id.toString(), "byteSize", String.valueOf(byteSize));
			}
			
			
			// The downloaded bytes become the object's content stream.
			InputStream contentStream = new ByteArrayInputStream(attachmentData);
			
			DataObject data = new FileDataObjectBase(id, source, container,
					contentStream);
			
			/*
			 * Defaults for values which are missing in the attachment data.
			 */
			String title = "";
			Date created = null;
			String creator = "";
			String contentType = "";
			String comment = "";
			String url = "";
			
			String field = null;
			
			// For each field, the literal text "null" counts as absent and keeps the default, and
			// a missing key throws and is caught. For created, a missing key or a parse error
			// yields the current date, while the text "null" leaves created null.
			try {
				field = confluencePageAttachment.get("title").toString();
				if(field != null) {
					if(!field.equals("null")) {
						title = field;
					}
					field = null;
				}
			} catch(Exception e) {
				title = "";
			}

			try {
				field = confluencePageAttachment.get("contentType").toString();
				if(field != null) {
					if(!field.equals("null")) {
						contentType = field;
					}
					field = null;
				}
			} catch(Exception e) {
				contentType = "";
			}
			
			try {
				field = confluencePageAttachment.get("created").toString();
				if(field != null) {
					if(!field.equals("null")) {
						created = dateParser.parse(field);
					}
					field = null;
				}
			} catch(Exception e) {
				created = new Date();
			}
			
			try {
				field = confluencePageAttachment.get("creator").toString();
				if(field != null) {
					if(!field.equals("null")) {
						creator = field;
					}
					field = null;
				}
			} catch(Exception e) {
				creator = "";
			}
			
			try {
				field = confluencePageAttachment.get("url").toString();
				if(field != null) {
					if(!field.equals("null")) {
						url = field;
					}
					field = null;
				}
			} catch(Exception e) {
				url = "";
			}
			
			try {
				field = confluencePageAttachment.get("comment").toString();
				if(field != null) {
					if(!field.equals("null")) {
						comment = field;
					}
					field = null;
				}
			} catch(Exception e) {
				comment = "";
			}
			
			
			// All six properties are added even when only their defaults are available.
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.ATTACHMENT.TITLE, title);			
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.ATTACHMENT.CREATED, created);
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.ATTACHMENT.CREATOR, creator);
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.ATTACHMENT.CONTENT_TYPE, contentType);
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.ATTACHMENT.COMMENT, comment);
			data.getMetadata().add(TWIS_CRAWL_NS.CONFLUENCE_WIKI.PAGE.ATTACHMENT.URL, url);
			
			return data;
		} else {
			return null;
		}
	}
}
