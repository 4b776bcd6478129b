/*
 * Returns the directory part of the current request URL. As a side effect, it sets the response
 * content type to the OpenSearch description type.
 */
package org.miridor.is.frontend.jsf.support;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OpenSearchBean {
	
	public String getAbsoluteUrlPath() {
		
		String absoluteUrl = ((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest()).getRequestURL().toString();
		
		((HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext().getResponse()).setHeader("content-type","application/opensearchdescription+xml");
		
		// Keeps everything up to and including the last slash, so a URL ending in /app/osd.jsf
		// yields the part ending in /app/.
		return absoluteUrl.substring(0,absoluteUrl.lastIndexOf("/")+1);
	}
}
