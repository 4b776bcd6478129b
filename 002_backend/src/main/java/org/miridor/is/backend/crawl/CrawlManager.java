/*
 * Runs configured crawls on a background thread and keeps a gzip-compressed XML log of each run.
 * setRepositoryService loads and sorts the static crawl list, so it must be called before
 * crawl(int) can find any crawl. crawl(int) opens an in-memory CrawlLog with one RepositoryLog per
 * repository and starts a thread. That thread runs one crawler per repository that is not
 * push-indexed, each given a DefaultCrawlerHandler built with this manager, then closes the log.
 * addCrawlLog and addCrawlLogError count per-file outcomes into the open logs; closeCrawlLog
 * writes them to disk, where getCrawlLogs and the getRepositoryLog methods read them back. A
 * static flag lets only one crawl thread run at a time, and stop() asks the current crawlers to
 * halt.
 */
package org.miridor.is.backend.crawl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.semanticdesktop.aperture.crawler.Crawler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.CrawlInfo;
import org.miridor.is.api.data.CrawlLog;
import org.miridor.is.api.data.FileSummary;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.data.RepositoryLog;
import org.miridor.is.api.exception.CrawlNotFoundException;
import org.miridor.is.api.exception.CrawlStateException;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.api.exception.ParseException;
import org.miridor.is.api.osgi.CrawlManagerService;
import org.miridor.is.api.osgi.IndexManagerService;
import org.miridor.is.api.osgi.MetadataService;
import org.miridor.is.api.osgi.RepositoryService;
import org.miridor.is.backend.crawl.aperture.crawler.CrawlerFactory;
import org.miridor.is.backend.util.Path;

public class CrawlManager implements CrawlManagerService
{

    private static final Logger logger = LoggerFactory.getLogger(CrawlManager.class);

    /**
     * Status codes that addCrawlLog switches on; each bumps one counter in both the crawl and the
     * repository summary. Any other value is only logged as an error and counts nothing.
     */
    public static final int FILE_NOOP = 0;
    public static final int FILE_REMOVED = 1;
    public static final int FILE_UPDATED = 2;
    public static final int FILE_ADDED = 3;

    /**
     * Relative base folder, resolved through Path.getPath. Each run gets a subfolder named by its
     * crawl log id, holding crawl.xml.zip and one <repoId>.xml.zip per written repository log.
     */
    private static final String CRAWLS_LOG_BASE_FOLDER = "userdata/logs/crawl/";
    /**
     * Used both to write and to parse the start and stop times in the XML, so changing the pattern
     * makes previously written logs fail to parse.
     */
    private DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
    /**
     * Uses only dots and dashes between fields, so the formatted start time can serve as a folder
     * name; startCrawlLog appends "-" and the crawl id to it to form the crawl log id.
     */
    private DateFormat folderFormatter = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss.S", Locale.ENGLISH);
    /**
     * Open crawl logs keyed by crawl id as text. startCrawlLog adds an entry and closeCrawlLog
     * removes it, but only when every write succeeds.
     */
    private Map<String, CrawlLog> currentCrawlLogs = new HashMap<String, CrawlLog>();
    /**
     * Open repository logs keyed by repository id as text. startCrawlLog fills it for every
     * repository of the crawl, push-indexed ones included, and closeCrawlLog removes each entry
     * once it is written.
     */
    private Map<String, RepositoryLog> currentRepoLogs = new HashMap<String, RepositoryLog>();
    /**
     * Liste aller verf?gbaren Crawls.
     */
    private static List<CrawlInfo> crawlInfoList;
    /**
     * The crawler most recently taken from crawls2run; both the crawl thread loop and stopCrawl
     * overwrite it.
     */
    private Crawler crawler;
    /**
     * Keyed by repository id: the crawlers of the current crawl, cleared when the next crawl
     * starts.
     */
    private Map<String, Crawler> crawls2run = new HashMap<String, Crawler>();
    /**
     * Static, so the one-crawl rule spans every CrawlManager instance in the JVM. crawl() sets it
     * before the thread starts, and the thread clears it when it ends.
     */
    private static boolean runningCrawlThread = false;
    /**
     * The crawl chosen by the last crawl(int) call; stop() compares its id with the requested one.
     */
    private CrawlInfo cInfo = null;
    private IndexManagerService im = null;
    private MetadataService mm;
    private RepositoryService repositoryService;
    /**
     * Set to true when the crawl thread catches OutOfMemoryError or StackOverflowError; nothing
     * shown here resets it.
     */
    private boolean errorsInCrawlThread = false;
    /**
     * Progress counters exposed through getNumRepos and getCurrentRepo. A normal run resets both
     * at its start and end, so they read 0 between crawls.
     */
    private int numRepos, currentRepo = 0;

    public void setMetadataManagerService(MetadataService mm)
    {
        this.mm = mm;
    }

    public void setIndexManagerService(IndexManagerService im)
    {
        this.im = im;
    }

    /**
     * Besides storing the service, this replaces the static crawl list with a fresh parse and
     * sorts it by CrawlInfo's natural order. On FileException the list keeps its earlier value,
     * which is null if no parse has yet succeeded.
     */
    public void setRepositoryService(RepositoryService repositoryService)
    {
        this.repositoryService = repositoryService;
        try {
            crawlInfoList = CrawlInfoParser.parse(this.repositoryService);
            Collections.sort(crawlInfoList);
        } catch (FileException e) {
            logger.error("Error when setting repositoryService for parsing config files ", e);
        }
    }

