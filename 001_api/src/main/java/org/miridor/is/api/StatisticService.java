package org.miridor.is.api;

import java.util.List;

import org.miridor.is.api.data.InformationNeed;
import org.miridor.is.api.data.InformationNeedSet;
import org.miridor.is.api.data.QueryMetadata;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.data.Statistic;

/**
 * Interface for accessing queries and scores
 */

public interface StatisticService {

    // Statistics
    public Statistic getStatistic(long timestamp, int limit);

    /**
     * get all queries with less than a mininum of hits for unsatisfied queries
     * 
     * @param maxQueries
     *            maximum of returned entries (0 for infinity)
     * @return A list of queries with less hits than a mininum count
     * @see #getUnsatisfiedQueriesAggregations(int)
     */
    public List<QueryMetadata> getUnsatisfiedQueriesWithFewHits(int maxQueries);

    /**
     * get all queries with more than a minimum of different clicks for
     * unsatisfied queries
     * 
     * @param maxQueries
     *            maximum of returned entries (0 for infinity)
     * @return A list of queries with more than a minimum of different clicks
     * @see #getUnsatisfiedQueriesAggregations(int)
     */
    public List<QueryMetadata> getUnsatisfiedQueriesWithManyDifferentClicks(
            int maxQueries);

    /**
     * get all queries with less than a minimum of clicks for unsatisfied
     * queries, which have a deeper result-offset
     * 
     * @param maxQueries
     *            maximum of returned entries (0 for infinity)
     * @return A list of queries with less than a minimum of clicks
     * @see #getUnsatisfiedQueriesAggregations(int)
     */
    public List<QueryMetadata> getUnsatisfiedQueriesWithMuchBrowsing(
            int maxQueries);

    /**
     * get the Normalized Degree of Freedom of a term
     * 
     * @param term
     *            The term to get the NDF
     * @return NDF of the term
     */
    public float getNDF(String term);

    /**
     * get all queries for unsatisfied queries, which are clustered to groups
     * (or aggregatings in understandable lingo)
     * 
     * @param maxQueries
     *            maximum of returned entries (0 for infinity)
     * @return A list of aggregated queries
     */
    public List<InformationNeedSet> getUnsatisfiedQueriesAggregations(
            int maxQueries);

    /**
     * get the repositories for preselection by contribution
     * 
     * @return A list of repositories
     */
    public List<RepositoryInfo> getAcquisitionRepositories();

    /**
     * get the default contribution url
     * 
     * @return the value of the url, to an external contribution, in the
     *         information system.
     * @see #getAcquisitionRepositories()
     */
    public String getDefaultContributionURL();

    /**
     * @return the incomingfilepath, from where we can load files into the
     *         information system.
     */
    public String getDefaultIncomingFilePath();

    /**
     * generate an {@link InformationNeed} from a query-string
     * 
     * @param queryString
     *            the query-string
     * @return the under the queryString stored {@link InformationNeed}
     */
    public InformationNeed getInformationNeed(String queryString);

    /**
     * get a List of {@link QueryMetadata} related to a query-string
     * 
     * @param queryString
     *            the query-string
     * @param limit
     *            maximum of returned entries
     * @param isSatisfied
     *            whether satisfied queries are requested
     * @return a list of related queries
     */
    public List<QueryMetadata> getRelatedQueries(String queryString, int limit,
            boolean isSatisfied);

}
