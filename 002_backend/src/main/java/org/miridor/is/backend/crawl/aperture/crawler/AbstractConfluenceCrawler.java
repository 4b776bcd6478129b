package org.miridor.is.backend.crawl.aperture.crawler;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.semanticdesktop.aperture.datasource.DataSource;
import org.semanticdesktop.aperture.datasource.config.ConfigurationUtil;
import org.semanticdesktop.aperture.datasource.web.WebDataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redstone.xmlrpc.XmlRpcClient;
import redstone.xmlrpc.XmlRpcException;
import redstone.xmlrpc.XmlRpcFault;

/**
 * Base for Confluence crawlers: logs in over XML-RPC, walks every space and its page ids, and
 * leaves page handling to subclasses.
 */
public abstract class AbstractConfluenceCrawler extends CrawlerBase {

	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	protected String confluenceUserName;
	protected String confluencePassWord;
	protected String confluenceBaseURL;
	
	protected XmlRpcClient xmlRpcClient;
	protected Object loginToken;

	/**
	 * SimpleDateFormat keeps state and is not thread-safe; each crawler instance owns its own.
	 */
	protected DateFormat dateParser = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
	
	protected int loginCount = 0;
	protected final static int OVERALL_LOGIN_TRIALS = 5;
	
	/**
	 * Public constructor of the {@link AbstractConfluenceCrawler}
	 */
	public AbstractConfluenceCrawler() {
		super();
	}
	
