/*
 * Assembles search statistics by forwarding to injected query manager, index manager and
 * repository services. List results from the query manager are enriched with a public normal
 * document frequency per need string, fetched one index call at a time through getNDF.
 * getStatistic combines four time-windowed lists into one Statistic object. The repository listing
 * keeps only repositories that accept contributions. The three services must be set through their
 * setters before any method that uses them is called.
 */
package org.miridor.is.backend.statistic;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.StatisticService;
import org.miridor.is.api.data.EntityFreq;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.InformationNeed;
import org.miridor.is.api.data.InformationNeedSet;
import org.miridor.is.api.data.QueryMetadata;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.data.Statistic;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.osgi.IndexManagerService;
import org.miridor.is.api.osgi.QueryManagerService;
import org.miridor.is.api.osgi.RepositoryService;

public class StatisticServiceImpl implements StatisticService {

	private QueryManagerService queryManagerService;
	private IndexManagerService indexManagerService;
	private RepositoryService repositoryService;
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public void setQueryManagerService(QueryManagerService queryManagerService) {
		this.queryManagerService = queryManagerService;
	}

	public void setIndexManagerService(IndexManagerService indexManagerService) {
		this.indexManagerService = indexManagerService;
	}

	public void setRepositoryService(RepositoryService repositoryService) {
		this.repositoryService = repositoryService;
	}

	@Override
	public float getNDF(String term) {
		// -1 is returned when the index lookup throws; the error is logged rather than propagated,
		// so NDF enrichment never aborts a list.
		float res = -1;
		try {
			res = indexManagerService.getNDF(term);
		} catch (Exception e) {
			logger.error(
					"Error while trying to get the Normal Document Frequency for Term '"
							+ term + "'", e);
		}
		return res;
	}

	public Statistic getStatistic(long ageSeconds, int amount) {
		// An age of 0 passes 0 as the cutoff; otherwise the cutoff is a time in milliseconds
		// before now, e.g. ageSeconds 3600 gives now minus 3,600,000.
		long since = ageSeconds == 0 ? 0 : System.currentTimeMillis() - ageSeconds * 1000;
		// Only the unsatisfied queries are converted here; the other three lists go into the
		// Statistic as returned, without public NDF.
		List<TermFreq> usq = new ArrayList<TermFreq>();
		List<QueryMetadata> qms = null;
		// Unsatisfied Queries with low results
		qms = queryManagerService.getUnsatisfiedQueriesWithFewHits(amount, since);
		for (QueryMetadata qm : qms) {
			// Hit counts are cast to int for TermFreq, and only the need string and hit count are
			// kept.
			usq.add(new TermFreq(qm.getNeedString(), (int) qm.getResultHits()));
		}

		// FrequentQueries
		List<TermFreq> popQueries = null;
		popQueries = queryManagerService.getPopularQueries(amount, since);

		// Popular search Results
		List<EntityFreq<Indexable>> popResults = null;
		popResults = queryManagerService.getPopularResults(amount, since);

		// Popular Repositories
		List<EntityFreq<RepositoryInfo>> popSources = null;
		popSources = queryManagerService.getPopularSources(amount, since);
		// TODO: gib eine neue Statistic zurueck
		return new Statistic(popQueries, usq, popResults, popSources);
	}

	/**
	 * Overwrites each need's public NDF in place, with one index lookup per element.
	 */
	private void addPublicNDF_IN(List<InformationNeed> qml) {
		for (InformationNeed qm : qml) {
			qm.setPublicNDF(getNDF(qm.getNeedString()));
		}
	}

	private void addPublicNDF_QM(List<QueryMetadata> qml) {
		for (QueryMetadata qm : qml) {
			qm.setPublicNDF(getNDF(qm.getNeedString()));
		}
	}

	public List<QueryMetadata> getUnsatisfiedQueriesWithFewHits(int number) {
		List<QueryMetadata> res = null;
		// Cutoff 0 is the same value getStatistic passes for an age of 0.
		res = queryManagerService.getUnsatisfiedQueriesWithFewHits(number, 0);
		addPublicNDF_QM(res);
		return res;
	}

	public List<QueryMetadata> getUnsatisfiedQueriesWithManyDifferentClicks(
			int number) {
		List<QueryMetadata> res = queryManagerService
				.getUnsatisfiedQueriesWithManyDifferentClicks(number);
		addPublicNDF_QM(res);
		return res;
	}

	public List<QueryMetadata> getUnsatisfiedQueriesWithMuchBrowsing(int number) {
		List<QueryMetadata> res = null;
		res = queryManagerService.getUnsatisfiedQueriesWithMuchBrowsing(number);
		addPublicNDF_QM(res);
		return res;
	}

	public List<InformationNeedSet> getUnsatisfiedQueriesAggregations(int number) {
		List<InformationNeedSet> res = null;
		res = queryManagerService.getUnsatisfiedQueriesAggregations(number);
		// Enriches every need inside every aggregated set by mutating the returned objects.
		for (InformationNeedSet ins : res) {
			addPublicNDF_IN(ins.getInformationNeeds());
		}
		return res;
	}

	public InformationNeed getInformationNeed(String query) {
		InformationNeed res = null;
		res = queryManagerService.getInformationNeed(query);
		// The NDF here is looked up for the query argument itself, not for the returned need
		// string.
		res.setPublicNDF(getNDF(query));
		return res;
	}

	@Override
	public List<QueryMetadata> getRelatedQueries(String query, int max,
			boolean excludeQuery) {
		List<QueryMetadata> res = null;
		res = queryManagerService.getRelatedQueries(query, max, excludeQuery);
		addPublicNDF_QM(res);
		return res;
	}

	@Override
	public List<RepositoryInfo> getAcquisitionRepositories() {
		List<RepositoryInfo> res = new ArrayList<RepositoryInfo>();
		try {
			for (RepositoryInfo ri : repositoryService.getRepositories()) {
				// A repository qualifies if it has a non-empty contribution URL or a non-empty
				// incoming file path.
				if (notnull(ri.getContributionURL())
						|| notnull(ri.getIncomingFilePath())) {
					res.add(ri);
				}
			}
		} catch (FileException e) {
			// A FileException ends the scan; repositories collected before it are still returned,
			// possibly none.
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public String getDefaultContributionURL() {
		return repositoryService.getDefaultContributionURL();
	}

	@Override
	public String getDefaultIncomingFilePath() {
		return repositoryService.getDefaultInCommingFilePath();
	}

	/**
	 * True only for a non-null, non-empty string.
	 */
	public static boolean notnull(String s) {
		boolean res = false;
		if (s != null && !s.equals("")) {
			res = true;
		}
		return res;
	}

}
