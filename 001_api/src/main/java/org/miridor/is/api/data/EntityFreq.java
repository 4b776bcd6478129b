/*
 * Pairs a value with a count so that sorting puts the highest counts first.
 */
package org.miridor.is.api.data;

import java.io.Serializable;

/** 
 * An entity and its frequency.
 */
public class EntityFreq<T> implements Comparable<EntityFreq<T>>, Serializable {
	
	private static final long serialVersionUID = 1879193616925186362L;
	private T entity;
	private int freq;
	
	public EntityFreq() {
	}

	public EntityFreq(T entity, int freq) {
		this.entity = entity;
		this.freq = freq;
	}

	public int getFreq() {
		return freq;
	}

	public void setFreq(int freq) {
		this.freq = freq;
	}

	public T getEntity() {
		return entity;
	}

	public void setEntity(T entity) {
		this.entity = entity;
	}

	/**
	 * Counts 5 and 3 give -1, so the 5 sorts first; on equal counts the entities' toString values
	 * decide alphabetically, and a null entity then throws.
	 */
	public int compareTo(EntityFreq<T> o) {
		if (freq < o.getFreq()) {
			return 1;
		} else if (freq > o.getFreq()) {
			return -1;
		} else {
			return entity.toString().compareTo(o.getEntity().toString());
		}
	}

	/**
	 * Equality compares the entities only and ignores the counts; any other type falls back to
	 * identity.
	 */
	public boolean equals(Object o) {
		if (o instanceof EntityFreq) {
			return entity.equals( ((EntityFreq<T>) o).getEntity() );
		} else {
			return super.equals(o);
		}
	}

}
