/*
 * Supplies a token; getToken returns the same fixed string on every call.
 */
package org.miridor.is.api.data;

public class UserInfo {

	public String getToken() {
		return "dummy token";
	}

}
