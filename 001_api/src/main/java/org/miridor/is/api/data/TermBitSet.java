package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.BitSet;

/**
 * One value of an index field with the set of documents holding it (one bit per document
 * number).
 */
public class TermBitSet implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The field value. */
	public String term;
	/** The documents holding the value. */
	public BitSet bs;

	/**
	 * Pairs a field value with its documents.
	 */
	public TermBitSet(String term, BitSet bs) {
		this.term = term;
		// The bit set is kept as given, not copied. Later changes by the caller show here.
		this.bs = bs;
	}
}
