/*
 * Crawls a library search page over HTTP and reports one data object per book listed on it.
 * crawlObjects reads the root URL and credentials from the data source configuration, then
 * receiveHtmlContent fetches the page into the HTMLcontent field and keeps the response's Date
 * header in changed. crawlBooksFromHTML then splits the text into records that createDataObject
 * and get turn into data objects. These fields carry state between the calls, so
 * receiveHtmlContent must run before crawlBooksFromHTML, and every book from one fetch shares the
 * same change time.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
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

public class FZIBookCrawler extends CrawlerBase {

	/** A Logger object. */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Starts at BASE_URL and is replaced by the data source's root URL when that is set and not
	 * empty.
	 */
	private String URL = BASE_URL;

	private String userName;
	
	private String passWord;
	
	public static final String BASE_URL = "http://intranet.example/cgi-bin/library/buch_suche.pl";
	
	/**
	 * Parses the HTTP Date header; the English locale is needed because that header's day and
	 * month names are English.
	 */
	private DateFormat dateParser = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH); 
	
	/**
	 * Time from the last response's Date header; it stays null when the header is absent, and get
	 * then uses -1 as the change time.
	 */
	private Date changed = null;
	
	/**
	 * Line prefix that opens a new book record; the text of that line itself is not stored.
	 */
	private static final String NEXT = "Kenn-Nr.";
	
	public static final String AUTHOR = "Autor";
	
	public static final String TITEL = "Titel";
	
	public static final String ISBN = "ISBN";
	
	public static final String INVENTAR = "Inventar";
	
	/**
	 * Response body of the last fetch, read by crawlBooksFromHTML.
	 */
	private InputStream HTMLcontent = null;

	@Override
	protected ExitCode crawlObjects() {

		WebDataSource source = (WebDataSource) getDataSource();
		RDFContainer crawlerConfig = source.getConfiguration();
		if (source.getRootUrl() != null && !source.getRootUrl().equals("")) {
			this.URL = source.getRootUrl();
		}

		//User Name and Password for the authentication needed in order to receive the data
		userName = ConfigurationUtil.getUsername(crawlerConfig);
		passWord = ConfigurationUtil.getPassword(crawlerConfig);

		// Any failure in the fetch, including a status other than 200 or a Date header the parser
		// rejects, ends the crawl with FATAL_ERROR.
		try {
			receiveHtmlContent();
		} catch (Exception e) {
			logger.error("Could NOT receive html Content with BOOK data from '"+this.URL+"'");
			return ExitCode.FATAL_ERROR;
		}
		
		if (null == this.HTMLcontent) {
			logger.error("HTMLcontent with BOOK data from '"+this.URL+"' is null!");
			return ExitCode.FATAL_ERROR;
		}
		
		try {
			crawlBooksFromHTML();
		}catch (IOException e) {
			logger.error("Error when Trying to read HTML content from InputStream",e);
			return ExitCode.FATAL_ERROR;
		}
		
		return ExitCode.COMPLETED;
	}

	private void receiveHtmlContent() throws Exception {
		
		Credentials c = new UsernamePasswordCredentials(userName, passWord);

		HttpClient hc = new HttpClient();

		// The credentials are offered for any host, port and realm, and setDoAuthentication lets
		// the client answer an authentication challenge with them.
		hc.getState().setCredentials(AuthScope.ANY, c);

		HttpMethod method = new GetMethod(this.URL);
		method.setDoAuthentication(true);

		int http_code = hc.executeMethod(method);

		if (http_code != HttpStatus.SC_OK) {
			throw new Exception("HTTP Method did not return OK for url '"
					+ this.URL + "' code: " + http_code);
		}

		// The body stream is kept in a field and read only after this method returns.
		this.HTMLcontent = method.getResponseBodyAsStream();
		
		Header[] headers = method.getResponseHeaders();
		for (Header h : headers) {
			// Header names are compared case-sensitively, so only a header named exactly Date is
			// used; if it appears more than once, the last one wins.
			if (h.getName().equals("Date")) {
				changed = dateParser.parse(h.getValue());
			}
		}
	}
	
	
	/**
	 * Reads the page line by line. A line starting with "Kenn-Nr." or the end of the page closes the
	 * record collected so far; the line starts a new one.
	 */
	private void crawlBooksFromHTML() throws IOException {
		
		BufferedReader br = new BufferedReader(new InputStreamReader(this.HTMLcontent));
		String line;
		Map<String, String> bookData = new HashMap<String, String>();
		
		// readLine keeps returning null after the end of the page, so while a record is still
		// pending the loop runs once more to emit it, and it stops only when no line is left and
		// the map is empty.
		while(null != (line = br.readLine()) || !bookData.isEmpty()) {
			if((line == null || line.startsWith(NEXT)) && !bookData.isEmpty()) {
				try {
					createDataObject(bookData);
				} catch (Exception e) {
					logger.warn("Could not Created Indexable from book data");
				}
				
				bookData = null;
				bookData = new HashMap<String, String>();
			}else if (line.startsWith(TITEL)) {
				// A field line holds the label, one separator character and the value, e.g.
				// "Titel: Faust" yields "Faust" after trimming; a later line with the same label
				// overwrites the earlier value.
				bookData.put(TITEL, line.substring(TITEL.length()+1).trim());
			}else if (line.startsWith(AUTHOR)) {
				bookData.put(AUTHOR, line.substring(AUTHOR.length()+1).trim());
			}else if (line.startsWith(ISBN)) {
				bookData.put(ISBN, line.substring(ISBN.length()+1).trim());
			}else if (line.startsWith(INVENTAR)) {
				bookData.put(INVENTAR, line.substring(INVENTAR.length()+1).trim());
			}
		}
	}
	
	/**
	 * The id is BASE_URL, not the configured URL, plus the Inventar value, so the inventory number
	 * is what keeps books apart and books with the same number share one id; if the URI is
	 * rejected, the book is skipped.
	 */
	private void createDataObject(Map<String, String> bookData) {
		
		String URI = BASE_URL + "?Buch_Inventar=" +bookData.get(INVENTAR);
		
		//
		// create container
		//
		URI id = null;
		try {
			id = new URIImpl(URI);
		} catch (Exception e) {
			logger.error("unable to set the id for a Book enntry");
			return;
		}

		reportAccessingObject(id.toString());

		// Whether the id is known is read before get records the date, so it separates new books
		// from modified ones.
		boolean knownObject = accessData == null ? false : accessData
				.isKnownId(id.toString());

		RDFContainerFactory containerFactory = getRDFContainerFactory(id
				.toString());
		RDFContainer container = containerFactory.getRDFContainer(id);

		//
		// create DataObject for the Book
		//
		DataObject data = null;

		data = get(container, id, bookData);
		// A null result means the stored date matched; the container is disposed because no data
		// object takes it over.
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
	 * Returns null when the stored date equals the page's change time, so one fetch with an
	 * unchanged Date header makes every known book unmodified; e.g. a stored "-1" and no Date
	 * header give -1 == -1 and thus null. Otherwise it records the time and builds the object.
	 */
	private DataObject get(RDFContainer container, URI id, Map<String, String> bookData) {
		
		if (accessData != null) {
			
			long lastModified = -1;
			
			try{
				// A null changed throws here, and the catch turns it into -1.
				lastModified = changed.getTime();
			}catch (Exception e) {
				lastModified = -1;
			}

			String value = accessData.get(id.toString(), "date");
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
			accessData.put(id.toString(), "date",
					String.valueOf(lastModified));
		}

		DataObject data = new DataObjectBase(id, this.source, container);
		
		//
		//Book Data
		//
		
		try{
			// If adding a value throws, an empty string is stored instead; the Inventar value
			// appears only in the id, not in the metadata.
			data.getMetadata().add(TWIS_CRAWL_NS.BOOK.AUTHOR, bookData.get(AUTHOR));
		}catch (Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.BOOK.AUTHOR, "");
		}
		
		try{
			data.getMetadata().add(TWIS_CRAWL_NS.BOOK.TITEL, bookData.get(TITEL));
		}catch (Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.BOOK.TITEL, "");
		}

		try{
			data.getMetadata().add(TWIS_CRAWL_NS.BOOK.ISBN, bookData.get(ISBN));
		}catch (Exception e) {
			data.getMetadata().add(TWIS_CRAWL_NS.BOOK.ISBN, "");
		}
		
		return data;
	}
}
