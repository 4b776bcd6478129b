/*
 * Holds one page of search results with the related terms, the total hit count, the paging values
 * start and count, and the query word that produced it. All fields are set once by the
 * constructor, and only the result list can be replaced afterwards.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.List;

public class KissyReport implements Serializable {

	
	private static final long serialVersionUID = 7986238583237876499L;
	private List<KissyItem> searchResults; 
	private List<TermFreq> relatedTerms; 
	private int hits;
	private int start;
	private int count;
	private String queryWord;
	
	public String getQueryWord() {
		return queryWord;
	}
	/**
	 * 
	 * @param searchResults
	 * @param relatedTerms
	 * @param numHits
	 * @param start
	 * @param count
	 * @param queryWord the query word giving rise to this result list
	 */
	public KissyReport(List<KissyItem> searchResults, List<TermFreq> relatedTerms, int numHits, 
			           int start, int count, String queryWord){
		this.relatedTerms = relatedTerms;
		this.searchResults = searchResults;
		this.hits = numHits;
		this.count = count;
		this.start = start;
		this.queryWord = queryWord;
	}

		
	public int getNumHits() {
		return hits;
	}
	
	public int getCount() {
		return count;
	}
	public int getStart() {
		return start;
	}
	
	public List<KissyItem> getSearchResults() {
		return searchResults;
	}
	
	/**
	 * Gives the size of the list now held, whatever hits and count say; it throws
	 * NullPointerException if that list is null.
	 */
	public int getResultNum() {
		return searchResults.size();
	}
	
	public void setSearchResults(List<KissyItem> itemlist) {
		this.searchResults = itemlist;
	}
	
	public List<TermFreq> getRelatedTerms() {
		return relatedTerms;
	}
}
