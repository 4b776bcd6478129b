/*
 * Reads and writes the crawl configuration XML. parse runs SimpleSAXParser with a fresh instance
 * as listener. Its startTag and endTag callbacks build one CrawlInfo per crawlInfo element, using
 * two flags to know whether they are inside crawlInfo and repositoryIds. The collected repository
 * ids are handed over when repositoryIds closes, and each CrawlInfo is stored when crawlInfo
 * closes. write rebuilds the whole file from a list with JDOM, using the same tag names.
 */
package org.miridor.is.backend.crawl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.semanticdesktop.aperture.util.SimpleSAXAdapter;
import org.semanticdesktop.aperture.util.SimpleSAXParser;
import org.miridor.is.api.data.CrawlInfo;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.osgi.RepositoryService;
import org.miridor.is.backend.util.Path;
import org.xml.sax.SAXException;

/**
 * This helper class is able to read a {@link CrawlInfo} configuration file and create the necessary objects.
 * 
 */
public class CrawlInfoParser extends SimpleSAXAdapter {
	
	/**
	 * Set on every CrawlInfo as it is created, before any repository ids are applied to it.
	 */
	private RepositoryService repositoryService; 
	
	//XML files strings
	private static String CRAWL_INFO_TAG = "crawlInfo";
	private static String CRAWL_ID_TAG = "crawlId";
	private static String CRAWL_NAME_TAG = "crawlName";
	private static String UPDATE_FREQUENCY_TAG = "updateFrequency";
	private static String REPOSITORY_IDS_TAG = "repositoryIds";
	private static String REPOSITORY_ID_TAG = "repositoryId";
	private static String PARAM_TAG = "param";
	
	/**
	 * Created anew by startDocument, so each parse run starts empty.
	 */
	private List<CrawlInfo> crawlInfos;
	private CrawlInfo actCrawlInfo;
	private List<String> repoIDs;
	private boolean insideCrawlInfoTag = false;
	private boolean insideRepoIDsTag = false;
	
	
	public void setRepositoryService(RepositoryService repositoryService) {
		this.repositoryService = repositoryService;
	}

	public void startDocument() throws SAXException {
		crawlInfos = new ArrayList<CrawlInfo>();
	}

	public void endDocument() throws SAXException {
	}
	
	public void startTag(String tagName , Map atts , String text )throws SAXException{
		// A crawlInfo tag starts a new CrawlInfo and a new id list; it then also enters the branch
		// below but matches none of its tags.
		if(CRAWL_INFO_TAG.equals(tagName)){
			insideCrawlInfoTag = true;
			actCrawlInfo = new CrawlInfo();
			actCrawlInfo.setRepositoryService(repositoryService);
			repoIDs = new ArrayList<String>();
		}
		if (insideCrawlInfoTag){
			if(CRAWL_ID_TAG.equals(tagName)&& text != null){
				// A non-numeric value throws, and parse reports it as a FileException.
				actCrawlInfo.setCrawlId(Integer.parseInt(text));
			}
			else if(CRAWL_NAME_TAG.equals(tagName)&& text != null){
				actCrawlInfo.setCrawlName(text);
			}
			else if(UPDATE_FREQUENCY_TAG.equals(tagName)&& text != null){
				actCrawlInfo.setUpdateFrequency(Long.parseLong(text));
			}
			else if(REPOSITORY_IDS_TAG.equals(tagName)&& text != null){
				// The flag is raised only when the parser supplies non-null text for this tag.
				insideRepoIDsTag = true;
			}
			else if(REPOSITORY_ID_TAG.equals(tagName) && insideRepoIDsTag && text != null){
				// Ids count only while the repositoryIds flag is up; stray repositoryId tags are
				// ignored.
				repoIDs.add(text);
			}
			else if(PARAM_TAG.equals(tagName) && atts != null){
				// A missing attribute stays "" and other attributes are ignored; for example,
				// name="depth" value="3" gives setParam("depth", "3").
				String name = "";
				String value = "";
				for (Object o : atts.keySet()){
					String sKey = o.toString();
					if(sKey.equals("name")){
						name = atts.get(o).toString();
					}
					else if(sKey.equals("value")){
						value = atts.get(o).toString();
					}
				}
				actCrawlInfo.setParam(name, value);
			}
		}
	}

