/*
 * Prepares a Subversion connection for a crawl and leaves the traversal to a subclass through
 * crawlSVNContents. crawlObjects reads the user name, password, root URL and a per-repository
 * cache folder from the data source configuration. It then registers the repository access
 * factories, opens the repository and builds a client manager, keeping all of these in protected
 * fields that the subclass reads. An exception in any of its three stages ends the crawl with
 * FATAL_ERROR. The inner event handler watches client operations and, through checkCancelled,
 * aborts them when free disk space runs low or a stop is requested.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.semanticdesktop.aperture.datasource.config.ConfigurationUtil;
import org.semanticdesktop.aperture.datasource.web.WebDataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.exception.CrawlException;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;
import org.miridor.is.backend.util.Path;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNEventAction;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public abstract class AbstractSvnCrawler extends CrawlerBase{

	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	protected static final String  SVN_METADATA_FOLDER_NAME = ".svn";
	/**
	 * Minimum free space, in kilobytes, that must remain during a checkout; 512000 KB is 500 MB.
	 */
	protected static final long FREE_DISK_SPACE_LIMIT_KB = 512000L;

	protected SVNRepository repository;
	protected SVNURL svnurl = null;
	protected SVNURL repositoryRootURL;
	protected SVNURL repositoryLocationURL;
	protected SVNClientManager svnClientManager;
	protected String protocol;

	protected String userName;
	protected String passWord;
	protected String sourceURL;
	protected String svnCheckOutLocation;
	
	/**
	 * Opens the connection with the SVN server using the credentials obtained from 
	 * the crawling repo configuration.
	 * In case of failure the crawl fails at all
	 */
	protected ExitCode crawlObjects() {

		try {
			// Initialize
			final WebDataSource wds = (WebDataSource) getDataSource();
			final RDFContainer container = wds.getConfiguration();
			// The checkout goes into a folder under userdata/cache named by the repository ID from
			// the configuration, so each configured repository gets its own working copy.
			svnCheckOutLocation =  Path.getPath("userdata/cache/"+container.getString(TWIS_CRAWL_NS.CONF.REPO.ID));

			userName = ConfigurationUtil.getUsername(container);
			passWord = ConfigurationUtil.getPassword(container);
			sourceURL = wds.getRootUrl();
			
			// Only the user name is logged; the password stays out of the log.
			logger.debug("userName " + userName);
			logger.debug("sourceURL " + sourceURL);
		} catch (Exception e) {

			logger.error(e.getMessage(), e);
			return ExitCode.FATAL_ERROR;
		}

		/*
		 * For using over svn and dav protocols
		 */
		try{
			// The factories must be registered before SVNRepositoryFactory.create below, which
			// picks its driver by the URL's protocol.
			setupLibrary();
			svnurl = SVNURL.parseURIDecoded(sourceURL);
			ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(userName, passWord);

			protocol = svnurl.getProtocol();
			// Set authentication manager to the repository driver
			repository = SVNRepositoryFactory.create(svnurl);
			repository.setAuthenticationManager(authManager);
			// Passing true makes the call contact the server, so a wrong URL or bad credentials
			// fail inside this stage rather than later in the subclass.
			repositoryRootURL = repository.getRepositoryRoot(true);
			repositoryLocationURL = repository.getLocation();
			
			// Init's the svn checkout manager
			svnClientManager = SVNClientManager.newInstance();
			// The client manager shares the repository driver's authentication manager, so
			// checkouts use the same configured credentials.
			svnClientManager.setAuthenticationManager(authManager);
		
		} catch (Exception e) {

			logger.error(e.getMessage(),e);
			return ExitCode.FATAL_ERROR;
		}

		try {
			// Crawl the SVN Repositories Content 
			crawlSVNContents();
		
		} catch (Exception e) {

			logger.error(e.getMessage(),e);
			return ExitCode.FATAL_ERROR;
		}
		
		// A stop request is reported only when crawlSVNContents returns normally; if it throws,
		// the result is FATAL_ERROR.
		if( isStopRequested() )
			return ExitCode.STOP_REQUESTED;
		
		return ExitCode.COMPLETED;
	}
	
	
	private void setupLibrary() 
	{
		 /*
        * For using over http:// and https://
        */
	    DAVRepositoryFactory.setup();        
	    /*
	    * For using over svn:// and svn+xxx://
	    */
	    SVNRepositoryFactoryImpl.setup();        
	    /*
	    * For using over file:///
	    */
	    FSRepositoryFactory.setup();
	}

	protected abstract void crawlSVNContents() throws CrawlException;

	/**
	 * handleEvent sets one of two flags and disposes the client manager, and the client's next
	 * call to checkCancelled turns that flag into an SVNCancelException.
	 */
	public class FreeDiskSpaceCheckHandler implements ISVNEventHandler
	{
		private boolean cancelOperation = false;
		private boolean stopRequested = false;
		
		public void handleEvent( SVNEvent event, double d )
		{
			SVNEventAction action = event.getAction();
			logger.debug(action.toString());
			
			if ( action == SVNEventAction.UPDATE_ADD || action == SVNEventAction.ADD)
			{
				long fileSize = -1;
				long currentFreeSpace = -1;
				
				// The file size is taken in whole kilobytes, so a file under 1024 bytes counts as
				// 0 and still passes the -1 check below. A null file or a failing free-space
				// lookup lands in the catch, which resets both values to -1 so the check is
				// skipped.
				try {
					// calculate remaining disk space
					fileSize = event.getFile().length() / 1024L;
					currentFreeSpace = FileSystemUtils.getFreeSpaceKb();
				} catch (Exception e1) {
					logger
							.warn(
									"Could not calculate needed values for enough free disk space check",
									e1);
					fileSize = -1;
					currentFreeSpace = -1;
				}
				
				if ((currentFreeSpace != -1) && (fileSize != -1))
				{
					// Example: 400000 KB free plus a 100 KB file gives 400100, which is under
					// 512000, so the operation is cancelled. With 600000 KB free it continues.
					if ((currentFreeSpace + fileSize) < FREE_DISK_SPACE_LIMIT_KB) 
					{
						cancelOperation = true;
						logger
								.warn("Not enough free disk space for SVN check out! Trying to cancel svn client ...");
						svnClientManager.dispose();
					}
				}
			}
			
			if( action == SVNEventAction.STATUS_COMPLETED )
				logger.info("Status against revision:  " + event.getRevision());
			
			// This is checked on every event, not only on adds, so a stop request cancels the
			// operation at its next event.
			if( isStopRequested() )
			{
				stopRequested = true;
				logger.warn("Crawler Stop Requested trying to cancel SVN operation ...");
				svnClientManager.dispose();
			}
	
		}
	
		public void checkCancelled() throws SVNCancelException 
		{
			// The disk-space flag is tested first, so when both flags are set the exception gives
			// the disk-space reason.
			if( cancelOperation )
				throw new SVNCancelException( SVNErrorMessage.create(
									SVNErrorCode.CANCELLED, 
									"Operation cancelled, NOT enough free disk space for SVN check out!"));
			else if ( stopRequested )
				
				throw new SVNCancelException( SVNErrorMessage.create(
						SVNErrorCode.CANCELLED, 
						"Operation cancelled, Crawler Was Stop Requested !"));
			
		}
	
		
	}
	

}
