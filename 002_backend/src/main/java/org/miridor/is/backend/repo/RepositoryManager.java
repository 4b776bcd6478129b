package org.miridor.is.backend.repo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.semanticdesktop.aperture.crawler.Crawler;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.data.MiriDorISMimeTypes;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.exception.RepositoryNotFoundException;
import org.miridor.is.api.osgi.RepositoryService;
import org.miridor.is.backend.crawl.TWISCrawlerFactory;

/**
 * Only one instance is meant to be shared. Every constructor replaces the static repository list
 * for all instances, and getInstance() builds one only while that list is still null.
 */
public class RepositoryManager implements RepositoryService {

	private List<String> defaultMimeTypesToExtract = new ArrayList<String>();
	
	/**
	 * This is static, so whichever instance calls the setter last decides the factory for every
	 * instance. testConnection needs it set first.
	 */
	private static TWISCrawlerFactory crawlerFactory;

	private static RepositoryManager repositoryManager;
	
	/**
	 * In-memory sorted list of all configured repositories.
	 * 
	 * */
	private static List<RepositoryInfo> repositoryInfoList;	
	
	/**
	 * The list is appended to, never replaced. Calling this twice without clearing first adds
	 * every type again.
	 */
	private void initDefaultMimeTypes() {
		defaultMimeTypesToExtract.add("application/zip");
		defaultMimeTypesToExtract.add("text/html");
		defaultMimeTypesToExtract.add("text/xml");
		defaultMimeTypesToExtract.add("application/xhtml+xml");
		defaultMimeTypesToExtract.add("application/xslt+xml");
		defaultMimeTypesToExtract.add("application/rdf+xml");
		defaultMimeTypesToExtract.add("application/owl+xml");
		defaultMimeTypesToExtract.add("application/trix");
		defaultMimeTypesToExtract.add("application/x-turtle");
		defaultMimeTypesToExtract.add("text/rdf+n3");
		defaultMimeTypesToExtract.add("application/vnd.oasis.opendocument.spreadsheet");
		defaultMimeTypesToExtract.add("application/vnd.oasis.opendocument.graphics");
		defaultMimeTypesToExtract.add("application/vnd.oasis.opendocument.presentation");
		defaultMimeTypesToExtract.add("application/vnd.oasis.opendocument.text");
		defaultMimeTypesToExtract.add("application/vnd.ms-office");
		defaultMimeTypesToExtract.add("application/vnd.ms-word");
		defaultMimeTypesToExtract.add("application/vnd.ms-excel");
		defaultMimeTypesToExtract.add("application/vnd.ms-powerpoint");
		defaultMimeTypesToExtract.add("application/vnd.visio");
		defaultMimeTypesToExtract.add("application/x-mspublisher");
		defaultMimeTypesToExtract.add("application/vnd.openxmlformats-officedocument.wordprocessingml");
		defaultMimeTypesToExtract.add("application/vnd.openxmlformats-officedocument.spreadsheetml");
		defaultMimeTypesToExtract.add("application/vnd.openxmlformats-officedocument.presentationml");
		defaultMimeTypesToExtract.add("text/plain");
		defaultMimeTypesToExtract.add("text/java");
		defaultMimeTypesToExtract.add("text/rtf");
		defaultMimeTypesToExtract.add("application/pdf");
		defaultMimeTypesToExtract.add("application/x-framemaker");
		defaultMimeTypesToExtract.add("application/postscript");
		defaultMimeTypesToExtract.add("application/x-chm");
		defaultMimeTypesToExtract.add("application/x-freemind");
		defaultMimeTypesToExtract.add("video/x-ms-wmv");
		defaultMimeTypesToExtract.add("video/quicktime");
		defaultMimeTypesToExtract.add("video/mpeg");
		defaultMimeTypesToExtract.add("application/x-shockwave-flash");
		// Calendar and address book mime types:
		defaultMimeTypesToExtract.add("text/calendar");
		defaultMimeTypesToExtract.add("application/x-mozilla-addressbook");
		defaultMimeTypesToExtract.add("text/x-vcard");
		// The MiriDor IS defaults are added in the middle of the list, so the order here is the
		// order the list is built in.
		for (String twisMimeType : MiriDorISMimeTypes.getDefaultsAsList()) {
			defaultMimeTypesToExtract.add(twisMimeType);
		}
		defaultMimeTypesToExtract.add("text/outlook");
		defaultMimeTypesToExtract.add("application/jar-archive");
		defaultMimeTypesToExtract.add("application/x-java-webarchive");
		defaultMimeTypesToExtract.add("application/x-java-enterprisearchive");
		defaultMimeTypesToExtract.add("application/vnd.ms-outlook");
	}
	