    public IndexManagerService getIndexManagerService()
    {
        return im;
    }

    public RepositoryService getRepositoryService()
    {
        return repositoryService;
    }

    /**
     * Returns true when no crawl thread was running and the crawl was started, and false when one
     * is already running. The crawl itself runs asynchronously, so true does not mean that it has
     * finished.
     */
    public boolean crawl(int crawlId) throws CrawlNotFoundException,
            FileException
    {
        // Only allow the start of a new crawl when no crawl thread is running.
        if (!runningCrawlThread)
        {
            // getCrawlInfo throws rather than returning null, so an unknown id leaves this method
            // by exception with no crawl started and cInfo left at its old value.
            cInfo = getCrawlInfo(crawlId);
            if (cInfo != null)
            {
                crawl();
            }
            return true;
        } else
        {
            logger.warn("The CrawlingThread is running! Only one simultaneously runngig CrawlingThread is supported!");
            return false;
        }
    }

    /**
     * this Method runs all Crawlers for all the Repositories
     */
    private void crawl()
    {
        // The anonymous Thread below has its own "this", so the manager is captured here for
        // closeCrawlLog and the handlers.
        final CrawlManager cm = this;
        // Counters are reset and the crawl log is opened on the caller's thread, before the crawl
        // thread starts, so the in-memory logs already exist when the first crawler reports.
        numRepos = 0; currentRepo = 0;
        startCrawlLog("" + cInfo.getCrawlId());

        // Set before start(), so a second crawl(int) call made at once sees the guard even if the
        // thread has not begun running yet.
        runningCrawlThread = true;

        Thread t = new Thread("Crawl Thread")
        {
            public void run()
            {
                try
                {
                    try
                    {
                        // A failure here is only logged and the crawl goes on. stop() only acts
                        // while cInfo reports running, so such a crawl cannot then be stopped
                        // through stop().
                        cInfo.setRunning(true);

                    } catch (CrawlStateException e1)
                    {
                        logger.error("Could NOT set the Crawl '" + cInfo.getCrawlName() + "' running!");
                    }
                    logger.info("Starting to Crawl '" + cInfo.getCrawlName() + "' Crawl ID: '" + cInfo.getCrawlId()
                            + "'");

                    List<RepositoryInfo> repositoryInfos = new ArrayList<RepositoryInfo>();
                    repositoryInfos = cInfo.getRepositories();
                    TWISCrawlerFactory cf = new CrawlerFactory();
                    crawls2run.clear();

                    for (RepositoryInfo ri : repositoryInfos)
                    {

                        // The flag is a Boolean: null is treated like false, and only an explicit
                        // true skips the repository. For three repositories with true, false and
                        // null, two crawlers are added and numRepos becomes 2.
                        if (ri.isPushIndexEnabled() != null)
                        {
                            if (!ri.isPushIndexEnabled())
                            {

                                logger.debug("Adding repository to crawls2run: " + ri.toString());
                                // The factory result is stored even when it is null; the loop
                                // below reports a null entry as a crawl log error. A repeated
                                // repository id replaces the earlier entry, while numRepos still
                                // counts both.
                                crawls2run.put(String.valueOf(ri.getRepoId()), cf.get(ri));
                                numRepos++;
                            }

                        } else
                        {
                            logger.debug("Adding repository to crawls2run: " + ri.toString());
                            crawls2run.put(String.valueOf(ri.getRepoId()), cf.get(ri));
                            numRepos++;
                        }
                    }
                    
                    // HashMap key order decides the crawl order, so repositories are not
                    // necessarily crawled in their configured order.
                    Iterator<String> iKeys = crawls2run.keySet().iterator();
                    while (iKeys.hasNext())
                    {
                    	// One-based position used in the progress log; the second of three
                    	// repositories logs "2 of 3".
                    	currentRepo++;
                        String repoId = iKeys.next();
                        crawler = crawls2run.get(repoId);                      
                        /** did we get a Crawler for the request Source Type? */
                        if (crawler != null)
                        {
                            // A crawler whose stop was already requested is skipped rather than
                            // started, so after stop() the remaining repositories are passed over.
                            if (!crawler.isStopRequested())
                            {

                                // A new handler for each repository, tying the file events of this
                                // crawler to the current crawl and repository id.
                                DefaultCrawlerHandler ch = new DefaultCrawlerHandler(cm, im, mm, cInfo, repoId);

                                crawler.setCrawlerHandler(ch);
                                try
                                {
                                    logger.info("Starting to crawl repository " + currentRepo + " of "
                                            + numRepos + " (ID:" + repoId + ")");
                                    // Repositories are handled one after another, since the next
                                    // loop iteration starts only when this call returns.
                                    crawler.crawl();
                                } catch (Exception e)
                                {
                                    logger.error("Error when exceuting " + crawler.getClass().getName(), e);
                                }
                            } else
                            {
                                logger.info("The Crawler '" + crawler.getClass().getName() + "' is stoprequested");
                            }
                        } else
                        {
                            logger.error("There is NO Crawler for Source Type " + repoId);
                            // The repository id is also passed as the file id, so the missing
                            // crawler shows as one error in both the crawl and the repository
                            // summary.
                            addCrawlLogError("" + cInfo.getCrawlId(), repoId, repoId, "There is NO Crawler for its Source Type");
                        }
                        /** log some information */
                        try
                        {
                            // The stop time is set even for skipped or failed repositories. If
                            // startCrawlLog could not fill the map, get returns null, and the
                            // resulting exception is only logged.
                            currentRepoLogs.get(repoId).setStopTime(new Date(System.currentTimeMillis()));
                        } catch (Exception e)
                        {
                            logger.error("Could log the stop time for repo with id '" + repoId + "'", e);
                        }
                    }
                    // The log is closed before the running state is cleared.
                    cm.closeCrawlLog("" + cInfo.getCrawlId());
                    // Reset only after closeCrawlLog, so the progress getters keep showing the
                    // last position while the log is being written.
                    numRepos = 0; currentRepo = 0;
                    im.requestOptimize();
                    if (mm != null)
                    {
                        // Metadata service is closed after each run; after a stop(), stopCrawl has
                        // already closed it once as well.
                        mm.close();
                    }

                    try
                    {
                        // stopCrawl may already have cleared the running state, and then this step
                        // is skipped.
                        if (cInfo.isRunning())
                        {
                            cInfo.setRunning(false);
                        }
                    } catch (CrawlStateException e)
                    {
                        logger.error("Could set the Crawl '" + cInfo.getCrawlName() + "' to stop!");
                    } finally
                    {
                        // The one-crawl guard is released here, and by the outer finally when
                        // the thread ends early.
                        runningCrawlThread = false;
                        // Runs on every path through the inner try, even when setRunning throws,
                        // so a normal run requests an optimize here in addition to the call above.
                        im.requestOptimize();
                        logger.info("Crawl finished");
                    }

                } catch (OutOfMemoryError e)
                {
                    // Errors are caught so the thread ends with a log entry and the outer finally
                    // still releases the guard. closeCrawlLog may not have run in that case, so
                    // the open logs stay in their maps until the next run replaces them.
                    System.gc();
                    errorsInCrawlThread = true;
                    logger.error(e.getMessage(), e);

                } catch (StackOverflowError e)
                {
                    System.gc();
                    errorsInCrawlThread = true;
                    logger.error(e.getMessage(), e);
                } finally
                {
                    // Reached however the thread ends, so a crawl that fails early still allows a
                    // new crawl to start.
                    runningCrawlThread = false;
                }
            }
        };
        t.start();
    }

