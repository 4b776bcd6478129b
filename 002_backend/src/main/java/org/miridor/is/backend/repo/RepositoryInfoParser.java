/*
 * Reads and writes the repository configuration XML. To read, parse feeds the file to a
 * SimpleSAXParser with a new RepositoryInfoParser as its listener. startTag starts a
 * RepositoryInfo at each repositoryInfo tag and fills it from the child tags, endTag adds it to
 * the list, and parse returns that list. write builds the same structure with JDOM and overwrites
 * the file named by getFilename. DefaultParser is a second listener over the same file that picks
 * out only the default contribution URL and incoming file path.
 */
package org.miridor.is.backend.repo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.semanticdesktop.aperture.util.SimpleSAXAdapter;
import org.semanticdesktop.aperture.util.SimpleSAXParser;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.backend.util.Path;
import org.xml.sax.SAXException;

public class RepositoryInfoParser extends SimpleSAXAdapter {

  /**
   * Instances are made by parse, one per run, so the list and flags start fresh each time.
   */
  protected RepositoryInfoParser() {
    super();
  }
  
  /**
   * These tag names are shared by the reading and writing code, so the format stays the same in
   * both directions.
   */
  private static String  REPOSITORY_INFO_TAG="repositoryInfo";
  private static String  REPO_ID_TAG="repoId";
  private static String  REPO_NAME_TAG="repoName";
  private static String  SRC_TYPE_TAG="srcType";
  private static String  SRC_VERSION_TAG="srcVersion";
  private static String  CONNECT_URL_TAG="connectURL";
  private static String  CONNECT_TYPE_TAG="connectType";
  private static String  USER_TAG="user";
  private static String  PASS_TAG="pass";
  private static String  GROUP_TAG="group";
  private static String  LINK_PATH_TAG="linkPath";
  private static String  PARAM_TAG="param";
  private static String  MIME_TYPE_TAG="mimeType";
  private static String  MIME_TYPE_EX_TAG="exclude";
  private static String  MIME_TYPE_IN_TAG="include";
  private static String  MAX_BYTE_SIZE_TAG="maxSizeBytes";
  private static String  DEFAULT_CONTRIBUTION_URL_TAG="defaultContributionURL";
  private static String  DEFAULT_INCOMING_FILE_PATH_TAG="defaultIncomingFilePath";
  private static String  PUSH_INDEX_AUTH_KEY="pushIndexAuthKey";
  private static String  PUSH_INDEX_ENABLED="pushIndexEnabled";
  private static String  CACHE_FULLTEXT="cacheFulltext";
  
  
  /**
   * Created in startDocument and filled in the order the repositoryInfo end tags appear.
   */
  private List<RepositoryInfo> repoInfos;
  /**
   * The entry being filled. It is replaced at each opening repositoryInfo tag and added to
   * repoInfos only at its end tag.
   */
  private RepositoryInfo actRepInf;
  /**
   * True only between the mimeType start and end tags, so include and exclude tags are read only
   * inside that block.
   */
  private boolean insideMimeTypeTag=false;
  private boolean  insideRepositoryInfoTag=false;
  
  @Override
  public void startDocument() throws SAXException {
    repoInfos = new ArrayList<RepositoryInfo>();
  }

  @Override
  public void endDocument() throws SAXException {

  }

