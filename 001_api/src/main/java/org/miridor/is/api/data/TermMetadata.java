package org.miridor.is.api.data;

import java.io.Serializable;

public class TermMetadata implements Serializable ,Comparable<TermMetadata> {

	private static final long serialVersionUID = 1879692514361186162L;

	private String term;
	private float oin;
	private float remoteNdf;
	private float localNdf;
	private int numUsers;

	public TermMetadata() {
	
	}

	
	/**
	 * @return the numUsers
	 */
	public int getNumUsers() {
		return numUsers;
	}

	/**
	 * @param numUsers the numUsers to set
	 */
	public void setNumUsers(int numUsers) {
		this.numUsers = numUsers;
	}


	/**
	 * @return the term
	 */
	public String getTerm() {
		return term;
	}

	/**
	 * @param term the term to set
	 */
	public void setTerm(String term) {
		this.term = term;
	}

	/**
	 * @return the remoteNdf
	 */
	public float getRemoteNdf() {
		return remoteNdf;
	}

	/**
	 * @param remoteNdf the remoteNdf to set
	 */
	public void setRemoteNdf(float remoteNdf) {
		this.remoteNdf = remoteNdf;
	}

	/**
	 * @return the localNdf
	 */
	public float getLocalNdf() {
		return localNdf;
	}

	/**
	 * @param localNdf the localNdf to set
	 */
	public void setLocalNdf(float localNdf) {
		this.localNdf = localNdf;
	}

	/**
	 * @return the oin
	 */
	public float getOin() {
		return oin;
	}

	/**
	 * @param oin the oin to set
	 */
	public void setOin(float oin) {
		this.oin = oin;
	}

	/**
	 * @return the oig
	 */
	public float getOig() {
		// Local minus remote; the value is negative when the term is more frequent remotely.
		return getLocalNdf() - getRemoteNdf();
	}
	

	/**
	 * @return the value
	 */
	public float getVal() {
		// Product of oig and oin, used as the natural ordering.
		return getOig()*getOin();
	}

	@Override
	public int compareTo(TermMetadata o) {
		// Ascending by value, so sorting puts the highest-valued terms last.
		return new Float(getVal()).compareTo(new Float(o.getVal()));
	}
	
	
	

}
