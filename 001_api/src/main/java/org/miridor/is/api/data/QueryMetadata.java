/*
 * Extends InformationNeed with a query id and two lists of user names. Each list starts empty and
 * grows through its add method, or is replaced whole by its setter.
 */
package org.miridor.is.api.data;

import java.util.ArrayList;
import java.util.List;

public class QueryMetadata extends InformationNeed {

	
	private static final long serialVersionUID = -8262905087331522667L;

	private String queryId;
	private List<String> localNDFUsers = new ArrayList<String>(); 
	private List<String> queryUsers = new ArrayList<String>(); 
	
	public String getQueryId() {
		return queryId;
	}
	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}
	public List<String> getLocalNDFUsers() {
		return localNDFUsers;
	}
	public void addLocalNDFUser(String localNDFUser) {
		this.localNDFUsers.add(localNDFUser);
	}
	public List<String> getQueryUsers() {
		return queryUsers;
	}
	public void addQueryUser(String queryUser) {
		this.queryUsers.add(queryUser);
	}
	/**
	 * Keeps the given list itself, so later addLocalNDFUser calls append to the caller's list.
	 * After a null is set, those calls throw NullPointerException.
	 */
	public void setLocalNDFUsers(List<String> localNDFUsers) {
		this.localNDFUsers = localNDFUsers;
	}
	public void setQueryUsers(List<String> queryUsers) {
		this.queryUsers = queryUsers;
	}

}