  @Override
  public void startTag(String tagName, Map atts, String text) throws SAXException {
    // The repositoryInfo tag then also reaches the check below but matches none of the field tags
    // there.
    if(REPOSITORY_INFO_TAG.equals(tagName)){
      insideRepositoryInfoTag=true;
      actRepInf=new RepositoryInfo();
    }
    // Tags outside a repositoryInfo block, such as the two defaults, are ignored by this listener.
    if(insideRepositoryInfoTag){
      if(REPO_ID_TAG.equals(tagName)&&text!=null){
        // A non-numeric id makes parseInt throw. Unlike maxSizeBytes, the id has no fallback
        // value.
        actRepInf.setRepoId(Integer.parseInt(text));
      }else if(REPO_NAME_TAG.equals(tagName)&&text!=null){
        actRepInf.setRepoName(text);
      }else if(SRC_TYPE_TAG.equals(tagName)&&text!=null){
        actRepInf.setSrcType(text);
      }else if(SRC_VERSION_TAG.equals(tagName)&&text!=null){
        actRepInf.setSrcVersion(text);
      }else if(CONNECT_URL_TAG.equals(tagName)&&text!=null){
        actRepInf.setConnectURL(text);
      }else if(CONNECT_TYPE_TAG.equals(tagName)&&text!=null){
        actRepInf.setConnectType(text);
      }else if(USER_TAG.equals(tagName)&&text!=null){
        actRepInf.setUser(text);
      }else if(PASS_TAG.equals(tagName)&&text!=null){
        actRepInf.setPass(text);
      }else if(GROUP_TAG.equals(tagName)&&text!=null){
        actRepInf.setGroup(text);
      }else if(LINK_PATH_TAG.equals(tagName)&&text!=null){
        actRepInf.setLinkPath(text);
      }else if(MAX_BYTE_SIZE_TAG.equals(tagName)&&text!=null){
          // A value that cannot be parsed falls back to 10240 instead of failing: "abc" gives
          // 10240, "2048" gives 2048.
          int maxByteSize = 10240;
          try {
            maxByteSize = Integer.parseInt(text);
          } catch (Exception e) {
            maxByteSize = 10240;
          }
          
        actRepInf.setMaxSizeBytes(maxByteSize);
      }else if(PARAM_TAG.equals(tagName)&&atts!=null){
        // A missing name or value attribute becomes an empty string, so a param with only name="a"
        // adds ("a", "").
        String name="";
        String value="";
        
        // The order of attributes does not matter, and attributes other than name and value are
        // ignored.
        for(Object o: atts.keySet()){
          String sKey = o.toString();
          if(sKey.equals("name")){
            name=atts.get(o).toString();
          }else if(sKey.equals("value")){
            value=atts.get(o).toString();
          }
        }
        actRepInf.addParam(name,value);
      }else if(MIME_TYPE_TAG.equals(tagName)){
        insideMimeTypeTag=true;
      }else if(insideMimeTypeTag&&atts!=null){
        if(MIME_TYPE_EX_TAG.equals(tagName)&&!atts.isEmpty()){
          Set<String> keys=atts.keySet();
          for(String key : keys){
            actRepInf.addMimeType2Remove((String)atts.get(key));
          }
        }else if(MIME_TYPE_IN_TAG.equals(tagName)&&!atts.isEmpty()){
          Set<String> keys=atts.keySet();
          for(String key : keys){
            actRepInf.addMimeType2Add((String)atts.get(key));
          }
        }
      }else if(PUSH_INDEX_AUTH_KEY.equals(tagName)&&text!=null){
        actRepInf.setPushIndexAuthKey(text);
      }else if(PUSH_INDEX_ENABLED.equals(tagName)&&text!=null){
    	// Boolean.valueOf gives true only for "true", in any letter case. Any other text gives
    	// false.
    	actRepInf.setPushIndexEnabled(Boolean.valueOf(text));
      }else if(CACHE_FULLTEXT.equals(tagName)&&text!=null){
    	actRepInf.setCacheFulltext(Boolean.valueOf(text));
      }
    }
  }

  @Override
  public void endTag(String tagName) throws SAXException {
    // An entry is listed only once its end tag arrives, in the order the end tags appear.
    if(REPOSITORY_INFO_TAG.equals(tagName)){
      repoInfos.add(actRepInf);
      insideRepositoryInfoTag=false;
    }else if(MIME_TYPE_TAG.equals(tagName)){
      insideMimeTypeTag=false;
    }
  }
  
  private List<RepositoryInfo> getRepositoryInfos(){
    return repoInfos;
  }
  
  /**
   * Any failure, from a missing file to a parse error, reaches the caller as a FileException
   * wrapping the cause.
   */
  public static List<RepositoryInfo> parse(String path2RepoConfigFile) throws FileException{
    
    RepositoryInfoParser listener;
    try {
      SimpleSAXParser parser = new SimpleSAXParser();
      listener=new RepositoryInfoParser();
      parser.setListener(listener);
      
      InputStream stream = new FileInputStream(new File(path2RepoConfigFile));
      parser.parse(stream);
    }catch (Exception e) {
    	throw new FileException(e);
	}
    // One entry for each closed repositoryInfo tag.
    return listener.getRepositoryInfos();
  }
  
  public static List<RepositoryInfo> parse() throws FileException{
	    return parse(getFilename());
  }
  
  private static String getFilename() throws FileException{

    // parse, write and DefaultParser all use this relative path, resolved through Path.getPath.
    return Path.getPath("userdata/conf/repo_config.xml");
  }
  
