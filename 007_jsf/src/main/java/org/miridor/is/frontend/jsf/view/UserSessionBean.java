package org.miridor.is.frontend.jsf.view;

import javax.faces.context.FacesContext;

/**
 * The user's session as the view controllers see it; a session-scoped managed bean handed to
 * them through {@link ViewBean#setUserSession(UserSessionBean)}.
 */
public class UserSessionBean {

	/**
	 * Tells whether the current request belongs to a live user session.
	 * @return true if the request has an HTTP session
	 */
	public boolean verify() {
		// getSession(false) creates no session, so a request without one gives false.
		return FacesContext.getCurrentInstance().getExternalContext().getSession(false) != null;
	}
}
