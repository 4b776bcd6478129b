/*
 * Search-side contract: echo, prefix auto-completion, lists of sort and attribute keys, attribute
 * values for one key or for all keys as a map, and keyword query execution returning a
 * ResultList2.
 */
package org.miridor.is.api;

import java.util.List;
import java.util.Map;

import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.Query;
import org.miridor.is.api.data.ResultList2;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.exception.AttributeNotFoundException;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.api.exception.SearchException;

public interface QueryService {
  public String echo(String msg);
  
  public List<TermFreq> getAutoComplete(String prefix, int n) throws SearchException,
      IndexException;

  public List<String> getSortKeys();
  
  public List<String> getAttributeKeys();
  
  public List<TermFreq> getAttributeValues(ClientInfo clientInfo, String attributeKey) throws AttributeNotFoundException, FileException, IndexException;

  public Map<String, List<TermFreq>> getAttributeValuesAsMap() throws FileException, IndexException;

  /**
   * Declares SecurityException, which is unchecked in Java, alongside the checked search and index
   * exceptions.
   */
  ResultList2 executeKeywordQuery(ClientInfo clientInfo, Query query) throws SecurityException, SearchException, IndexException;  
}
