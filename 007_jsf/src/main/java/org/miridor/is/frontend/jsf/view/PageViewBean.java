/*
 * Serves a fixed HTML fragment about document-centric editing as the page content of a view bean.
 */
package org.miridor.is.frontend.jsf.view;

public class PageViewBean extends ViewBean {

	/**
	 * This holds markup, not plain text: the form tag is written with &lt; and &gt; entities so it
	 * shows as literal text, while the other tags render as elements when the view outputs the
	 * string unescaped.
	 */
	String pageContent = 
		"<h1>Document-Centric Editing</h1><p>There are two approaches to " +
		"content editing in a web browser.  The" +
		"first is a <em>data-oriented</em> approach, where the content is " +
		"split into" +
		"concrete parts.  The editing occurs in a <code>&lt;form&gt;</code>" +
		" with various" +
		"fields. This approach fits best when there are specific pieces of " +
		"information" +
		"needed for the resource.</p><p>The second is a <em>document-oriented" +
		"</em> approach, where the " +
		"essence ofthe resource is free-flowing. This does not mean that the" +
		" content is" +
		"unstructured, but it is less rigid than fields. Often there are elements that" +
		"provide metadata for the resource.</p><p>Most information in organizations is" +
		" free-flowing, as studies show." +
		"For these cases, a rich editor like Kupu makes sense.  Equally, these" +
		"cases point towards a <em>document-centric</em> approach, rather than" +
		"rigid <a title=\"HTML Specification\" href=" +
		"\"http://www.w3.org/Markup\">HTML</a>" +
		"forms.</p>";

	/**
	 * Returns the field itself, so any value that same-package code assigns to it appears here.
	 */
	public String getPageContent(){
		return pageContent;
	}
}
