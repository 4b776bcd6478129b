package org.miridor.is.api.osgi;

import java.util.List;

import org.miridor.is.api.data.CrawlInfo;
import org.miridor.is.api.data.CrawlLog;
import org.miridor.is.api.data.RepositoryLog;
import org.miridor.is.api.exception.CrawlNotFoundException;
import org.miridor.is.api.exception.CrawlStateException;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.api.exception.ParseException;

/**
 * Service contract for managing crawls: their configurations, starting and stopping them, and
 * their run logs. Crawls are addressed by an int ID for control and configuration, and by their
 * name for logging.
 */
public interface CrawlManagerService {

	/**
	 * Calling this method the given crawl will stop its current job.
	 * 
	 * @param crawlId
	 *            The ID of the crawl that should stop.
	 * @throws CrawlStateException
	 *             If the crawl is not running or not known.
	 * @throws IndexException
	 */
	public void stop(int crawlId) throws CrawlStateException, IndexException;

	/**
	 * Start a new Crawl or restart a crawl that's not running atm.
	 * 
	 * @param crawlId
	 *            The ID of the crawl to be started.
	 * @return True, if the Crawl could be started.False, if the Crawl is already running.
	 * @throws CrawlNotFoundException
	 *             If the crawl is unknown.
	 * @throws FileException
	 */
	public boolean crawl(int crawlId) throws CrawlNotFoundException, FileException;

	/**
	 * Get a list of all known crawls.
	 * 
	 * @return A List of all crawls.
	 * @throws FileException
	 */
	public List<CrawlInfo> getCrawlInfos() throws FileException;

	/**
	 * Adds a new crawl configuration.
	 * 
	 * @param crawlInfo
	 *            The crawl configration.
	 * @throws FileException
	 */
	public void addCrawlInfo(CrawlInfo crawlInfo) throws FileException;

	/**
	 * Get the crawl with a given ID.
	 * 
	 * @param crawlId
	 *            The ID of the crawl.
	 * @return The Crawl with the given ID.
	 * @throws CrawlNotFoundException
	 *             If no crawl with the given ID exists.
	 */
	public CrawlInfo getCrawlInfo(int crawlId) throws CrawlNotFoundException;

	/**
	 * Replaces the crawl configuration of an existing crawl config with a new one.
	 * 
	 * @param crawlInfo
	 *            The new CrawlInfo - the crawl configuration.
	 * @throws CrawlNotFoundException
	 *             If the crawl does not exist.
	 * @throws FileException
	 */
	public void updateCrawlInfo(CrawlInfo crawlInfo) throws CrawlNotFoundException, FileException;

	/**
	 * Add a log entry to the running repository log of a crawl.
	 * 
	 * @param crawlName
	 *            The name of the crawl.
	 * @param repositoryName
	 *            The name of the repository (used for the log file name).
	 * @param message
	 *            The log message.
	 * @param level
	 *            The log level.
	 */
	public void addCrawlLog(String crawlName, String repositoryName, String message, int level);

	/**
	 * Add a error log entry (incl. stacktrace) to the running repository log of a crawl.
	 * 
	 * @param crawlName
	 *            The name of the crawl.
	 * @param repositoryName
	 *            The name of the repository (used for the log file name).
	 * @param message
	 *            The log message.
	 * @param error
	 *            The error details.
	 */
	public void addCrawlLogError(String crawlName, String repositoryName, String message, String error);

	/**
	 * Get a list of all crawl logs. READ ONLY!
	 * 
	 * @return A List of all known crawl logs.
	 * @throws ParseException
	 */
	public List<CrawlLog> getCrawlLogs() throws ParseException;

	/**
	 * Get the run log for a given crawl and source.
	 * 
	 * @param crawlName
	 *            The crawl name of the run.
	 * @param sourceName
	 *            The source name of the run.
	 * @return A RepositoryLog, representing a run log for a given crawl and source.
	 * @throws ParseException
	 *             If the log could not be correctly parsed.
	 */
	public RepositoryLog getRepositoryLog(String crawlName, String sourceName) throws ParseException;

	/**
	 * Get a list of all repository logs for a given crawl. READ ONLY!
	 * 
	 * @param crawlName
	 *            The crawl, which's logs should be returned.
	 * @return A List of RepositoryLogs of a given crawl.
	 * @throws ParseException
	 */
	public List<RepositoryLog> getRepositoryLogs(String crawlName) throws ParseException;

	/**
	 * Initializes the crawl log for the crawl with that name.
	 * 
	 * @param crawlName
	 *            The name of the crawl that should get a new log file.
	 */
	public void startCrawlLog(String crawlName);

	/**
	 * Closes the repository logs of a crawl.
	 * 
	 * @param crawlName
	 *            The name of the crawl, for which all repository logs should be closed.
	 */
	public void closeCrawlLog(String crawlName);

	/**
	 * Returns the current repository log with the given name.
	 * 
	 * @param logName
	 *            The name of the log.
	 * @return The current RepositoryLog.
	 */
	public RepositoryLog getCurrentRepositoryLog(String logName);

	/**
	 * Gets a implementation to access a current repository.
	 * 
	 * @return A RepositoryService.
	 */
	public RepositoryService getRepositoryService();

	/**
	 * Returns true if at least one crawl thread is running.
	 * 
	 * @return
	 */
	public boolean isRunningCrawlThread();

}