    public boolean isRunningCrawlThread()
    {
        return runningCrawlThread;
    }

    /**
     * Throws when no crawl thread is running, or when the running crawl has a different id. If the
     * crawl is no longer marked running, it returns without doing anything. It returns as soon as
     * the crawlers have been asked to stop, while the thread is still finishing.
     */
    public void stop(final int crawlId) throws CrawlStateException, IndexException
    {
        // Make sure current crawler is stopped
        if (runningCrawlThread)
        {
            if (cInfo != null)
            {
                if (cInfo.getCrawlId() != crawlId)
                {
                    throw new CrawlStateException("Crawl with ID " + crawlId + " is not running.");
                }
                if (cInfo.isRunning())
                {
                    // The stop request is set on the CrawlInfo before the individual crawlers are
                    // told to stop.
                    cInfo.setStopRequested(true);
                    stopCrawl();
                }
            }
        } else
        {
            throw new CrawlStateException("No crawl running.");
        }
    }

    /**
     * Asks every crawler in crawls2run to stop and marks the crawl as not running. The crawl thread
     * still goes on to close the log and request an optimize, and only then releases the one-crawl
     * guard, so no other crawl starts while it runs.
     */
    private void stopCrawl() throws CrawlStateException
    {

        logger.info("stoping the Crawler in backend ...");
        Set<String> keys = crawls2run.keySet();
        Iterator<String> iKeys = keys.iterator();
        while (iKeys.hasNext())
        {
            String key = iKeys.next();
            crawler = crawls2run.get(key);
            /** OK stop all the Crawlers */
            if (crawler != null)
            {
                logger.info("Trying to stop " + crawler.getClass().getName() + " ... ");
                crawler.stop();
            } else
            {
                logger.error("There is NO Crawler for Source Type " + key);
            }
        }
        // Because the running state is cleared here, the crawl thread's own isRunning check later
        // skips its setRunning(false).
        cInfo.setRunning(false);
        if (mm != null)
        {
            mm.close();
        }
    }

    /**
     * Returns the static list itself, not a copy, so changes a caller makes show up in
     * getCrawlInfo and in later writes.
     */
    public List<CrawlInfo> getCrawlInfos() throws FileException
    {
        return crawlInfoList;
    }

    /**
     * A linear scan where the first matching id wins, which matters if the list holds repeated
     * ids.
     */
    public CrawlInfo getCrawlInfo(int id) throws CrawlNotFoundException
    {
		for (CrawlInfo ci : crawlInfoList)
		{
			if (ci.getCrawlId() == id)
			{
				return ci;
			}
		}
        throw new CrawlNotFoundException("There is no Crawl with ID '"+id+"'");
    }

