/*
 * Declares the remote contract for recording search activity and reading statistics drawn from it.
 * addQuery and addClick take a key and a ClientInfo and store events. The getters return frequency
 * lists, tags, related queries, information needs and several lists of unsatisfied queries. Every
 * method can throw AuthorizationException, and check lets a caller test an auth key before making
 * other calls.
 */
package org.miridor.is.api;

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
import org.miridor.is.api.exception.AuthorizationException;

public interface ExternalQueryManagerService {
  
  void addQuery(String key, ClientInfo cinfo, int results, 
      int offset, int resCount, String terms, String info) throws AuthorizationException;
  
  void addClick(String key, ClientInfo cinfo, Click click) throws AuthorizationException;

  /**
   * The three popularity methods take a filter text and a count n but no key, unlike most methods
   * here.
   */
  List<TermFreq> getPopularQueries(String filterText, int n) throws AuthorizationException;
  
  List<EntityFreq<RepositoryInfo>> getPopularSources(String filterText, int n) throws AuthorizationException;
  
  List<EntityFreq<Indexable>> getPopularResults(String filterText, int n) throws AuthorizationException;

  List<TermFreq> getTags(String key, String tagFilterText)throws AuthorizationException;

  List<QueryMetadata> getRelatedQueries(String key, String query, int numRelated, boolean includeTags)throws AuthorizationException;

  InformationNeed getInformationNeed(String key, String query)throws AuthorizationException;

  List<InformationNeedSet> getUnsatisfiedQueriesAggregations(String key, int minQuerySlots)throws AuthorizationException;

  List<QueryMetadata> getUnsatisfiedQueriesWithFewHits(String key, int minQuerySlots)throws AuthorizationException;

  List<QueryMetadata> getUnsatisfiedQueriesWithManyDifferentClicks(String key, int minQuerySlots) throws AuthorizationException;

  List<QueryMetadata> getUnsatisfiedQueriesWithMuchBrowsing(String key, int minQuerySlots)throws AuthorizationException;

  boolean check(String authKey) throws AuthorizationException;
}
