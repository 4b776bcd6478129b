/*
 * A term with a count, a display name and nested subterms, forming a tree that the static helpers
 * walk recursively. sort orders each level. setRelativeSizes scales the counts at each level into
 * a relative size.
 */
package org.miridor.is.api.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents a query term with associated frequency
 *
 */
public class TermFreq extends EntityFreq<String>
	{

	private static final long serialVersionUID = 1879193616925186362L;

	private String name;
	/**
	 * Zero until setRelativeSizes runs on a list that contains this term.
	 */
	private double relativeSize;
	
	private List<TermFreq> subTerms = new ArrayList<TermFreq>();
	
	public TermFreq() {
	}
	
	/**
	 * The display name defaults to the term itself.
	 */
	public TermFreq(String term, int freq) {
		this(term, freq, term);
	}

	public TermFreq(String term, int freq, String name) {
		super(term, freq);
		this.name=name;
	}

	public void addSubTerm(TermFreq subTerm) {
		subTerms.add(subTerm);
	}

	public List<TermFreq> getSubTerms() {
		return subTerms;
	}

	@Deprecated
	public String getTerm() {
		return getEntity();
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name=name;
	}

	public static void sort(List<TermFreq> list) {
		// Uses the natural ordering inherited from EntityFreq, then recurses so every nested level
		// is ordered too.
		Collections.sort(list);
		for (TermFreq t : list)
			if (t.getSubTerms().size() > 0)
				sort(t.getSubTerms());
	}
	
	/**
	 * Applies min-max scaling within one sibling list: counts 2, 5 and 8 give a range of 6 and
	 * sizes 0, 0.5 and 1. Subterms are scaled only against their own siblings. An empty list
	 * changes nothing.
	 */
	public static void setRelativeSizes(List<TermFreq> list) {
		int maxFreq = -1, minFreq = -1;

		for (TermFreq t : list) {
			if (maxFreq == -1 || t.getFreq() > maxFreq)
				maxFreq = t.getFreq();

			if (minFreq == -1 || t.getFreq() < minFreq)
				minFreq = t.getFreq();
		}
		
		int range = maxFreq - minFreq;
		
		double offset = 0;
		// If all counts are equal the range is 0, so it becomes 1 with an offset of 0.5, and each
		// term gets size 0.5 instead of dividing by zero.
		if (range == 0) {
			offset = 0.5;
			range = 1;
		}
		
		for (TermFreq t : list) {
			t.relativeSize = ((double) t.getFreq() - minFreq) / range + offset;
			
			if (t.getSubTerms().size() > 0)
				setRelativeSizes(t.getSubTerms());
		}
	}
	
	public double getRelativeSize() {
		return relativeSize;
	}

	
}