  /**
   * Rewrites the config file in full: the default URL and path first, then one repositoryInfo per
   * entry with every field the parser reads.
   */
  public static void write (List<RepositoryInfo> repos,String URL,String filePath) throws FileException{
    // parse reacts only to tags under the root, so the name repo_config is not checked when the
    // file is read.
    Element root = new Element("repo_config");
    addChild(root,DEFAULT_CONTRIBUTION_URL_TAG,URL);
    addChild(root,DEFAULT_INCOMING_FILE_PATH_TAG,filePath);
    
    // children
    for (RepositoryInfo info : repos) {
      Element repositoryInfo = new Element(REPOSITORY_INFO_TAG);
      // Numbers are written as text. When read back, maxSizeBytes falls back to 10240 but the id
      // does not.
      addChild(repositoryInfo, REPO_ID_TAG, String.valueOf(info.getRepoId()));
      addChild(repositoryInfo, REPO_NAME_TAG, info.getRepoName());
      addChild(repositoryInfo, SRC_TYPE_TAG, info.getSrcType());
      addChild(repositoryInfo, SRC_VERSION_TAG, info.getSrcVersion());
      addChild(repositoryInfo, CONNECT_URL_TAG, info.getConnectURL());
      addChild(repositoryInfo, CONNECT_TYPE_TAG, info.getConnectType());
      addChild(repositoryInfo, USER_TAG, info.getUser());
      addChild(repositoryInfo, PASS_TAG, info.getPass());
      addChild(repositoryInfo, GROUP_TAG, info.getGroup());
      addChild(repositoryInfo, LINK_PATH_TAG, info.getLinkPath());
      addChild(repositoryInfo, MAX_BYTE_SIZE_TAG, String.valueOf(info.getMaxSizeBytes()));
      // A name with several values gets one param element per value. If getParamValues returns
      // null, the single getParam value is written instead.
      for (String name : info.getParams().keySet()) {
        List<String> values = info.getParamValues(name);
        for (String value : values != null ? values : Collections.singletonList(info.getParam(name))) {
          repositoryInfo.addContent(new Element(PARAM_TAG).setAttribute("name", name).setAttribute("value", value));
        }
      }
      // A mimeType element is written even when both lists are empty. Includes come before
      // excludes, and parse accepts the "type" attribute because it reads every attribute value.
      Element mimeType = new Element(MIME_TYPE_TAG);
      for (String type : info.getMimeTypes2Add()) {
        mimeType.addContent(new Element(MIME_TYPE_IN_TAG).setAttribute("type", type));
      }
      for (String type : info.getMimeTypes2Remove()) {
        mimeType.addContent(new Element(MIME_TYPE_EX_TAG).setAttribute("type", type));
      }
      repositoryInfo.addContent(mimeType);

      // The optional flags and the key are written only when set, so a null value leaves the tag
      // out and a later parse never sets that field.
      if(info.isCacheFulltext()!=null){
          addChild(repositoryInfo,CACHE_FULLTEXT,String.valueOf(info.isCacheFulltext()));
      }
      if(info.getPushIndexAuthKey()!=null){
        addChild(repositoryInfo,PUSH_INDEX_AUTH_KEY,info.getPushIndexAuthKey());
      }
      
      if(info.isPushIndexEnabled()!=null){
          addChild(repositoryInfo,PUSH_INDEX_ENABLED,String.valueOf(info.isPushIndexEnabled()));
      }
      
      root.addContent(repositoryInfo);
    }

    XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
    FileOutputStream output;
    try {
		// Opening the stream empties the existing file before any XML is written.
		output = new FileOutputStream(getFilename());
    } catch (FileNotFoundException e) {
		throw new FileException(e);
    }   
    try {
		outputter.output(root, output);
		output.close();
    } catch (IOException e) {
		throw new FileException(e);
    }
  }
  
  /**
   * Adds an element holding plain text. JDOM escapes special characters such as '<' when it
   * outputs the document.
   */
  private static void addChild(Element parent, String tagName, String tagValue) {
    Element child = new Element(tagName);
    child.setText(tagValue);
    parent.addContent(child);
  }
  
  /**
   * A separate listener that gathers only the two default settings and skips the repositoryInfo
   * entries.
   */
  public static class DefaultParser extends SimpleSAXAdapter{
    /**
     * The keys are "url" and "path". A key is absent when its tag is missing or its text is null,
     * and if a tag repeats, the last one wins.
     */
    Map<String,String> defaults = new HashMap<String, String>(2);
    
    @Override
    public void startTag(String tagName, Map atts, String text)
        throws SAXException {

      if(DEFAULT_CONTRIBUTION_URL_TAG.equals(tagName)&&text!=null){
        defaults.put("url", text);
      }else if(DEFAULT_INCOMING_FILE_PATH_TAG.equals(tagName)&&text!=null){
        defaults.put("path", text);
      }
    }

    /**
     * Works like the outer parse: any error becomes a FileException, and the map is returned as
     * filled.
     */
    public static Map<String,String> parse(String path2RepoConfigFile) throws FileException{
      
      DefaultParser listener;
      try {
        SimpleSAXParser parser = new SimpleSAXParser();
        listener=new DefaultParser();
        parser.setListener(listener);
        
        InputStream stream = new FileInputStream(new File(path2RepoConfigFile));
        parser.parse(stream);
      }catch (Exception e) {
    	throw new FileException(e);
      }
      return listener.defaults;
    }
    
    public static Map<String,String> parse() throws FileException{
      return parse(RepositoryInfoParser.getFilename());
    }
    
  }

  public static void main(String[] args) {
  }
  
  
}
