package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The run log of one repository within one crawl: times, counters and the files added, updated,
 * removed or failed. The summary, the file lists and the error map start out non-null.
 */
public class RepositoryLog implements Serializable {
	private static final long serialVersionUID = 1L;

	private String repoId;
	private String crawlLogId;
	private Date startTime;
	private Date stopTime;
	private FileSummary fileSummary;
	private List<String> addedFiles;
	private List<String> updatedFiles;
	private List<String> removedFiles;
	private Map<String, String> errorFiles;

	/**
	 * Creates an empty log.
	 */
	public RepositoryLog() {
		// Everything a crawl appends to starts non-null, so the add methods need no null check.
		// Ids and times stay null until they are set.
		fileSummary = new FileSummary();
		addedFiles = new ArrayList<String>();
		updatedFiles = new ArrayList<String>();
		removedFiles = new ArrayList<String>();
		errorFiles = new HashMap<String, String>();
	}

	public String getRepoId() {
		return repoId;
	}

	public void setRepoId(String repoId) {
		this.repoId = repoId;
	}

	public String getCrawlLogId() {
		return crawlLogId;
	}

	public void setCrawlLogId(String crawlLogId) {
		this.crawlLogId = crawlLogId;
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

	/**
	 * Passing null here makes getFileSummary return null. The log no longer keeps its non-null
	 * start.
	 */
	public void setFileSummary(FileSummary fileSummary) {
		this.fileSummary = fileSummary;
	}

	public List<String> getAddedFiles() {
		return addedFiles;
	}

	/**
	 * Replaces the list, so later addAddedFile calls go into the given list. A null list makes
	 * them throw.
	 */
	public void setAddedFiles(List<String> addedFiles) {
		this.addedFiles = addedFiles;
	}

	/**
	 * Records one added file id.
	 */
	public void addAddedFile(String fileId) {
		// Duplicates are kept. An id added twice is listed twice.
		addedFiles.add(fileId);
	}

	public List<String> getUpdatedFiles() {
		return updatedFiles;
	}

	public void setUpdatedFiles(List<String> updatedFiles) {
		this.updatedFiles = updatedFiles;
	}

	/**
	 * Records one updated file id.
	 */
	public void addUpdatedFiles(String fileId) {
		updatedFiles.add(fileId);
	}

	public List<String> getRemovedFiles() {
		return removedFiles;
	}

	public void setRemovedFiles(List<String> removedFiles) {
		this.removedFiles = removedFiles;
	}

	/**
	 * Records one removed file id.
	 */
	public void addRemovedFiles(String fileId) {
		removedFiles.add(fileId);
	}

	/**
	 * Failed file ids mapped to their error messages.
	 */
	public Map<String, String> getErrorFiles() {
		// The live map. Callers read and change the same entries that addError writes.
		return errorFiles;
	}

	public void setErrorFiles(Map<String, String> errorFiles) {
		this.errorFiles = errorFiles;
	}

	/**
	 * Records the error message of a failed file; a later error for the same file replaces it.
	 */
	public void addError(String fileId, String errorMessage) {
		// One entry per file id, so only the last error message of a file is kept.
		errorFiles.put(fileId, errorMessage);
	}
}
