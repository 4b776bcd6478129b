/*
 * Extends QueryService, so a broker can stand wherever a query service is expected. It also keeps
 * a list of SearchInfo entries, exposes a local QueryService, and looks up a QueryService or
 * remote StatisticService for a given SearchInfo.
 */
package org.miridor.is.api;

import java.util.List;

import org.miridor.is.api.data.SearchInfo;

public interface QueryBroker extends QueryService {
  
  public abstract void addSearchInfo(SearchInfo info) throws Exception;
  
  public abstract List<SearchInfo> getSearchInfo();
  
  public abstract List<SearchInfo> getActiveSearchInfo();
  
  public abstract void removeSearchInfo(SearchInfo info) throws Exception;
  
  public abstract void updateSearchInfo(SearchInfo info) throws Exception;

  /**
   * Accesses and returns the underlying QueryService that shall be used as
   * local service.
   * 
   * @return
   */
  public abstract QueryService getLocalQueryService();

  public abstract QueryService getQueryService(SearchInfo info);
  
  public abstract StatisticService getRemoteStatisticService(SearchInfo info);
  
  List<SearchInfo> getSharingEngines();
}
