/*
 * Pairs a query string with its list of refinement terms.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.List;

public class QueryInfo implements Serializable {

	private static final long serialVersionUID = -1005499534107814112L;
	
	private List<TermFreq> refinements;
	private String queryString;
	
	public QueryInfo(String queryString, List<TermFreq> refinements){
		this.queryString = queryString;
		this.refinements = refinements;
		// The list goes through TermFreq.setRelativeSizes during construction, so whatever that
		// sets on the terms is already in place before getRefinements hands them out.
		TermFreq.setRelativeSizes(refinements);
	}
	
	public List<UserInfo> getExperts() {
		// TODO implement this properly
		return null;
	}

	public String getQueryString() {
		return queryString;
	}

	public List<TermFreq> getRefinements() {
		return refinements;
	}

}
