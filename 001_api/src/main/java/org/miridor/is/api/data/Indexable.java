/*
 * Serializable interface of getter and setter pairs describing one item to index: id, uri, label,
 * content, mime type, created and changed dates, source, an int repository id, page count, size,
 * genre, scope and language.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.Date;

public interface Indexable extends Serializable {
  
  public String getId();
  public void setId(String newId);
  
  public String getUri();
  public void setUri(String newUri);
  
  public String getLabel();
  public void setLabel(String newLabel);
  
  public String getContent();
  public void setContent(String newContent);
  
  public String getMimetype();
  /**
   * Deprecated raw accessor beside getMimetype; setMimetype also has an overload that takes a
   * second app string.
   */
  @Deprecated
  public String getRawMimetype();
  public void setMimetype(String newMimetype);
  public void setMimetype(String newMimetype, String app);

  public Date getCreated();
  public void setCreated(Date newCreated);

  public Date getChanged();
  public void setChanged(Date newChanged);

  public String getSource();
  public void setSource(String newSource);
  
  public int getRepository();
  public void setRepository(int newRepository);
  
  public int getPages();
  public void setPages(int newPages);
  
  public long getSize();
  public void setSize(long newSize);

  public String getGenre();
  public void setGenre(String newGenre);
    
  public String getScope();
  public void setScope(String newScope);
  
  public String getLanguage();
  public void setLanguage(String language);
}
