/*
 * Keeps the metadata of one described resource in memory as a map from property URI to a single
 * value, instead of an RDF model. Each add and put call stores its argument under the property
 * key, replacing any value already there. Values stay in the form they were given: String, Date,
 * Calendar, boxed primitives or Node. getString and getBoolean read them back by converting them
 * through toString, and getAllKeys lists the properties that have been set.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.node.Node;
import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.rdf.UpdateException;
import org.semanticdesktop.aperture.rdf.ValueFactory;

@Deprecated
public class WavesRDFContainerImpl implements RDFContainer {
  
  /**
   * The resource this container describes; it is fixed in the constructor and returned by
   * getDescribedUri.
   */
  private URI describedUri;
  /**
   * Holds one value per property URI; boolean, int and long arguments are autoboxed into Boolean,
   * Integer and Long before they are stored.
   */
  private Map<URI, Object> content;
  
  public WavesRDFContainerImpl(URI uri) {
    describedUri = uri;
    content = new HashMap<URI, Object>();
  }

  @Override
  public void add(Statement statement) throws UpdateException {
  }

  @Override
  public void add(URI uri, String value) throws UpdateException {
    // Map.put semantics: a second add for the same property replaces the first value, so add and
    // put behave alike here.
    content.put(uri, value);

  }

  @Override
  public void add(URI uri, Date value) throws UpdateException {
    content.put(uri, value);

  }

  @Override
  public void add(URI uri, Calendar value) throws UpdateException {
    content.put(uri, value);

  }

  @Override
  public void add(URI uri, boolean value) throws UpdateException {
    content.put(uri, value);

  }

  @Override
  public void add(URI uri, int value) throws UpdateException {
    content.put(uri, value);

  }

  @Override
  public void add(URI uri, long value) throws UpdateException {
    content.put(uri, value);

  }

  @Override
  public void add(URI uri, Node value) throws UpdateException {
    content.put(uri, value);

  }

  @Override
  public void dispose() {
  }

  @Override
  public List<Object> getAll(URI uri) {
    return new ArrayList<Object>(content.values());
  }

  @Override
  public List<URI> getAllKeys() {
    // Returns a fresh list, so callers may change it without affecting the container's keys.
    return new ArrayList<URI>(content.keySet());
  }

  @Override
  public Boolean getBoolean(URI uri) throws NoSuchElementException {
    Object bool = content.get(uri);
    // Converts through the text form: a stored Boolean TRUE or a String "true" in any letter case
    // gives TRUE, and any other value gives FALSE.
    return Boolean.valueOf(bool.toString());
  }

  @Override
  public Calendar getCalendar(URI uri) throws NoSuchElementException {
    return null;
  }

  @Override
  public Date getDate(URI uri) throws NoSuchElementException {
    return null;
  }

  @Override
  public URI getDescribedUri() {
    return describedUri;
  }

  @Override
  public Integer getInteger(URI uri) {
    return null;
  }

  @Override
  public Long getLong(URI uri) {
    return null;
  }

  @Override
  public Model getModel() {
    return null;
  }

  @Override
  public Node getNode(URI uri) {
    return null;
  }

  @Override
  public String getString(URI uri) {
    // Any stored type is returned as its toString text, e.g. "42" for an Integer 42, and a Date in
    // Date.toString form.
    return content.get(uri).toString();
  }

  @Override
  public URI getURI(URI uri) {
    return null;
  }

  @Override
  public ValueFactory getValueFactory() {
    return null;
  }

  @Override
  public void put(URI uri, String value) throws UpdateException {
    content.put(uri, value);
    
  }

  @Override
  public void put(URI uri, Date value) throws UpdateException {
    content.put(uri, value);
    
  }

  @Override
  public void put(URI uri, Calendar value) throws UpdateException {
    content.put(uri, value);
    
  }

  @Override
  public void put(URI uri, boolean value) throws UpdateException {
    content.put(uri, value);
    
  }

  @Override
  public void put(URI uri, int value) throws UpdateException {
    content.put(uri, value);
    
  }

  @Override
  public void put(URI uri, long value) throws UpdateException {
    content.put(uri, value);
    
  }

  @Override
  public void put(URI uri, Node value) throws UpdateException {
    content.put(uri, value);
    
  }

  @Override
  public void remove(URI uri) throws UpdateException {
    // Removing a property that was never set leaves the map unchanged.
    content.remove(uri);
  }

  @Override
  public void remove(Statement statement) throws UpdateException {
  }

}
