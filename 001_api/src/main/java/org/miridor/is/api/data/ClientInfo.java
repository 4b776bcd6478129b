/*
 * Serializable record of who sent a request: client name and version, host, referer, remote IP,
 * language codes, auth key and group. It also holds mutable fields for anonymous and public user
 * names, a token, localNDF and a publish flag. Constructors chain from five to seven to nine
 * arguments, filling in defaults on the way, and getList flattens part of the state into strings.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClientInfo implements Serializable {

  private static final long serialVersionUID = 2759389768826705149L;
  private String clientName;
  private String clientVersion;
  private String host;
  private String referer;
  private String remoteIP;
  private String locale;
  private String defaultLocale;
  private String authKey;
  private String group;
  private String anonUserId;
  private String publicUserName;
  
  /**
   * Starts at -1 until setLocalNDF is called, and getList reports it as "-1.0" in that case.
   */
  private float localNDF       = -1;
  private boolean publishUserName;
  private String token;
 
  private static final String DEFAULT_AUTHKEY = "anonymous";
  private static final String DEFAULT_GROUP = "none";
  private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
  private static final Locale DEFAULT_DEFAULT_LOCALE = Locale.ENGLISH;
  

  /**
   * Neither locale argument may be null, because setLocale and setDefaultLocale call getLanguage
   * on them; only the shorter constructors replace null with English.
   */
  public ClientInfo (String clientName, String clientVersion,
          String host, String referer, String remoteIP, Locale locale, Locale defaultLocale, String authKey, String group) {
    this.clientName = clientName;
    this.clientVersion = clientVersion;
    this.host = host;
    this.referer = referer;
    this.remoteIP = remoteIP;
    setLocale(locale);
    setDefaultLocale(defaultLocale);
    this.authKey = authKey;
    this.group = group;
  }
  
  public ClientInfo(String clientName, String clientVersion, String host,
          String referer, String remoteIP, Locale locale, Locale defaultLocale) {
    // Null locales become English, and the auth key and group fall back to "anonymous" and "none".
    this(clientName, clientVersion, host, referer, remoteIP,
            locale != null ? locale : DEFAULT_LOCALE,
            defaultLocale != null ? defaultLocale : DEFAULT_DEFAULT_LOCALE,
            DEFAULT_AUTHKEY, DEFAULT_GROUP);
  }

  public ClientInfo(String clientName, String clientVersion, String host,
          String referer, String remoteIP) {
    this(clientName, clientVersion, host, referer, remoteIP, DEFAULT_LOCALE,
            DEFAULT_DEFAULT_LOCALE);
  }

  /**
   * Returns only the language code taken from the Locale, for example "en" for Locale.ENGLISH, not
   * a full locale tag.
   */
  public String getLocale() {
    return locale;
  }

  public String getDefaultLocale() {
    return defaultLocale;
  }

  private void setLocale(Locale locale) {
    this.locale = locale.getLanguage();
  }

  private void setDefaultLocale(Locale defaultLocale) {
    this.defaultLocale = defaultLocale.getLanguage();
  }

  /**
   * Builds a fresh list on each call: the current time as Date.toString, then name, version, host,
   * referer and IP, with null fields kept as null elements, then localNDF and publishUserName as
   * strings. Locales, auth key, group, user names and token are left out.
   */
  public List<String> getList() {
    List<String> parts = new ArrayList<String>();
    parts.add(new Date().toString());
    parts.add(clientName);
    parts.add(clientVersion);
    parts.add(host);
    parts.add(referer);
    parts.add(remoteIP);
    parts.add("" + localNDF);
    parts.add("" + publishUserName);
    return parts;
  }

  public String getClientName() {
    return clientName;
  }

  public String getRemoteIP() {
    return remoteIP;
  }

  public String getClientVersion() {
    return clientVersion;
  }

  public String getHost() {
    return host;
  }

  public String getReferer() {
    return referer;
  }

  public float getLocalNDF() {
    return localNDF;
  }

  public void setLocalNDF(float localNDF) {
    this.localNDF = localNDF;
  }

  public boolean isPublishUserName() {
    return publishUserName;
  }

  public void setPublishUserName(boolean publishUserName) {
    this.publishUserName = publishUserName;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getAuthKey() {
    return authKey;
  }
  
  public void setAuthKey(String authKey) {
    this.authKey = authKey;
  }

  public String getGroup() {
    return group;
  }

  public String getAnonUserId() {
    return anonUserId;
  }

  public void setAnonUserId(String anonUserId) {
    this.anonUserId = anonUserId;
  }

  public String getPublicUserName() {
    return publicUserName;
  }

  public void setPublicUserName(String publicUserName) {
    this.publicUserName = publicUserName;
  }
  

}