	private String defaultContributionURL = null;
	private String defaultIncomingFilePath = null;

	public RepositoryManager(String pathToRepoConfig) throws FileException {
		setup(pathToRepoConfig);
	}
	
	public RepositoryManager() throws FileException {
		setup(null);
	}
	
	/**
	 * The mime types are set up before parsing, so they are present even if parsing throws a
	 * FileException. With no path, the parser's no-argument overloads are used for both the
	 * repositories and the defaults.
	 */
	private void setup(String pathToRepoConfig) throws FileException {
		initDefaultMimeTypes();
		Map<String, String> def = null;
		if (pathToRepoConfig != null) {
			repositoryInfoList = RepositoryInfoParser.parse(pathToRepoConfig);
			def = RepositoryInfoParser.DefaultParser.parse(pathToRepoConfig);
		} else {
			repositoryInfoList = RepositoryInfoParser.parse();
			def = RepositoryInfoParser.DefaultParser.parse();
		}
		// This sorts using RepositoryInfo's natural ordering.
		Collections.sort(repositoryInfoList);
		/*
		 * Retrieve the default info for IS contributions and incoming
		 * files repository from the configuration file.
		 */
		defaultContributionURL = def.get("url");
		defaultIncomingFilePath = def.get("path");
	}	
	
	/**
	 * The check is not synchronized, so concurrent first calls can each build an instance. The
	 * last one built overwrites the static list.
	 */
	private static RepositoryManager getInstance() throws FileException {
		if (repositoryManager == null) {
			repositoryManager = new RepositoryManager();
		}
		return repositoryManager;
	}
	
	/**
	 * This returns the live shared list rather than a copy. Callers that change it change the
	 * in-memory state without persisting it.
	 */
	public List<RepositoryInfo> getRepositories() throws FileException {
		if (repositoryInfoList == null) {
			getInstance();
		}
		return repositoryInfoList;
	}
	
	public void setMiridorISCrawlerFactory(TWISCrawlerFactory twISCrawlerFactory) {
		crawlerFactory = twISCrawlerFactory;
	}	
	
	/**
	 * This is a linear scan that returns the first entry with a matching id. If ids repeat, later
	 * matches are never returned.
	 */
	public RepositoryInfo getRepositoryInfo(int repositoryId) throws RepositoryNotFoundException, FileException {
		if (repositoryInfoList == null) {
			getInstance();
		}
		for (RepositoryInfo ri : repositoryInfoList) {
			if (ri.getRepoId() == repositoryId) {
				return ri;
			}
		}
		throw new RepositoryNotFoundException("Repository with id: " + repositoryId + " NOT found!");
	}	
	
	/**
	 * The connection-test flag is set on the caller's object while the crawler is obtained (a crawler
	 * without access data). The crawl runs synchronously on this thread. The result comes
	 * from the test handler, not from the crawl call.
	 */
	public boolean testConnection(RepositoryInfo repositoryInfo) {
		repositoryInfo.setConnectionTest(true);			
		Crawler crawler = crawlerFactory.get(repositoryInfo);
		repositoryInfo.setConnectionTest(false);
		RepositoryConnectionTestCrawlerHandler testHandler = new RepositoryConnectionTestCrawlerHandler();
		crawler.setCrawlerHandler(testHandler);
		crawler.crawl();
		return testHandler.isConnectionSuccess();
		
	}
	
	public boolean testConnection(int repositoryId) throws RepositoryNotFoundException, FileException {
		return testConnection(getRepositoryInfo(repositoryId));
	}
	
