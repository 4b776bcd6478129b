/*
 * A serializable bean that describes one configured search source. It holds an id, type, connect
 * URL, label, user name, password and three on/off flags. Every field has a plain getter and
 * setter. A new instance has id -1, empty strings and all flags true. toString reports only the
 * id, label and type.
 */
package org.miridor.is.api.data;

import java.io.Serializable;

public class SearchInfo implements Serializable {

	private static final long serialVersionUID = 7290031909761628509L;

	public SearchInfo() {
	}

	/**
	 * The id stays -1 until setSearchId is called. The string fields start empty rather than null,
	 * so they read as null only if a setter is passed null.
	 */
	private int searchId = -1;
	private String searchType = "";
	private String searchConnectURL = "";
	private String searchLabel = "";
	private String searchUser = "";
	private String searchPass = "";
	/**
	 * searchActive, sharingActive and shareUserName all default to true.
	 */
	private boolean searchActive = true;
	private boolean sharingActive = true;
	private boolean shareUserName = true;

	public int getSearchId() {
		return searchId;
	}

	public void setSearchId(int searchId) {
		this.searchId = searchId;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getSearchConnectURL() {
		return searchConnectURL;
	}

	public void setSearchConnectURL(String searchConnectURL) {
		this.searchConnectURL = searchConnectURL;
	}

	public String getSearchLabel() {
		return searchLabel;
	}

	public void setSearchLabel(String searchLabel) {
		this.searchLabel = searchLabel;
	}

	public String getSearchUser() {
		return searchUser;
	}

	public void setSearchUser(String searchUser) {
		this.searchUser = searchUser;
	}

	public String getSearchPass() {
		return searchPass;
	}

	public void setSearchPass(String searchPass) {
		this.searchPass = searchPass;
	}

	public boolean isSearchActive() {
		return searchActive;
	}

	public void setSearchActive(boolean searchActive) {
		this.searchActive = searchActive;
	}

	public boolean isSharingActive() {
		return sharingActive;
	}

	public void setSharingActive(boolean sharingActive) {
		this.sharingActive = sharingActive;
	}

	public boolean isShareUserName() {
		return shareUserName;
	}

	public void setShareUserName(boolean shareUserName) {
		this.shareUserName = shareUserName;
	}

	@Override
	public String toString() {
		// The text starts with a newline. The user name and password are left out.
		String info = "";
		info += "\nSearchID: " + getSearchId() + "\n";
		info += "SearchName: " + getSearchLabel() + "\n";
		info += "SearchType: " + getSearchType() + "\n";

		return info;
	}
}
