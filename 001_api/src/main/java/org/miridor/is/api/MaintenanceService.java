/*
 * Deprecated interface for managing repositories and crawls, both addressed by int ids. It offers
 * add, update, delete and list operations for RepositoryInfo and CrawlInfo, a repository
 * connection test, and starting and stopping a crawl.
 */
package org.miridor.is.api;

import java.util.List;

import org.miridor.is.api.data.CrawlInfo;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.exception.CrawlNotFoundException;
import org.miridor.is.api.exception.CrawlStateException;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.api.exception.RepositoryNotFoundException;

/**
 * Maintenance Service Interface.
 */
@Deprecated
public interface MaintenanceService {
  
  public void addRepository(RepositoryInfo ri);

  public void updateRepository(RepositoryInfo ri);

  public void deleteRepository(int repositoryId);
  
  public List<RepositoryInfo> getRepositories() throws FileException;
  
  public boolean testRepositoryConnection(int repositoryId) throws FileException, RepositoryNotFoundException;
  

  public void addCrawl(CrawlInfo ci);

  public void updateCrawl(CrawlInfo ci);

  public void deleteCrawl(int crawlId);

  public CrawlInfo getCrawlInfo(int crawlId) throws CrawlNotFoundException, FileException;

  public List<CrawlInfo> getCrawls() throws FileException;

  public void startCrawl(int crawlId) throws CrawlNotFoundException, FileException;

  /**
   * Stopping declares the widest set of exceptions here, including CrawlStateException, which
   * CrawlInfo.setRunning throws when the running flag already has the requested value.
   */
  public void stopCrawl(int crawlId) throws CrawlNotFoundException, FileException, RepositoryNotFoundException, CrawlStateException, IndexException;
}
