package org.miridor.is.frontend.jsf.view;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.apache.shale.view.AbstractViewController;

public abstract class ViewBean extends AbstractViewController  {

    /** The UserSession backing bean. */
    protected UserSessionBean userSession;
    
    /**
     * Sets the userSession.
     * @param userSession the userSession to set
     */
    public void setUserSession(UserSessionBean userSession) {
        this.userSession = userSession;
    }
    
	/**
	 * Adds an error message to the Faces context. 
	 * @param errorMsg The error message to be added.
	 */
	protected void addErrorMessageToContext(String errorMsg) {
		FacesContext context = FacesContext.getCurrentInstance();
		context.addMessage(null, new FacesMessage(errorMsg));
	}
	
	/**
	 * Adds an error message to the Faces context. 
	 * @param errorMsg The error message to be added.
	 * @param redirect The page to redirect to. 
	 */
	protected void addErrorMessageToContext(String errorMsg, String redirect) {
		// Navigation runs before the message is added; both act on the same FacesContext, so the
		// message is still shown on the target page when navigation does not redirect.
		FacesContext context = FacesContext.getCurrentInstance();
		context.getApplication().getNavigationHandler().handleNavigation(
			context, "", redirect);
		context.addMessage(null, new FacesMessage(errorMsg));
	}	

    protected boolean verifySessionUser() {
        // Requires setUserSession to have been called first, usually by managed-bean injection, or
        // this throws NullPointerException.
        return userSession.verify();
    }
}
