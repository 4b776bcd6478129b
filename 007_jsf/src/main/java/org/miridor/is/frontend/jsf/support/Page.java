/*
 * Immutable entry holding a display name, a start value and a link flag, all set by the
 * constructor and read through getters.
 */
package org.miridor.is.frontend.jsf.support;

public class Page {
	
	private String name;
	private int start;
	private boolean link; 
	
	public boolean isLink() {
		return link;
	}

	public String getName() {
		return name;
	}

	public int getStart() {
		return start;
	}

	public Page(String name, int start, boolean link){
		this.name = name;
		this.start = start;
		this.link = link;
		
	}
}