	public void endTag(String tagName) throws SAXException {
		if(CRAWL_INFO_TAG.equals(tagName)){
			// A crawlInfo without a repositoryIds element is stored without setRepositoryIds ever
			// being called.
			crawlInfos.add(actCrawlInfo);
			insideCrawlInfoTag = false;
		}
		else if(REPOSITORY_IDS_TAG.equals(tagName)){
			try {
				actCrawlInfo.setRepositoryIds(repoIDs);
			} catch (Exception e) {
				// Wrapped so it can leave the SAX callback; parse turns it into a FileException.
				throw new SAXException(e);
			}
			insideRepoIDsTag = false;
		}
	}
	
	private List<CrawlInfo> getCrawlInfos(){
		return this.crawlInfos;
	}

	/**
	 * Parses the given crawl_config file and collects
	 * all the configured crawlInfos.
	 * 
	 * @param pathToCrawlFile specifies the crawl_config.xml file
	 * @return a list of all the configured crawlInfos.
	 */
	public static List<CrawlInfo> parse(String pathToCrawlFile, RepositoryService repositoryService) throws FileException{
		CrawlInfoParser listener;
		try {
		SimpleSAXParser parser = new SimpleSAXParser();
		listener = new CrawlInfoParser();
		listener.setRepositoryService(repositoryService);
		parser.setListener(listener);
		InputStream stream = new FileInputStream(new File(pathToCrawlFile));
		parser.parse(stream);
		}
		catch (Exception e) {
			// Every failure is reported as a FileException, whether the file is missing or has bad
			// numbers or repository ids.
			throw new FileException(e);
		}
		return listener.getCrawlInfos();
	}
	
	/**
	 * Parses the default crawl_config file and collects
	 * all the configured crawlInfos.
	 * 
	 * @return a list of all the configured crawlInfos.
	 */

	public static List<CrawlInfo> parse(RepositoryService repositoryService) throws FileException{
		// Uses userdata/conf/crawl_config.xml as resolved by Path.getPath.
		return parse(getFilename(), repositoryService);
	}
	
	private static String getFilename() throws FileException{
		return Path.getPath("userdata/conf/crawl_config.xml");
	}
	
	/**
	 * Writes the given {@link CrawlInfo}s to the crawl_config file.
	 * Previously present data will be destroyed!
	 * @param crawlInfoList the CrawlInfos to be written.
	 * @throws FileException 
	 */
	public static void write(List<CrawlInfo> crawlInfoList) throws FileException {
		// parse does not check the root name; only the crawlInfo children matter when reading
		// back.
		Element root = new Element("crawl_config");
		
		for (CrawlInfo info : crawlInfoList) {
			Element crawlInfo = new Element(CRAWL_INFO_TAG);
			Element crawlId = new Element(CRAWL_ID_TAG);
			crawlId.setText(String.valueOf(info.getCrawlId()));
			crawlInfo.addContent(crawlId);
			
			Element crawlName = new Element(CRAWL_NAME_TAG);
			// A null name is written as the text "null", which parse would read back as that
			// string.
			crawlName.setText(String.valueOf(info.getCrawlName()));
			crawlInfo.addContent(crawlName);
			
			Element updateFrequency = new Element(UPDATE_FREQUENCY_TAG);
			updateFrequency.setText(String.valueOf(info.getUpdateFrequency()));
			crawlInfo.addContent(updateFrequency);
			
			Element repositoryIds = new Element(REPOSITORY_IDS_TAG);
			
			for (RepositoryInfo repo : info.getRepositories()) {
				Element repositoryId = new Element(REPOSITORY_ID_TAG);
				// Repositories are stored by id only and resolved again when parsed.
				repositoryId.setText(String.valueOf(repo.getRepoId()));
				repositoryIds.addContent(repositoryId);
			}
			crawlInfo.addContent(repositoryIds);
			
			for (Map.Entry<String, String> param : info.getParams().entrySet()) {
				crawlInfo.addContent(new Element(PARAM_TAG).setAttribute("name", param.getKey()).setAttribute("value", param.getValue()));
			}
			
			root.addContent(crawlInfo);
		}
		
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		
		FileOutputStream output;
		
		try {
			// Opening the stream empties the existing file before anything is written.
			output = new FileOutputStream(getFilename());
		} catch (FileNotFoundException e) {
			throw new FileException(e);
		}
		
		try {
			outputter.output(root, output);
			output.close();
		} catch (IOException e) {
			throw new FileException(e);
		}
		
	}

}
