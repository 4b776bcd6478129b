package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.List;

/**
 * Same layout as ResultList but holds ResultObject2 entries; the two types cannot be swapped for
 * each other.
 */
public class ResultList2 implements Serializable {
	
	private static final long serialVersionUID = -6078091994987839088L;
	
	private List<ResultObject2> results;
	private long numHits;
	private long start;
	private long count;
	private QueryInfo queryInfo;

	
	
	/**
	 * Facet lists start as null until set through their setters.
	 */
	private List<TermFreq> mimeTypes;
	private List<TermFreq> repos;
	
	
	/**
	 * 
	 * @param count Number of results originally requested
	 * @param start Index of first result
	 * @param numHits Total number of hits
	 * @param queryInfo Metadata from query processing
	 * @param results the result objects
	 */
	public ResultList2(long count, long start, long numHits, QueryInfo queryInfo, List<ResultObject2> results){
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
	public List<ResultObject2> getResults() {
		return results;
	}

	public List<TermFreq> getMimeTypes() {
		return mimeTypes;
	}

	public void setMimeTypes(List<TermFreq> mimeTypes) {
		this.mimeTypes = mimeTypes;
	}

	public List<TermFreq> getRepos() {
		return repos;
	}

	public void setRepos(List<TermFreq> repos) {
		this.repos = repos;
	}
	
	
}
