/*
 * JSF backing bean for crawl management. The two actions start or stop a crawl through the
 * CrawlManagerService, using the crawlId request parameter, and both return the outcome "crawl".
 * actionRepoShow stores repoId, which getRepositoryLogs later reads, so it must run first on the
 * same bean instance. getCrawls pairs each CrawlInfo with its own sorted logs and caches the
 * result.
 */
package org.miridor.is.frontend.jsf.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.CrawlInfo;
import org.miridor.is.api.data.CrawlLog;
import org.miridor.is.api.data.RepositoryLog;
import org.miridor.is.api.exception.ParseException;
import org.miridor.is.api.osgi.CrawlManagerService;

public class CrawlBean {

	private CrawlManagerService crawlManagerService;
	private int repoId;
	private static Logger logger = LoggerFactory.getLogger(SearchBean.class);
	
	/**
	 * Cache filled by the first getCrawls call; nothing in this class resets it, so later calls
	 * return the same list.
	 */
	List<FrontendCrawl> crawls;

	public String actionStart() {
		// A missing or non-numeric crawlId throws NumberFormatException here, before the try, so
		// that case is not caught.
		int crawlId = Integer.parseInt(FacesContext
				.getCurrentInstance().getExternalContext()
				.getRequestParameterMap().get("crawlId"));

		// Any service failure is only logged at info level; the outcome "crawl" is returned either
		// way.
		try {
			crawlManagerService.crawl(crawlId);
		} catch (Exception e) {
			logger.info("crawl with id " + crawlId + " could not be started.");
		}

		return "crawl";
	}

	public String actionStop() {
		int crawlId = Integer.parseInt(FacesContext
				.getCurrentInstance().getExternalContext()
				.getRequestParameterMap().get("crawlId"));
		
		
		try {
			crawlManagerService.stop(crawlId);
		} catch (Exception e) {
			logger.info("crawl with id " + crawlId + " could not be Stoped!");
		}

		return "crawl";
	}

	public String actionRepoShow() {
		// Kept only in the field; getRepositoryLogs uses it, and it is 0 until this runs.
		repoId = Integer.parseInt(FacesContext.getCurrentInstance()
					.getExternalContext().getRequestParameterMap().get("repoId"));
		
		return "crawlRepo";
	}

	/**
	 * crawlManagerService setter
	 */
	public void setCrawlManagerService(CrawlManagerService crawlManagerService) {
		this.crawlManagerService = crawlManagerService;
	}

	/**
	 * list of existing Crawls
	 * 
	 * @return crawls
	 **/
	public List<FrontendCrawl> getCrawls() {
		if (crawls == null) {
			crawls = new ArrayList<FrontendCrawl>();
			List<CrawlInfo> infos;
			List<CrawlLog> logs;
			// try to read infos and logs
			try {
				infos = crawlManagerService.getCrawlInfos();
				logs = crawlManagerService.getCrawlLogs();
			} catch (Exception e) {
				logger.warn("Exception while accessing Crawls: "+e.getMessage());
				// The cache is now a non-null empty list, so a failed read is not retried on later
				// calls.
				return crawls;
			}

			for (CrawlInfo i : infos) {
				List<CrawlLog> curLogs = new ArrayList<CrawlLog>();
				for (CrawlLog l : logs) {
					// Log crawl ids are strings, matched to the decimal form of the int id: id 7
					// matches "7" but not "07".
					if (l.getCrawlId().equals(Integer.toString(i.getCrawlId()))) {
						curLogs.add(l);
					}
				}
				// Orders each crawl's logs by CrawlLog's own natural ordering.
				Collections.sort(curLogs);				
				crawls.add(new FrontendCrawl(i, curLogs));
			}
			// Orders crawls by ascending crawl id, using FrontendCrawl.compareTo.
			Collections.sort(crawls);
		}
		return crawls;
	}

	/**
	 * returns Repositorylogs of the selected repository
	 * @return logs
	 */
	public List<RepositoryLog> getRepositoryLogs() {
		List<RepositoryLog> repoLogs;
		
		try {
			repoLogs = crawlManagerService.getRepositoryLogs(Integer.toString(repoId)) ;
		} catch (ParseException e) {
			logger.warn("ParseException while accessing RepoLog: "+e.getMessage());
			// Only ParseException is turned into an empty list; other exceptions reach the caller.
			return new ArrayList<RepositoryLog>();
		}
		
		return repoLogs;
	}
	
	/**
	 * Inner, non-static class, so each instance holds a reference to its CrawlBean.
	 */
	public class FrontendCrawl implements Comparable<FrontendCrawl> {

		private CrawlInfo info;
		private List<CrawlLog> logs;

		public FrontendCrawl(CrawlInfo info, List<CrawlLog> logs) {
			this.info = info;
			this.logs = logs;
		}

		public CrawlInfo getInfo() {
			return info;
		}

		public List<CrawlLog> getLogs() {
			return logs;
		}
		
		@Override
		public int compareTo(FrontendCrawl o) {
			// Compares directly and returns -1, 0 or 1, so extreme ids cannot overflow as a
			// subtraction could.
			if(info.getCrawlId()<o.info.getCrawlId()) return -1;
			if(info.getCrawlId()==o.info.getCrawlId()) return 0;
			return 1;
		}
	}
}
