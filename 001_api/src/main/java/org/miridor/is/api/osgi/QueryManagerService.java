package org.miridor.is.api.osgi;

import java.util.List;

import org.miridor.is.api.data.Click;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.EntityFreq;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.InformationNeed;
import org.miridor.is.api.data.InformationNeedSet;
import org.miridor.is.api.data.QueryMetadata;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.data.TermFreq;

/**
 * Records search queries and result clicks per client and answers statistics over them. The count
 * parameters of the getters limit how many entries are returned.
 */
public interface QueryManagerService {

	/**
	 * Records one executed query together with its outcome: the number of results, the number of
	 * clicks and the duration, for a keyword within a qualifier.
	 */
	public void addQuery(ClientInfo client, int resultCount, int clickCount, int duration, String qualifier,
			String keyword);

	public void addClick(ClientInfo client, Click clickInfo);

	public List<TermFreq> getTags(String value);

	/**
	 * The getUnsatisfiedQueries methods return up to count queries judged unsuccessful by
	 * different signals: few hits, many different clicks, or much browsing. since (milliseconds since
	 * 1970) leaves out the entries last seen before it, here and in the popular queries, results and
	 * sources; 0 leaves out none.
	 */
	public List<QueryMetadata> getUnsatisfiedQueriesWithFewHits(int count, long since);

	public List<QueryMetadata> getUnsatisfiedQueriesWithManyDifferentClicks(int count);

	public List<QueryMetadata> getUnsatisfiedQueriesWithMuchBrowsing(int count);

	public List<InformationNeedSet> getUnsatisfiedQueriesAggregations(int count);

	public InformationNeed getInformationNeed(String value);

	/**
	 * The expand flag is passed through to the implementation, which decides how it widens the set
	 * of related queries.
	 */
	public List<QueryMetadata> getRelatedQueries(String value, int count, boolean expand);

	public List<TermFreq> getPopularQueries(int count, long since);

	public List<EntityFreq<Indexable>> getPopularResults(int count, long since);

	public List<EntityFreq<RepositoryInfo>> getPopularSources(int count, long since);
}
