/*
 * Mutable, serializable state of one crawl: its id and name, the repositories it covers, a running
 * flag with start and stop times, a document counter, log messages and free-form string params.
 * setRunning and incNumDocs tie the counter to the running state. The repository setters resolve
 * numeric ids through a RepositoryService, which must first be injected with setRepositoryService.
 * Instances order by descending crawl id.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.miridor.is.api.exception.CrawlStateException;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.exception.RepositoryNotFoundException;
import org.miridor.is.api.osgi.RepositoryService;

public class CrawlInfo implements Serializable, Comparable<CrawlInfo>{
  private static final long serialVersionUID = 9129699554219057018L;
  private int crawlId;
  private String crawlName;
  private boolean running;
  private boolean stopRequested = false;
  private boolean success;
  private Date startTime;
  private Date stopTime;
  private long updateFrequency;
  private List<String> lastLogMessages;
  
  private String repositoryIds;
  private List<RepositoryInfo> repositories;
  
  private int numDocs;

  private Map<String, String> params = new HashMap<String, String>();
  
  /**
   * Transient, so it is absent after deserialization and setRepositoryService has to be called
   * again before ids can be resolved.
   */
  private transient RepositoryService rs;
  
  public CrawlInfo() {
    lastLogMessages = new ArrayList<String>();
    numDocs = 0;
    running = false;
    repositories = new ArrayList<RepositoryInfo>();
  }
  
  public void setRepositoryService (RepositoryService rs){
    this.rs = rs;
  }

  public Map<String, String> getParams() {
    return params;
  }

  public void setParams(Map<String, String> params) {
    this.params = params;
  }
  
  public String getParam(String name) {
    return params.get(name);
  }

  public void setParam(String name, String value) {
    params.put(name, value);
  }

  public int getCrawlId() {
    return crawlId;
  }

  public String getCrawlName() {
    return crawlName;
  }

  /**
   * Never returns null: a null field is replaced by a new empty list, which is kept.
   */
  public List<RepositoryInfo> getRepositories() {
    if (repositories == null)
      repositories = new ArrayList<RepositoryInfo>();
    return repositories;
  }

  public boolean isRunning() {
    return running;
  }

  /**
   * Rejects a call that does not change the flag, so start and stop must alternate. Starting
   * resets numDocs to 0 and stamps startTime, stopping stamps stopTime, and stopRequested is left
   * as it was.
   */
  public void setRunning(boolean running) throws CrawlStateException {
    if (this.running == running)
      if (running)
        throw new CrawlStateException("crawl already running");
      else
        throw new CrawlStateException("crawl isn't running");
    if (running) {
      numDocs = 0;
      startTime = new Date();
    } else
      stopTime = new Date();
    this.running = running;
  }
  
  public int getNumDocs() {
    return numDocs;
  }
  
  /**
   * Counting is allowed only between a start and a stop; otherwise CrawlStateException is thrown.
   */
  public void incNumDocs() throws CrawlStateException {
    if (!running)
      throw new CrawlStateException("no crawl running when trying to increment number of documents");
    numDocs++;
  }

  public long getUpdateFrequency() {
    return updateFrequency;
  }

  public List<String> getLastLogMessages() {
    return lastLogMessages;  
  }

  public void setCrawlName(String crawlName) {
    this.crawlName = crawlName;
  }
  
  /**
   * Clears the list first, then parses each entry. Non-numeric entries are reported on stdout and
   * skipped, and without a RepositoryService the list stays empty. The repositoryIds string is not
   * updated here.
   */
  public void setRepositoryIds(List<String>ids) throws RepositoryNotFoundException, FileException{
    this.repositories = new ArrayList<RepositoryInfo>();
    int id = -1;
    for (String o: ids){
      id = -1;
      try{
        id = Integer.parseInt(o);
      }catch (Exception e){
        System.out.println("'" + o  + "' is not a Integer !");
      }
      if (rs != null){
        if (id != -1)
            repositories.add(rs.getRepositoryInfo(id));
      }
      else
        System.out.println("No RepositoryService setted!");
    }
  }

  @Deprecated
  public void setRepositoryIds(String repositoryIds) throws FileException, RepositoryNotFoundException {
    this.repositoryIds = repositoryIds;
    this.repositories = new ArrayList<RepositoryInfo>();
    // Splitting on non-digits turns "3,7" into "3" and "7". A leading separator yields an empty
    // token, and its parse failure, like any lookup failure inside the try, is only printed.
    for(String sId : repositoryIds.split("\\D")){
      if (rs != null)
        try{
          repositories.add(rs.getRepositoryInfo(Integer.parseInt(sId)));
        }catch (Exception e){
          System.out.println("'" + sId + "' is not a Integer!");
        }
      else
        System.out.println("No RepositoryService setted!");
    }
  }

  public String getRepositoryIds() {
    return repositoryIds;
  }
  
  public void updateLastLogMessages(String lastLogMessage) {
    lastLogMessages.add(lastLogMessage);
  }

  public void setUpdateFrequency(long updateFrequency) {
    this.updateFrequency = updateFrequency;
  }

  public void setCrawlId(int crawlId) {
    this.crawlId = crawlId;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }
  
  public Date getStartTime() {
    return startTime;
  }
  
  public Date getStopTime() {
    return stopTime;
  }
  
  /**
   * Returns null before the first start. While running, or when there is no stop time, the span
   * runs to the current time; otherwise it runs from start to stop.
   */
  public RunTime getRunTime() {
    long time;
    
    if (startTime == null)
      return null;
    else if (stopTime == null || running)
      time = new Date().getTime() - startTime.getTime();
    else
      time = stopTime.getTime() - startTime.getTime();
    return new RunTime(time);
  }

  /**
   * this class represents the run time of a crawl in a readable way 
   *
   */
  public class RunTime implements Serializable{
    private static final long serialVersionUID = 8263723378435993494L;
    private long time;
    private static final int MINUTES_PER_HOUR = 60;
  
    public RunTime(long time) {
      this.time = time;
    }
  
    public int getHours() {
      return ((int)(time / 1000)) / (MINUTES_PER_HOUR * MINUTES_PER_HOUR);
    }
    
    public int getMinutes() {
      return ((int)(time / 1000)) / MINUTES_PER_HOUR - getHours() * MINUTES_PER_HOUR;
    }
    
    public int getSeconds() {
      return (int)(time / 1000) - getMinutes() * MINUTES_PER_HOUR - getHours() * MINUTES_PER_HOUR * MINUTES_PER_HOUR;
    }
  }
  
  public String toString(){
    return "CrawlID : " + getCrawlId() + "\n" + 
            "CrawlName: " + getCrawlName() + "\n" +
            "Repositories2Crawl: " + "\n" +
            getRepositories() + "\n" +
            "-----------------------------------------" + "\n";
    
  }
  
  /**
   * Matches by repository id rather than by object identity and removes every entry with that id;
   * if none match, it only prints a message.
   */
  public void removeRepositoryInfo(RepositoryInfo toRemove) throws RepositoryNotFoundException, FileException{
    int idToRemove = toRemove.getRepoId();
    List<RepositoryInfo> repos2remove = new ArrayList<RepositoryInfo>();
    for (RepositoryInfo currentRI: this.getRepositories()){
      if (currentRI.getRepoId() == idToRemove)
        repos2remove.add(currentRI);      
    }
    if (repos2remove.size() > 0)
      repositories.removeAll(repos2remove);
    else
      System.out.println("no matching instance to remove found");
  }
  
  public void addRepositoryInfo(RepositoryInfo ri) throws FileException{
    if (repositories != null)
      repositories.add(ri);
    else
      System.out.println("repositories is null :-( ");
  }
  
  /**
   * Removes and then adds, so the entry ends up at the end of the list, and a repository not yet
   * present is simply added.
   */
  public void updateRepositoryInfo (RepositoryInfo ri) throws RepositoryNotFoundException, FileException{
    removeRepositoryInfo(ri);
    addRepositoryInfo(ri);
  }
  
  public static void main(String[] args) throws Exception {
  }

  public boolean isStopRequested() {
    return stopRequested;
  }

  public void setStopRequested(boolean stopRequested) {
    this.stopRequested = stopRequested;
  }
  
  /**
   * Orders by descending crawl id: when this id is 5 and the other is 3 it returns -1, so crawl 5
   * sorts before crawl 3.
   */
  public int compareTo(CrawlInfo ci) {
    if (ci.getCrawlId() < this.getCrawlId())
      return -1;
    else if (ci.getCrawlId() == this.getCrawlId())
      return 0;
    else
      return 1;
  }
}
