package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Structure of klicks on the backend database
 */
public class ClickMetadata implements Serializable {
	/**
	 * Plain holder for the aggregated clicks of one subject URI under one query; no field is
	 * validated.
	 */
	private static final long serialVersionUID = -1888502698515924503L;
	private String cID;
	private String clickQueryId;
	private String clickSubjectURI;
	private long clicks;
	private long position;
	private Date firstDate;
	private Date lastDate;
	/**
	 * Stored as a raw long; no unit or relation to firstDate and lastDate is enforced here.
	 */
	private long recency;
	private long repoId;

	/**
	 * Return the id of the query which was clicked
	 * 
	 * @return the id
	 */
	public String getClickQueryId() {
		return this.clickQueryId;
	}

	/**
	 * sets the id of the query which was clicked
	 * 
	 * @param queryId
	 */
	public void setClickQueryId(String queryId) {
		this.clickQueryId = queryId;
	}

	/**
	 * returns the clickSubjectUri
	 * 
	 * @return the clicked url
	 */
	public String getClickSubjectURI() {
		return this.clickSubjectURI;
	}

	/**
	 * sets the clickSubjectUri
	 * 
	 * @param uri
	 */
	public void setClickSubjectURI(String uri) {
		this.clickSubjectURI = uri;
	}

	/**
	 * returns the number of clicks
	 */
	public long getClicks() {
		return this.clicks;
	}

	/**
	 * sets the number of clicks
	 * 
	 * @param clicks
	 */
	public void setClicks(long clicks) {
		this.clicks = clicks;
	}

	/**
	 * Result position stored as given; no range is checked.
	 */
	public long getPosition() {
		return this.position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	/**
	 * returns the timestamp of the first click
	 * 
	 * @return timestamp
	 */
	public Date getFirstDate() {
		return this.firstDate;
	}

	/**
	 * sets the timestamp of the first click
	 * 
	 * @param date
	 *            for the first click
	 */
	public void setFirstDate(Date date) {
		this.firstDate = date;
	}

	/**
	 * returns the timestamp of the last click
	 * 
	 * @return timestamp
	 */
	public Date getLastDate() {
		return this.lastDate;
	}

	/**
	 * sets the timestamp of the last click
	 * 
	 * @param date
	 *            of the last click
	 */
	public void setLastDate(Date date) {
		this.lastDate = date;
	}

	public long getRecency() {
		return this.recency;
	}

	public void setRecency(long time) {
		this.recency = time;
	}

	public long getRepoId() {
		return repoId;
	}

	public void setRepoId(long repoId) {
		this.repoId = repoId;
	}

	/**
	 * returns the current click id
	 * 
	 * @return c-id
	 */
	public String getCID() {
		return this.cID;
	}

	/**
	 * sets the current click id
	 * 
	 * @param cid
	 */
	public void setCID(String cid) {
		this.cID = cid;
	}

}