	/**
	 * Add newInfo to the list of repositories kept in memory and persist the list.
	 * @param newInfo
	 * @throws FileException
	 */
	public void addRepositoryInfo(RepositoryInfo newInfo) throws FileException {
		// The new entry goes to the end, so the list is no longer sorted. Ids are not checked, so
		// a duplicate id can be added.
		List<RepositoryInfo> repos = getRepositories();
		repos.add(newInfo);
		// Persist the updated list.
		RepositoryInfoParser.write(repos, defaultContributionURL, defaultIncomingFilePath);
	}
	
	/**
	 * Remove toRemove from the list of repositories kept in memory and persist the list.
	 * @param toRemove
	 * @throws RepositoryNotFoundException
	 * @throws FileException
	 */
	public void removeRepositoryInfo(RepositoryInfo toRemove) throws RepositoryNotFoundException, FileException {
		// Look up the stored instance with the same id.
		RepositoryInfo realInstance = getRepositoryInfo(toRemove.getRepoId());
		// The instance actually stored, which was found by id, is removed. This means the caller's
		// object need not be the same instance.
		List<RepositoryInfo> repos = getRepositories();
		// Remove element.
		repos.remove(realInstance);
		// Persist the list in which realInstance was removed.
		RepositoryInfoParser.write(repos, defaultContributionURL, defaultIncomingFilePath);
	}	
	/**
	 * Update previous instance (having an id equal with toUpdate's) by replacing it by toUpdate. Any changes will be reflected
	 * both on the in-memory list as well as on the persisted list.
	 * @param toUpdate
	 * @throws RepositoryNotFoundException
	 * @throws FileException
	 */
	public void updateRepositoryInfo(RepositoryInfo toUpdate) throws RepositoryNotFoundException, FileException {
	    // If the id is missing, this throws before anything is changed or written.
	    RepositoryInfo realInstance = getRepositoryInfo(toUpdate.getRepoId());
	    List<RepositoryInfo> repos = getRepositories();
	    repos.remove(realInstance);
	    // The replacement goes to the end of the list rather than taking the old entry's position.
	    repos.add(toUpdate);
	    RepositoryInfoParser.write(repos, defaultContributionURL, defaultIncomingFilePath);
	    
	}
	
	/**
	 * This returns the live list, so changes made by callers alter the defaults for this instance.
	 */
	public List<String> getDefaultMimeTypesToExtract() {
		return defaultMimeTypesToExtract;
	}
	
	public void initDefaultMimeTypesToExtract() {
		// The list is cleared first so that re-initialising does not duplicate entries.
		defaultMimeTypesToExtract.clear();
		initDefaultMimeTypes();
	}
	
	
	
	/**
	 * Only the first occurrence is removed. If a type was added twice, one copy remains. The
	 * method returns false when the type is absent.
	 */
	public boolean removeMimeTypeFromDefaults(String mimeType) {
		if (defaultMimeTypesToExtract.contains(mimeType)) {
			return defaultMimeTypesToExtract.remove(mimeType);
		} 
		return false;
	}
	
	/**
	 * @return the default URL for IS contributions.
	 */
	public String getDefaultContributionURL() {
		return defaultContributionURL;
	}
		
	public String getDefaultInCommingFilePath() {
		return defaultIncomingFilePath;
	}
	
	/**
	 * 
	 * @param URL the default URL for IS contributions.
	 * @throws FileException
	 */
	public void setDefaultContributionURL(String URL) throws FileException {
		// The whole repository list is rewritten together with both defaults, so the URL and the
		// path are always persisted as a pair.
		defaultContributionURL = URL;
		RepositoryInfoParser.write(getRepositories(), defaultContributionURL, defaultIncomingFilePath);
	}
	
	/**
	 * 
	 * @param filePath the default path for incoming IS files.
	 * @throws FileException
	 */
	public void setDefaultInCommingFilePath(String filePath) throws FileException {
		defaultIncomingFilePath = filePath;
		RepositoryInfoParser.write(getRepositories(), defaultContributionURL, defaultIncomingFilePath);
	}	
}
