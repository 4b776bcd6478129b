/*
 * Holds the settings for marking matched text: start and stop markers, a minimum weight factor,
 * and an ordered list of string replacements. replace walks those replacements in order over one
 * string, and replaceList applies it to each string of a list. clone gives a copy whose
 * replacement list can change without touching the original.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Highlight implements Serializable, Cloneable {

	private static final long serialVersionUID = -5965962036741127467L;
	
	private String highlightStart = "<b>";
	private String highlightStop = "</b>";
	private float minWeightFactor = 0.5f;
	/**
	 * Flat list with each from value at an even index and its to value right after it; while it is
	 * empty, replace returns its input unchanged.
	 */
	private List<String> replaces = new ArrayList<String>();

	public void setDefaults() {
		setHighlightStart("<b>");
		setHighlightStop("</b>");

		// Clearing first drops any earlier pairs. The order matters: escaping every angle bracket
		// turns <b> into &lt;b&gt;, then the last two pairs bring back only the bold tags, so
		// other markup stays escaped. setDefaults does not reset minWeightFactor.
		replaces.clear();
		addReplace("<", "&lt;");
		addReplace(">", "&gt;");
		addReplace("&lt;b&gt;", "<b>");
		addReplace("&lt;/b&gt;", "</b>");
	}

	public void setHighlightStart(String highlightStart) {
		this.highlightStart = highlightStart;
	}

	public void setHighlightStop(String highlightStop) {
		this.highlightStop = highlightStop;
	}
	
	public void addReplace(String from, String to) {
		replaces.add(from);
		replaces.add(to);
	}

	public String getHighlightStart() {
		return highlightStart;
	}

	public String getHighlightStop() {
		return highlightStop;
	}

	public float getMinWeightFactor() {
		return minWeightFactor;
	}

	public void setMinWeightFactor(float minFactor) {
		minWeightFactor = minFactor;
	}

	public List<String> getReplaces() {
		return replaces;
	}

	/**
	 * Each pair is applied to the output of the one before, e.g. "<b>x" becomes "&lt;b&gt;x" and
	 * then "<b>x".
	 */
	public String replace(String in) {
		String out = new String(in);
		for (int j = 0; j < replaces.size(); j += 2) {
			out = out.replace(replaces.get(j), replaces
					.get(j + 1));
		}
		return out;
	}

	public List<String> replaceList(List<String> inList) {
		List<String> out = new ArrayList<String>();
		for (String r : inList) {
			out.add(replace(r));
		}
		return out;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		Highlight copy;
		try {
			// The shallow copy shares the replaces list with this object, so the list is rebuilt
			// below.
			copy = (Highlight)super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		copy.highlightStart = new String(highlightStart);
		copy.highlightStop = new String(highlightStop);
		copy.replaces = new ArrayList<String>();
		for (String s : replaces) {
			copy.replaces.add(new String(s));
		}
		return copy;
	}
	
}
