/*
 * Holds one client's session state: identifying fields, timestamps, and per-query lists of clicked
 * URLs and requested result pages. Both tracking methods record the current request and refresh
 * lastActivity, so every call changes state. They answer from what was stored before the call.
 * getUserId picks the most specific identity available.
 */
package org.miridor.is.backend.session;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserSession {

		 private String token;
		 private String userName;
		 private String remoteIP;
		 private String anonUserId;
		 private Date sessionStart;
		 private Date lastActivity;
		 /**
		  * Clicked URLs per query string; only the presence of the key is consulted, and the URLs
		  * just accumulate.
		  */
		 private Map<String,List<String>> clicks = new HashMap<String,List<String>>();
		 /**
		  * Page keys of the form count_start per query, with duplicates kept.
		  */
		 private Map<String,List<String>> queries = new HashMap<String,List<String>>();
		 
		 public boolean isExpired(){
			 //TODO implementation
			return false;
		 }

		// Returns the number of distinct count/start pages already requested for this query
		public int getQueryExecutionsInSession(int count, int start, String query) {
			int res = 0;
			// For instance count 10 and start 20 give the key 10_20.
			String qKey = count + "_" + start;
			if ( queries.containsKey(query) ){
				List<String> q = queries.get(query);
				// Deduplicated before counting: calls with pages 10_0, 10_10, 10_0 return 0, 1, 2,
				// and a fourth 10_0 still returns 2.
				Set<String> s = new HashSet<String>();
				s.addAll(q);
				res = s.size();
			} else {
				queries.put(query, new ArrayList<String>());
			} 
			queries.get(query).add(qKey);
			setLastActivity(new Date());
			return res;
		}

		public boolean isFirstClick(String url, String query) {
			boolean res = true;
			// Two clicks for the same query return true then false, whatever the URLs are.
			if ( clicks.containsKey(query) ){
				res = false;
			} else {
				clicks.put(query, new ArrayList<String>());
			} 
			clicks.get(query).add(url);
			setLastActivity(new Date());
			return res;
		}

		public String getUserId() {
			String res;
			// Prefers the public user name, then the anonymous id, then the remote IP, which may
			// itself be null.
			if ( userName != null && !userName.equals("") ){
				res = userName;
			} else if ( anonUserId != null && !anonUserId.equals("") ){
				res = anonUserId;
			}  else {
				res = remoteIP;
			}
			return res;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getRemoteIP() {
			return remoteIP;
		}

		public void setRemoteIP(String remoteIP) {
			this.remoteIP = remoteIP;
		}

		public Date getSessionStart() {
			return sessionStart;
		}

		public void setSessionStart(Date sessionStart) {
			this.sessionStart = sessionStart;
		}

		public Date getLastActivity() {
			return lastActivity;
		}

		public void setLastActivity(Date lastActivity) {
			this.lastActivity = lastActivity;
		}

		public String getAnonUserId() {
			return anonUserId;
		}

		public void setAnonUserId(String anonUserId) {
			this.anonUserId = anonUserId;
		}

}
