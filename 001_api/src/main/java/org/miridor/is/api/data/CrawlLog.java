/*
 * Serializable record of one crawl run: its log id, the crawl id, start and stop times, a
 * FileSummary of per-file counters and the ids of the repositories involved, all ids kept as
 * strings.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CrawlLog implements Serializable, Comparable<CrawlLog> {
	private static final long serialVersionUID = 4193848043688758715L;

	private String crawlId;
	private String crawlLogId;
	private Date startTime;
	private Date stopTime;
	private FileSummary fileSummary;
	private List<String> repositoryIds;

	public CrawlLog() {
		fileSummary = new FileSummary();
		repositoryIds = new ArrayList<String>();
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getStopTime() {
		return stopTime;
	}

	public void setStopTime(Date stopTime) {
		this.stopTime = stopTime;
	}

	public FileSummary getFileSummary() {
		return fileSummary;
	}

	public void setFileSummary(FileSummary fileSummary) {
		this.fileSummary = fileSummary;
	}

	public boolean containsRepositoryId(String repoId) {
		return repositoryIds.contains(repoId);
	}

	/**
	 * Keeps the id list free of duplicates, while setRepositoryIds accepts any list as given.
	 */
	public void addRepositoryId(String repoId) {
		if (!repositoryIds.contains(repoId))
			repositoryIds.add(repoId);
	}

	public String getCrawlLogId() {
		return crawlLogId;
	}

	public String getCrawlId() {
		return crawlId;
	}

	public void setCrawlId(String crawlId) {
		this.crawlId = crawlId;
	}

	public void setRepositoryIds(List<String> repositoryIds) {
		this.repositoryIds = repositoryIds;
	}

	public List<String> getRepositoryIds() {
		return repositoryIds;
	}

	public void setCrawlLogId(String crawlLogId) {
		this.crawlLogId = crawlLogId;
	}

	/**
	 * Compares log ids as strings, so "10" sorts before "9", and both logs need a non-null
	 * crawlLogId.
	 */
	public int compareTo(CrawlLog o) {
		return this.crawlLogId.compareTo(o.getCrawlLogId());
	}
}
