package org.miridor.is.api.data;

import java.io.Serializable;

/**
 * One click on a search result: the query it was found for, the result's url and position, and
 * the repository id (-1 when unknown).
 */
public class Click implements Serializable {
	/**
	 * Kept at 1 so click objects that were serialized before a compatible change can still be read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	private int position;
	private String url;
	private String query;
	/**
	 * A new click holds 0 here, not -1, because nothing sets a default. Whoever builds a click
	 * sets -1 when the repository is unknown.
	 */
	private int repositoryId;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public int getRepositoryId() {
		return repositoryId;
	}

	public void setRepositoryId(int repositoryId) {
		this.repositoryId = repositoryId;
	}
}
