/*
 * Bundles four ranked lists for the workbench: top queries, top unsatisfied queries, top results
 * as frequencies per Indexable, and top repositories as frequencies per RepositoryInfo. The
 * constructor is the only way to set them.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.List;

/**
 * Various statistics for the workbench
 * 
 */
public class Statistic implements Serializable {
	private static final long serialVersionUID = -593547464112222640L;

	private List<TermFreq> topQueries;
	private List<TermFreq> topUnsatisfiedQueries;
	private List<EntityFreq<Indexable>> topResults;
	private List<EntityFreq<RepositoryInfo>> topRepositories;

	/**
	 * Lists are stored as given, and each getter returns the same reference.
	 */
	public Statistic( List<TermFreq> topQueries, List<TermFreq> topUnsatisfiedQueries, List<EntityFreq<Indexable>> topResults, List<EntityFreq<RepositoryInfo>> topRepositories) {
		this.topQueries = topQueries;
		this.topUnsatisfiedQueries = topUnsatisfiedQueries;
		this.topResults = topResults;
		this.topRepositories = topRepositories;
	}
	public List<TermFreq> getTopQueries() {
		return topQueries;
	}
	public List<EntityFreq<RepositoryInfo>> getTopRepositories() {
		return topRepositories;
	}
	public List<EntityFreq<Indexable>> getTopResults() {
		return topResults;
	}
	public List<TermFreq> getTopUnsatisfiedQueries() {
		return topUnsatisfiedQueries;
	}
}