	public AbstractConfluenceCrawler(DataSource dataSource) {
		super();
		setDataSource(dataSource);
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected ExitCode crawlObjects() {

		try {
			WebDataSource source = (WebDataSource)getDataSource();
			RDFContainer crawlerConfig = source.getConfiguration();
			
			this.confluenceBaseURL = source.getRootUrl();
			this.confluenceUserName = ConfigurationUtil.getUsername(crawlerConfig);
			this.confluencePassWord = ConfigurationUtil.getPassword(crawlerConfig);

		} catch (Exception e) {
			logger.error("Unable to configure the ConfluenceCrawler!", e);

			return ExitCode.FATAL_ERROR;
		}

		try {
			this.openConnection();
			this.crawlConfluence();
			// Logout runs only when crawling finished without an exception; on failure the session
			// is left open.
			this.closeConnection();
		} catch (Exception e) {
			// unexpected error, report and return error code
			logger.error(e.getMessage(), e);
			return ExitCode.FATAL_ERROR;
		}

		// A stop request ends the crawl loops early but still passes through logout, so it is
		// reported here rather than as an error.
		if (isStopRequested()) {
			return ExitCode.STOP_REQUESTED;
		} else {
			return ExitCode.COMPLETED;
		}
	}
	
	/**
	 * Profid XML-RPC access parameters and server connection  
	 * @throws MalformedURLException
	 * @throws XmlRpcException
	 * @throws XmlRpcFault
	 */
	protected void openConnection() throws MalformedURLException, XmlRpcException, XmlRpcFault{
		
		logger.info("initializing connection to Confluence at '" + confluenceBaseURL + "'");
		logger.debug("ConfluenceUserName: " + confluenceUserName);
		logger.debug("ConfluencePassowrd: ****");
		
		// Connect at the server
		if(  confluenceBaseURL.endsWith("/")){
			// because of the trailing slash
			this.xmlRpcClient = new XmlRpcClient( new URL(confluenceBaseURL + "rpc/xmlrpc"), true);
		} else {
			this.xmlRpcClient = new XmlRpcClient( new URL(confluenceBaseURL + "/rpc/xmlrpc"), true);
		}
		
		// Login to create session for all further crawls
		this.loginToken = this.xmlRpcClient.invoke("confluence1.login", new Object[] { confluenceUserName, confluencePassWord });
		// A successful login resets the counter, so OVERALL_LOGIN_TRIALS counts only failures
		// since the last good login.
		loginCount = 0;
	}
	
	/**
	 * Main operation of the AbstractConfluenceCrawler Class
	 */
	@SuppressWarnings("unchecked")
	private void crawlConfluence() throws XmlRpcFault {
		if (isStopRequested()) {
			return;
		}
		
		// get all Spaces first
		List<String[]> cSpaceSummaryList = crawlSpaceSummaries() ;
		
		int confluenceSpaceCountDown = cSpaceSummaryList.size();
		
		logger.info("Found " + confluenceSpaceCountDown + " Confluence Spaces ");
		
		// iterate Spaces
		Iterator<String[]> confluenceSpacesIterator = cSpaceSummaryList.iterator();
		while(confluenceSpacesIterator.hasNext()){
			// Stop is checked only between spaces; a space already started has all its pages
			// crawled first.
			if (isStopRequested()) { return; }
			
			String[] cSpaceSummary = confluenceSpacesIterator.next();
			
			logger.info("Starting to crawl Confluence Space '" + cSpaceSummary[1] + "'");
			
			// get PageIds per Space 
			long[] cSpacePageIds = crawlPageIDs4Space(cSpaceSummary[0]);
			
			for(long confluencePageId : cSpacePageIds){
						
				// dig information from a Page
				this.crawlConfluencePage( confluencePageId);
				
			}
			
			logger.info("Crawling of Confluence Space  '" + cSpaceSummary[1] + "' done");
			
			confluenceSpaceCountDown--;
			logger.info(confluenceSpaceCountDown + " Confluence Spaces remaining ...");
		}	

	}//crawlConfluence
	
	/**
	 * Concrete implementation in remote page crawlers depends on SourceType
	 * @param pageId
	 */
	protected abstract void crawlConfluencePage( long pageId);
	
	/**
	 * Get Key and Name for each Space
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<String[]> crawlSpaceSummaries(){
		// reserve list
		List<String[]> SpaceSummaryList = new ArrayList<String[]>();
		// space List
		List objectList = null; 
		
		try {
			// perform call
			objectList = (List)this.xmlRpcClient.invoke("confluence1.getSpaces", new Object[] { loginToken });
		} catch (XmlRpcException e) {
			logger.error(e.getMessage(), e);
		} catch (XmlRpcFault e) {
			logger.error(e.getMessage(), e);
		}
		
		// extract meta-data from list
		if (!objectList.isEmpty()) {
			Iterator objectListIterator = objectList.iterator();

			while (objectListIterator.hasNext()) {
				Map SpaceMap = (Map) objectListIterator.next();
				
				// fill space summary
				String[] spaceSummary = new String[2];
				spaceSummary[0] = SpaceMap.get("key").toString();
				spaceSummary[1] = SpaceMap.get("name").toString();

				SpaceSummaryList.add(spaceSummary);

			}//while objectList
		}//if objectList
		
		return SpaceSummaryList;
	}//crawlSpaceSummaries
	
	
	
	/**
	 * Collect the Page-Ids per Space 
	 * @param SpaceKey
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private long[] crawlPageIDs4Space( String SpaceKey) throws XmlRpcFault {

		// reserve
		long[] pageIds = null;
		// page List of one Space
		List objectList = null;
	
		try{
			objectList = (List)this.xmlRpcClient.invoke("confluence1.getPages", new Object[] { loginToken, SpaceKey });
			
			if(objectList != null){
				pageIds = new long[objectList.size()];
			}
			
			
			// When getPages returns null, this line throws before the catch blocks, which only
			// take XML-RPC errors, so the exception leaves the method.
			Iterator objectListIterator = objectList.iterator();
			int i = 0;
			while(objectListIterator.hasNext()){
				Map pageSummary = (Map) objectListIterator.next();
				
				try{
					pageIds[i] = Long.parseLong(pageSummary.get("id").toString());
				}catch(Exception e){
					// An id that is missing or not a number becomes -1, so the array keeps one
					// slot per page summary and stays in step with the index.
					pageIds[i] = -1;
				}
				
				i++;
			}//while loop
			
			
		} catch (XmlRpcException e) {
			// A failed page listing ends the crawl as fatal, so the pages known from before are
			// not reported as removed.
			logger.error(e.getMessage(), e);
			throw e;
		} catch (XmlRpcFault e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
		
		if(pageIds != null){
			return pageIds;
		}else{
			// A one-element array holding -1, so callers get a non-null array and
			// crawlConfluencePage must accept -1 as "no page".
			pageIds = new long[1];
			pageIds[0] = -1;
			return pageIds;
		}
	}//crawlPageIDs4Space
	
	
	
	
	private boolean closeConnection(){
		//reserve
		Boolean loggedOut = false;
		
		try{
			// logout
			loggedOut = (Boolean)this.xmlRpcClient.invoke("confluence1.logout", new Object[] { loginToken });
		} catch (XmlRpcException e) {
			logger.error(e.getMessage(), e);
		} catch (XmlRpcFault e) {
			logger.error(e.getMessage(), e);
		} catch (Exception e){
			logger.error(e.getMessage(), e);
		}
		
		return loggedOut;
	}//closeConnection
	
	protected Date createDate(String confluenceDateString){
		
		// split up string 
		String[] dateParts = confluenceDateString.split("\\W");

		/*
		 * dateParts[] means 
		 *  
		 * 0 -> 20
		 * 1 -> 09
		 * 2 -> 12
		 * 3 -> 01
		 * 4 -> 14
		 */
		Calendar c = new GregorianCalendar();
		// Calendar.set takes a zero-based month, so one is taken off the second part: "2009-12-01
		// 14:..." yields December.
		if(dateParts.length == 5) {
			c.set( 	Integer.parseInt( dateParts[0]), //year
					Integer.parseInt( dateParts[1]) - 1, //month
					Integer.parseInt( dateParts[2]), //day
					Integer.parseInt( dateParts[3]), //hour
					Integer.parseInt( dateParts[4])); //minute
			
		} else if(dateParts.length == 3) {
			c.set(	Integer.parseInt( dateParts[0]), //year
					Integer.parseInt( dateParts[1]) - 1, //month
					Integer.parseInt( dateParts[2])); //day
		}
		
		// Seconds and milliseconds are never set, so they carry over from the moment the calendar
		// was created.
		return c.getTime();
	}//createDate(String string)
	

}