    /**
     * Appends without checking for a repeated id and writes the whole list. The list is not
     * re-sorted here, unlike in setRepositoryService.
     */
    public void addCrawlInfo(CrawlInfo ci) throws FileException
    {
        if(crawlInfoList != null){
        	crawlInfoList.add(ci);
            CrawlInfoParser.write(crawlInfoList);
        } else {
        	logger.warn("Unable to add new CrawlInfo");
        }
    }

    /**
     * The lookup throws for an unknown id before anything changes. Otherwise the first match is
     * removed and the new entry is appended at the end, so the list order shifts before it is
     * written.
     */
    public void updateCrawlInfo(CrawlInfo toUpdate) throws CrawlNotFoundException, FileException
    {
        CrawlInfo toRemove = getCrawlInfo(toUpdate.getCrawlId());
        crawlInfoList.remove(toRemove);
        crawlInfoList.add(toUpdate);
        CrawlInfoParser.write(crawlInfoList);
    }

    /**
     * Builds the crawl log id from the start time plus "-" and the crawl id; crawl id "7" gives
     * "<formatted start>-7". If the id is not numeric or not found, the error is only logged,
     * repository ids stay unset, and the CrawlLog is still stored.
     */
    public void startCrawlLog(String crawlId)
    {
        CrawlLog cl = new CrawlLog();
        cl.setCrawlId(crawlId);
        cl.setStartTime(new Date(System.currentTimeMillis()));
        cl.setCrawlLogId(folderFormatter.format(cl.getStartTime()) + "-" + crawlId);
        List<String> repoIds = null;
        try
        {
            CrawlInfo ci = getCrawlInfo(Integer.parseInt(crawlId));
            List<RepositoryInfo> ris = ci.getRepositories();
            repoIds = new ArrayList<String>();
            for (RepositoryInfo ri : ris)
            {
                RepositoryLog rlog = new RepositoryLog();
                String id = String.valueOf(ri.getRepoId());
                rlog.setRepoId(id);
                rlog.setCrawlLogId(cl.getCrawlLogId());
                // Every repository log starts with the time at which the crawl log was opened, not
                // the time its own crawler began.
                rlog.setStartTime(new Date(System.currentTimeMillis()));
                repoIds.add(id);
                // Replaces any entry left over under the same repository id from an earlier crawl.
                currentRepoLogs.put(id, rlog);
            }
            cl.setRepositoryIds(repoIds);

        } catch (NumberFormatException e)
        {
            logger.error(e.getMessage(), e);
        } catch (CrawlNotFoundException e)
        {
            logger.error(e.getMessage(), e);
        }

        currentCrawlLogs.put(crawlId, cl);
    }

