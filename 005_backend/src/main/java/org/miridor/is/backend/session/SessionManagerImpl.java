/*
 * Keeps user sessions in two static maps shared by all instances. Each session is keyed by the
 * first identifier the client supplies: token, then anonymous user id, then remote IP. Each
 * client-facing method resolves a UserSession through getUserSession, which creates and registers
 * a session for an unseen key, then delegates to it and logs the result. When the client has no
 * identifier, the methods return fixed defaults instead. Expired sessions move from the active map
 * to the suspended map only when the active count is requested.
 */
package org.miridor.is.backend.session;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.ClientInfo;

public class SessionManagerImpl implements SessionManager {
	
	private Logger logger =  LoggerFactory.getLogger(this.getClass());
	/**
	 * Active sessions keyed by token, anonymous id or remote IP; static, so every instance sees
	 * the same sessions.
	 */
	private static Map<String,UserSession> activeSessions = new HashMap<String,UserSession>();
	private static Map<String,UserSession> suspendedSessions = new HashMap<String,UserSession>();
	
	public int getNumberOfActiveSessions(){
		// Cleans first so the count excludes sessions reported as expired.
		cleanSessions();
		logger.debug("activeSeesion.size() is ='" + activeSessions.size() +"'");
		return activeSessions.size();
	}

	@Override
	public int getQueryExecutionsInSession(ClientInfo ci, int count, int start, String query) {
		// Stays 0 when the client carries no usable identifier.
		int res = 0;
		UserSession us = getUserSession(ci);
		if ( us != null ) {
			logger.debug("Got UserSession for Client trying to getQueryExecutionsInSession ...");
			res =us.getQueryExecutionsInSession(count, start, query);
			logDebugUserSessionResult("getQueryExecutionsInSession()", String.valueOf(res));
		} else {
			logDebugUserSessionNull("getQueryExecutionsInSession()");
		}
		return res;
	}

	public boolean isFirstClick(ClientInfo ci,String url, String query) {
		// True is returned when no session can be resolved, so a client without any identifier
		// always counts as a first click.
		boolean res = true; //default
		UserSession us = getUserSession(ci);
		if ( us != null ) {
			res = us.isFirstClick(url, query);
			logDebugUserSessionResult("isFirstClick()", String.valueOf(res));
		} else {
			logDebugUserSessionNull("isFirstClick()");
		}
		return res;
	}
	
	public String getUserId(ClientInfo ci) {
		String res = null;
		UserSession us = getUserSession(ci);
		if ( us != null ) {
			res = us.getUserId();
			logDebugUserSessionResult("getUserId()", res);
		} else {
			logDebugUserSessionNull("getUserId()");
		}
		return res;
	}
	
	public String getUserName(String token) {
		String res = null;
		// Looks up by token only and never creates a session, so an unknown token yields null; the
		// value returned is the session's resolved user id.
		UserSession us = activeSessions.get(token);
		if ( us != null ) {
			res = us.getUserId();
		} else {
			logDebugUserSessionNull("getUserId()");
		}
		return res;
	}
	
	public boolean isValidToken(String token) {
    	logger.debug("isValidToken?: " + token);
    	boolean ret = isValidSessionKey(token);
    	logger.debug("isValidToken()= " + ret);
    	return ret;
    }
	
	public boolean isValidSessionKey(String key){
		// Any key in the active map counts, whether it was registered as a token, anonymous id or
		// remote IP.
		return activeSessions.containsKey(key);
	}
	
	private UserSession createSession ( String key, ClientInfo ci ) {
		logger.debug("creating Sessions for Client ");
		UserSession us = new UserSession();
		us.setToken(key);
		us.setLastActivity(new Date());
		us.setSessionStart(new Date());
		us.setRemoteIP(ci.getRemoteIP());
		us.setAnonUserId(ci.getAnonUserId());
		us.setUserName(ci.getPublicUserName());
		// Registering here means the next lookup with the same key finds this session instead of
		// creating another.
		activeSessions.put(key,us);
		return us;
	}
	
	private void cleanSessions(){
		logger.debug("Cleaning up active Sessions ");
		for (UserSession u:activeSessions.values()){
			if (u.isExpired()){
				// The session is moved rather than dropped, keeping its click and query history
				// under the same token.
				activeSessions.remove(u.getToken());
				suspendedSessions.put(u.getToken(),u);
			}
		}
	}
	
	// Looks up the session by token, then anonymous user id, then remote IP
	private UserSession getUserSession(ClientInfo ci){
		UserSession us = null;
		// Empty strings are treated like null and fall through to the next identifier, so an empty
		// token with anonymous id a1 resolves the session stored under a1.
		if (ci.getToken() != null && !ci.getToken().equals("")) {
			logger.debug("trying to use token");
			if ( isValidToken(ci.getToken()) ) {
				us = activeSessions.get(ci.getToken());
			} else {
				// An unknown but non-empty token starts a new session under that token rather than
				// failing the lookup.
				us = createSession (ci.getToken(), ci);
			}
		} else if ( ci.getAnonUserId() != null && !ci.getAnonUserId().equals("") ){
			logger.debug("trying to use AnonUserId");
			if (isValidSessionKey(ci.getAnonUserId())){
				us = activeSessions.get(ci.getAnonUserId());
			} else {
				us = createSession (ci.getAnonUserId(), ci);
			}
		} else if ( ci.getRemoteIP() != null && !ci.getRemoteIP().equals("") ){
			logger.debug("trying to use RemoteIP");
			if (isValidSessionKey(ci.getRemoteIP())){
				us = activeSessions.get(ci.getRemoteIP());
			} else {
				us = createSession (ci.getRemoteIP(), ci);
			}
		}		
		// Null only when token, anonymous id and remote IP are all null or empty.
		return us;
	}
	
	private void logDebugUserSessionNull (String methodName) {
		logger.debug(methodName + " UserSession == null" );
	}
	
	private void logDebugUserSessionResult(String methodName, String res){
		logger.debug(methodName + " = "+res);
	}

}
