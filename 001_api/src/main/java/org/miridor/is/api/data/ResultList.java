package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.List;

/**
 * One page of result objects with paging figures, query metadata and facet counts for mimetypes
 * and repositories.
 */
public class ResultList implements Serializable {
	
	private static final long serialVersionUID = 8512045177221338669L;
	
	private List<ResultObject> results;
	private long numHits;
	/**
	 * start and count reflect the request; the actual page size is results.size(), which may be
	 * smaller.
	 */
	private long start;
	private long count;
	private QueryInfo queryInfo;

	
	
	/**
	 * The facet lists stay null until set; they are not filled in by the constructor.
	 */
	private List<TermFreq> mimeTypes;
	private List<TermFreq> repos;
	/**
	 * @return the mimeTypes
	 */
	public List<TermFreq> getMimeTypes() {
		return mimeTypes;
	}
	/**
	 * @param mimeTypes the mimeTypes to set
	 */
	public void setMimeTypes(List<TermFreq> mimeTypes) {
		this.mimeTypes = mimeTypes;
	}
	/**
	 * @return the repos
	 */
	public List<TermFreq> getRepos() {
		return repos;
	}
	/**
	 * @param repos the repos to set
	 */
	public void setRepos(List<TermFreq> repos) {
		this.repos = repos;
	}
	/**
	 * 
	 * @param count Number of results originally requested
	 * @param start Index of first result
	 * @param numHits Total number of hits
	 * @param queryInfo Metadata from query processing
	 * @param results the result objects
	 */
	public ResultList(long count, long start, long numHits, QueryInfo queryInfo, List<ResultObject> results){
		this.count = count;
		this.start = start;
		this.numHits = numHits;
		this.queryInfo = queryInfo;
		this.results = results;
	}

	/**
	 * @return the numHits
	 */
	public long getNumHits() {
		return numHits;
	}

	/**
	 * @return the start
	 */
	public long getStart() {
		return start;
	}

	/**
	 * @return the count
	 */
	public long getCount() {
		return count;
	}
	
	/**
	 * @return the queryInfo
	 */
	public QueryInfo getQueryInfo() {
		return queryInfo;
	}

	/**
	 * @return the results
	 */
	public List<ResultObject> getResults() {
		return results;
	}
	
	
}
