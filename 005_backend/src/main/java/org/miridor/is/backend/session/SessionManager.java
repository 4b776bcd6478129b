/*
 * Contract for per-client session lookups: first-click and result-page tracking, counting active
 * sessions, checking tokens, and finding a user's identity by token or client.
 */
package org.miridor.is.backend.session;

import org.miridor.is.api.data.ClientInfo;

public interface SessionManager {

		public boolean isFirstClick( ClientInfo ci ,String url,String query);

		public int getQueryExecutionsInSession(ClientInfo ci, int count, int start, String query);
		public int getNumberOfActiveSessions();
		public boolean isValidToken(String key);
		public String getUserName(String key);
		public String getUserId(ClientInfo ci);

}