    /**
     * Sets the stop time, writes crawl.xml.zip, then writes and removes each repository log in
     * order. Any exception is logged and ends the remaining writes, leaving the crawl log and the
     * unwritten repository logs in their maps.
     */
    public void closeCrawlLog(String crawlId)
    {
        CrawlLog cl = currentCrawlLogs.get(crawlId);
        cl.setStopTime(new Date(System.currentTimeMillis()));
        try
        {
            // The folder path ends with a separator, because writeLogXML appends the file name
            // directly to it.
            String logFolderLocation = Path.getPath(CRAWLS_LOG_BASE_FOLDER + cl.getCrawlLogId() + File.separator);
            crawlLogToXML(cl, logFolderLocation);
            for (String s : cl.getRepositoryIds())
            {
                repoLogToXML(currentRepoLogs.get(s), logFolderLocation);
                currentRepoLogs.remove(s);
            }
            currentCrawlLogs.remove(crawlId);
        } catch (Exception e)
        {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Returns the live log of the open crawl, or null when the repository has no open log.
     */
    public RepositoryLog getCurrentRepositoryLog(String repoId)
    {
        return currentRepoLogs.get(repoId);
    }

    /**
     * The crawl log must already be open under crawlId. When the repository has no open log, a
     * fresh RepositoryLog is made but not stored in currentRepoLogs, so its counts are dropped and
     * only the crawl summary keeps them.
     */
    public void addCrawlLog(String crawlId, String repoId,
            String fileId, int crawlStatus)
    {
        CrawlLog cl = currentCrawlLogs.get(crawlId);
        RepositoryLog rl = currentRepoLogs.get(repoId);
        if (rl == null)
        {
            rl = new RepositoryLog();
            rl.setRepoId(repoId);
            rl.setStartTime(new Date(System.currentTimeMillis()));
        }else{
            // When the global counter is a multiple of 100 (0, 100, 200 and so on), a new block
            // start time is recorded and progress is logged. The last block duration is divided by
            // 1000 for seconds, so 2500 prints 2.5.
            int fileCount = rl.getFileSummary().getGlobalCounter();
            if ((fileCount % 100) == 0){
                rl.getFileSummary().setHundredStart(System.currentTimeMillis());

                if (rl.getFileSummary().getLastHundredDuration() != null)
                {
                	logger.info(new StringBuilder().append("Repository ").append(repoId).append(" crawling ").append(fileCount)
                            .append(" files, took ").append(rl.getFileSummary().getLastHundredDuration()/1000f)
                            .append(" sec. since last 100 files ...").toString());
                }else{
                	logger.info(new StringBuilder().append("Repository ").append(repoId).append(" crawling ").append(fileCount)
                        .append(" files...").toString());
                }
            }
        }

        switch (crawlStatus)
        {
            case CrawlManager.FILE_NOOP:
                // Unchanged files are counted only; unlike the other outcomes, no file list is
                // kept for them.
                cl.getFileSummary().setNoop(cl.getFileSummary().getNoop() + 1);
                rl.getFileSummary().setNoop(rl.getFileSummary().getNoop() + 1);
                break;
            case CrawlManager.FILE_REMOVED:
                cl.getFileSummary().setRemoved(cl.getFileSummary().getRemoved() + 1);
                rl.getFileSummary().setRemoved(rl.getFileSummary().getRemoved() + 1);
                rl.addRemovedFiles(fileId);
                break;
            case CrawlManager.FILE_UPDATED:
                cl.getFileSummary().setUpdated(cl.getFileSummary().getUpdated() + 1);
                rl.getFileSummary().setUpdated(rl.getFileSummary().getUpdated() + 1);
                rl.addUpdatedFiles(fileId);
                break;
            case CrawlManager.FILE_ADDED:
                cl.getFileSummary().setAdded(cl.getFileSummary().getAdded() + 1);
                rl.getFileSummary().setAdded(rl.getFileSummary().getAdded() + 1);
                rl.addAddedFile(fileId);
                break;
            default:
                logger.error("Invalid state...");
                break;
        }

    }

    /**
     * Follows the same lookup pattern as addCrawlLog: it counts one error in both summaries and
     * stores the message against the file id in the repository log.
     */
    public void addCrawlLogError(String crawlId, String repoId, String fileId, String errorMessage)
    {
        CrawlLog cl = currentCrawlLogs.get(crawlId);
        RepositoryLog rl = currentRepoLogs.get(repoId);
        if (rl == null)
        {
            rl = new RepositoryLog();
            rl.setRepoId(repoId);
            rl.setStartTime(new Date(System.currentTimeMillis()));
        }

        cl.getFileSummary().setError(cl.getFileSummary().getError() + 1);
        rl.getFileSummary().setError(rl.getFileSummary().getError() + 1);
        rl.addError(fileId, errorMessage);
    }

    /**
     * Loads crawl.xml.zip from each subfolder of the base folder; the list order follows
     * File.listFiles, which is unspecified. A missing base folder gives an empty list, but any
     * failure while reading turns the whole call into a ParseException.
     */
    public List<CrawlLog> getCrawlLogs() throws ParseException
    {
        List<CrawlLog> res = new ArrayList<CrawlLog>();
        try
        {
            String bpath = Path.getPath(CRAWLS_LOG_BASE_FOLDER);
            File crawlLogsFolder = new File(bpath);
            if (crawlLogsFolder.isDirectory())
            {
                for (File crawlLogFolder : crawlLogsFolder.listFiles())
                {
                    if (crawlLogFolder.isDirectory())
                    {
                        for (File crawlLogFile : crawlLogFolder.listFiles())
                        {
                            if (crawlLogFile.getName().equals("crawl.xml.zip"))
                            {
                                res.add(crawlLogFromXML(crawlLogFile));
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            throw new ParseException(e);
        }
        return res;
    }

    /**
     * Returns null when the crawl folder or the repository file is missing, and a ParseException
     * when reading fails.
     */
    public RepositoryLog getRepositoryLog(String crawlLogId, String repoId) throws ParseException
    {
        RepositoryLog log = null;
        try
        {
            String bpath = Path.getPath(CRAWLS_LOG_BASE_FOLDER + crawlLogId + File.separator);
            File crawlLogFolder = new File(bpath);
            if (crawlLogFolder.isDirectory())
            {
                for (File repoLogFile : crawlLogFolder.listFiles())
                {
                    if (repoLogFile.getName().equals(repoId + ".xml.zip"))
                    {
                        log = repoLogFromXML(repoLogFile, repoId);
                    }
                }
            }
        } catch (Exception e)
        {
            throw new ParseException(e);
        }

        return log;
    }

    /**
     * Collects this repository's log from every crawl folder, giving one entry per run in which
     * the repository was written.
     */
    public List<RepositoryLog> getRepositoryLogs(String repoId) throws ParseException
    {
        List<RepositoryLog> res = new ArrayList<RepositoryLog>();
        try
        {
            String bpath = Path.getPath(CRAWLS_LOG_BASE_FOLDER);
            File crawlsLogFolder = new File(bpath);
            if (crawlsLogFolder.isDirectory())
            {
                for (File singleCrawlLogFolder : crawlsLogFolder.listFiles())
                {
                    for (File repoLogFile : singleCrawlLogFolder.listFiles())
                    {
                        if (repoLogFile.getName().equals(repoId + ".xml.zip"))
                        {
                            res.add(repoLogFromXML(repoLogFile, repoId));
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            throw new ParseException(e);
        }
        return res;
    }

    /**
     * Looks up the repository first: push-indexed ones are not written, and a failed lookup, such
     * as a non-numeric id, becomes a ParseException that closeCrawlLog catches. The element names
     * here must match what repoLogFromXML reads.
     */
    private void repoLogToXML(RepositoryLog repositoryLog, String logFolderLocation) throws ParseException
    {

        // Can only be written to File if Repo is not indexed by Push-Index
        try
        {
            RepositoryInfo ri = this.repositoryService.getRepositoryInfo(Integer.parseInt(repositoryLog.getRepoId()));
            if (ri.isPushIndexEnabled() != null)
            {
                if (ri.isPushIndexEnabled())
                {
                    logger.info("The reporsitory '(" + ri.getRepoId() + ") " + ri.getRepoName() + "' "
                            + "is enabled for Push-Indexing if you want to crawl this repository you have "
                            + "to set the value of 'pushIndexEnabled' for this Repository to 'false'!");
                    return;
                }
            }
        } catch (Exception e)
        {
            throw new ParseException(e);
        }

        Element repoLogRoot = new Element("RepositoryLog");
        // The element name is spelled the same way in repoLogFromXML; renaming it on only one side
        // stops older files from matching.
        Element repoId = new Element("ReposioryID");
        repoId.setText(repositoryLog.getRepoId());
        repoLogRoot.addContent(repoId);
        Element crawlId = new Element("CrawlLogID");
        crawlId.setText(repositoryLog.getCrawlLogId());
        repoLogRoot.addContent(crawlId);
        Element startTime = new Element("StartTime");
        startTime.setText(dateFormatter.format(repositoryLog.getStartTime()));
        repoLogRoot.addContent(startTime);
        Element stopTime = new Element("StopTime");
        stopTime.setText(dateFormatter.format(repositoryLog.getStopTime()));
        repoLogRoot.addContent(stopTime);
        FileSummary fileSummary = repositoryLog.getFileSummary();
        Element fs = new Element("FileSummary");
        Element fsa = new Element("Added");
        fsa.setText(String.valueOf(fileSummary.getAdded()));
        fs.addContent(fsa);
        Element fse = new Element("Error");
        fse.setText(String.valueOf(fileSummary.getError()));
        fs.addContent(fse);
        Element fsn = new Element("Noop");
        fsn.setText(String.valueOf(fileSummary.getNoop()));
        fs.addContent(fsn);
        Element fsr = new Element("Removed");
        fsr.setText(String.valueOf(fileSummary.getRemoved()));
        fs.addContent(fsr);
        Element fsu = new Element("Updated");
        fsu.setText(String.valueOf(fileSummary.getUpdated()));
        fs.addContent(fsu);
        repoLogRoot.addContent(fs);
        // Error entries are written as alternating ErrorFile and ErrorValue siblings, which the
        // reader pairs back up by position.
        Element eFs = new Element("ErrorFiles");
        Map<String, String> errorFiles = repositoryLog.getErrorFiles();
        for (String key : errorFiles.keySet())
        {
            Element ek = new Element("ErrorFile");
            ek.setText(key);
            eFs.addContent(ek);
            Element ev = new Element("ErrorValue");
            ev.setText(errorFiles.get(key));
            eFs.addContent(ev);
        }
        repoLogRoot.addContent(eFs);
        Element aFs = new Element("AddedFiles");
        List<String> addedFiles = repositoryLog.getAddedFiles();
        for (String file : addedFiles)
        {
            Element af = new Element("File");
            af.setText(file);
            aFs.addContent(af);
        }
        repoLogRoot.addContent(aFs);
        Element uFs = new Element("UpdatedFiles");
        List<String> updatedFiles = repositoryLog.getUpdatedFiles();
        for (String file : updatedFiles)
        {
            Element af = new Element("File");
            af.setText(file);
            uFs.addContent(af);
        }
        repoLogRoot.addContent(uFs);
        Element rFs = new Element("RemovedFiles");
        List<String> removedFiles = repositoryLog.getRemovedFiles();
        for (String file : removedFiles)
        {
            Element rf = new Element("File");
            rf.setText(file);
            rFs.addContent(rf);
        }
        repoLogRoot.addContent(rFs);
        // getRepositoryLog and getRepositoryLogs match this exact file name.
        writeLogXML(repoLogRoot, logFolderLocation, repositoryLog.getRepoId() + ".xml.zip");
    }

    /**
     * When the stored repository id differs from the requested one, it returns a RepositoryLog
     * with only the repository id set. A missing FileSummary element leaves the log's own default
     * summary in place.
     */
    private RepositoryLog repoLogFromXML(File repoLogFile, String repoId) throws ParseException
    {
        logger.info("trying to get repo log from file :. " + repoLogFile);
        Element root = readLogXML(repoLogFile);
        RepositoryLog repoLog = new RepositoryLog();
        repoLog.setRepoId(repoId);
        String readRepoId = root.getChildText("ReposioryID");
        if (repoId.equals(readRepoId))
        {
            repoLog.setCrawlLogId(root.getChildText("CrawlLogID"));
            try {
                repoLog.setStartTime( dateFormatter.parse(root.getChildText("StartTime")));
                repoLog.setStopTime( dateFormatter.parse(root.getChildText("StopTime")));
            } catch (java.text.ParseException e) {
                throw new ParseException(e);
            }
            Element fs = root.getChild("FileSummary");
            if (fs != null)
            {
                FileSummary fileSummary = new FileSummary();
                fileSummary.setError(Integer.parseInt(fs.getChildText("Error")));
                fileSummary.setNoop(Integer.parseInt(fs.getChildText("Noop")));
                fileSummary.setRemoved(Integer.parseInt(fs.getChildText("Removed")));
                fileSummary.setUpdated(Integer.parseInt(fs.getChildText("Updated")));
                fileSummary.setAdded(Integer.parseInt(fs.getChildText("Added")));
                repoLog.setFileSummary(fileSummary);
            }
            Element elementAddedFiles = root.getChild("AddedFiles");
            List objectAddedFiles = elementAddedFiles.getChildren("File");
            List<String> addList = new ArrayList<String>();
            for (Iterator i = objectAddedFiles.iterator(); i.hasNext();)
            {
                Element e = (Element) i.next();
                addList.add(e.getText());
            }
            repoLog.setAddedFiles(addList);
            Element elementUpdatedFiles = root.getChild("UpdatedFiles");
            List objectUpdatedFiles = elementUpdatedFiles.getChildren("File");
            List<String> updateList = new ArrayList<String>();
            for (Iterator i = objectUpdatedFiles.iterator(); i.hasNext();)
            {
                Element e = (Element) i.next();
                updateList.add(e.getText());
            }
            repoLog.setUpdatedFiles(updateList);
            Element elementRemovedFiles = root.getChild("RemovedFiles");
            List objectRemovedFiles = elementRemovedFiles.getChildren("File");
            List<String> removedList = new ArrayList<String>();
            for (Iterator i = objectRemovedFiles.iterator(); i.hasNext();)
            {
                Element e = (Element) i.next();
                removedList.add(e.getText());
            }
            repoLog.setRemovedFiles(removedList);
            Element errorFiles = root.getChild("ErrorFiles");
            List keyChildren = errorFiles.getChildren("ErrorFile");
            List<String> keyList = new ArrayList<String>();
            for (Iterator i = keyChildren.iterator(); i.hasNext();)
            {
                Element e = (Element) i.next();
                keyList.add(e.getText());
            }
            List valueChildren = errorFiles.getChildren("ErrorValue");
            List<String> valueList = new ArrayList<String>();
            for (Iterator i = valueChildren.iterator(); i.hasNext();)
            {
                Element e = (Element) i.next();
                valueList.add(e.getText());
            }
            Map<String, String> errorFilesMap = new HashMap<String, String>();
            // Pairs are kept only when the counts of names and messages are equal; otherwise the
            // log keeps its default error map.
            if (keyList.size() == valueList.size())
            {

                for (int i = 0; i < keyList.size(); i++)
                {
                    errorFilesMap.put(keyList.get(i), valueList.get(i));
                }
                repoLog.setErrorFiles(errorFilesMap);
            }
        } else
        {
            logger.info("// repoId does NOT match");
        }
        return repoLog;
    }

    /**
     * Writes only the ids, the counters and the times. The time elements are named CrawlStartTime
     * and CrawlStopTime here, unlike StartTime and StopTime in repository logs.
     */
    private void crawlLogToXML(CrawlLog cl, String logFolderLocation) throws ParseException
    {
        Element root = new Element("CrawlLog");
        Element ci = new Element("CrawlId");
        ci.setText(cl.getCrawlId());
        root.addContent(ci);
        Element ciId = new Element("CrawlLogId");
        ciId.setText(cl.getCrawlLogId());
        root.addContent(ciId);
        FileSummary fileSummary = cl.getFileSummary();
        Element fs = new Element("FileSummary");
        Element fsa = new Element("Added");
        fsa.setText(String.valueOf(fileSummary.getAdded()));
        fs.addContent(fsa);
        Element fse = new Element("Error");
        fse.setText(String.valueOf(fileSummary.getError()));
        fs.addContent(fse);
        Element fsn = new Element("Noop");
        fsn.setText(String.valueOf(fileSummary.getNoop()));
        fs.addContent(fsn);
        Element fsr = new Element("Removed");
        fsr.setText(String.valueOf(fileSummary.getRemoved()));
        fs.addContent(fsr);
        Element fsu = new Element("Updated");
        fsu.setText(String.valueOf(fileSummary.getUpdated()));
        fs.addContent(fsu);
        root.addContent(fs);
        Element startTime = new Element("CrawlStartTime");
        startTime.setText(dateFormatter.format(cl.getStartTime()));
        root.addContent(startTime);
        Element stopTime = new Element("CrawlStopTime");
        stopTime.setText(dateFormatter.format(cl.getStopTime()));
        root.addContent(stopTime);
        writeLogXML(root, logFolderLocation, "crawl.xml.zip");
    }

    /**
     * Reads back exactly the elements written by crawlLogToXML. File lists are not stored at crawl
     * level, so only the summary counters come back.
     */
    private CrawlLog crawlLogFromXML(File crawlLogFile) throws ParseException
    {
        Element root = readLogXML(crawlLogFile);
        CrawlLog crawlLog = new CrawlLog();
        crawlLog.setCrawlId(root.getChildText("CrawlId"));
        crawlLog.setCrawlLogId(root.getChildText("CrawlLogId"));
        try {
            crawlLog.setStartTime(dateFormatter.parse(root.getChildText("CrawlStartTime")));
            crawlLog.setStopTime(dateFormatter.parse(root.getChildText("CrawlStopTime")));
        } catch (java.text.ParseException e) {
            throw new ParseException(e);
        }
        Element fse = root.getChild("FileSummary");
        if (fse != null)
        {
            FileSummary fileSummary = new FileSummary();
            fileSummary.setError(Integer.parseInt(fse.getChildText("Error")));
            fileSummary.setNoop(Integer.parseInt(fse.getChildText("Noop")));
            fileSummary.setRemoved(Integer.parseInt(fse.getChildText("Removed")));
            fileSummary.setUpdated(Integer.parseInt(fse.getChildText("Updated")));
            fileSummary.setAdded(Integer.parseInt(fse.getChildText("Added")));
            crawlLog.setFileSummary(fileSummary);
        }
        return crawlLog;
    }

    /**
     * Files named .xml.zip hold a single gzip stream, not a zip archive, which is why
     * GZIPInputStream reads them.
     */
    private Element readLogXML(File logFile)
            throws ParseException
    {
        SAXBuilder saxInputter = new SAXBuilder();
        // log files never carry a DOCTYPE; refuse one to keep external entities out
        saxInputter.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = null;
        try {
            doc = saxInputter.build(new GZIPInputStream( new FileInputStream(logFile)));
            return doc.getRootElement();
        } catch (JDOMException e) {
            throw new ParseException(e);
        } catch (IOException e) {
            throw new ParseException(e);
        }
    }

    /**
     * Renders the XML into memory first, then gzip-compresses it into the file, replacing any
     * earlier content. Missing folders are created on the way.
     */
    private void writeLogXML(Element root, String folder, String fileName) throws ParseException
    {
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        try
        {

            File logFolder = new File(folder);
            if (!logFolder.exists())
            {
                logFolder.mkdirs();
            }
            File logFile = new File(folder + fileName);
            if (!logFile.exists())
            {
                logFile.createNewFile();
            }
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            outputter.output(root, bytesOut);
            OutputStream gzipOut = new GZIPOutputStream( new FileOutputStream(logFile));
            bytesOut.writeTo(gzipOut);
            // Closing the gzip stream writes its trailer and closes the file stream; without it
            // the file would be left incomplete.
            gzipOut.close();
            bytesOut.close();
        } catch (FileNotFoundException e){
            throw new ParseException(e);
        } catch (IOException e){
            throw new ParseException(e);
        }
    }

    /**
     * test
     *
     * @param argz
     * @throws Throwable
     */
    public static void main(String[] argz) throws Throwable
    {
        // Built without any services, which works only because the log-reading methods used here
        // need none of them.
        CrawlManager cm = new CrawlManager();
        List<RepositoryLog> rll = cm.getRepositoryLogs("33");
        String separator = "------------------------------------";
        if (rll.size() > 0)
        {
            for (RepositoryLog rl : rll)
            {
                System.out.println(separator);
                System.out.println("rl.getRepoId() : " + rl.getRepoId());
                System.out.println("rl.getCrawlLogId() : " + rl.getCrawlLogId());
                System.out.println("start time: " + rl.getStartTime());
                System.out.println("stop time: " + rl.getStopTime());
                FileSummary fs = rl.getFileSummary();
                System.out.println("fs.getAdded() : " + fs.getAdded());
                System.out.println("fs.getError() : " + fs.getError());
                System.out.println("fs.getNoop() : " + fs.getNoop());
                System.out.println("fs.getRemoved() : " + fs.getRemoved());
                System.out.println("fs.getUpdated() : " + fs.getUpdated());
                System.out.println("Added Ffiles:\n" + rl.getAddedFiles());
                System.out.println("Error Files:\n" + rl.getErrorFiles());
                System.out.println("Updated Files\n" + rl.getUpdatedFiles());
            }
        }
        RepositoryLog rl1 = cm.getRepositoryLog("2008.10.13-21.44.36.40-0", "33");
        if (rl1 != null)
        {
            System.out.println("repolog1 exists");
        } else
        {
            System.out.println("repolog1 is null!");
        }
        for (CrawlLog cl : cm.getCrawlLogs())
        {
            System.out.println(separator);
            System.out.println("CrawlId     : " + cl.getCrawlId());
            System.out.println("CrawlLogId  : " + cl.getCrawlLogId());
            System.out.println("StartTime   : " + cl.getStartTime());
            System.out.println("StopTime    : " + cl.getStopTime());
            FileSummary fs = cl.getFileSummary();
            System.out.println("FileSummary : ");
            System.out.println("  Added:   " + fs.getAdded());
            System.out.println("  Error:   " + fs.getError());
            System.out.println("  Noop:    " + fs.getNoop());
            System.out.println("  Removed: " + fs.getRemoved());
            System.out.println("  Updated: " + fs.getUpdated());
        }

    }

    /**
     * Number of repositories queued for the current run; it is 0 between normal runs.
     */
    public int getNumRepos()
    {
        return numRepos;
    }

    /**
     * One-based index of the repository being crawled; it is 0 before the first and after the
     * last.
     */
    public int getCurrentRepo()
    {
        return currentRepo;
    }

}
