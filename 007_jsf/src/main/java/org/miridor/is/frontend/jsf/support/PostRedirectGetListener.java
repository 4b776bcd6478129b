package org.miridor.is.frontend.jsf.support;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Turns search form POSTs into a redirect to a GET URL carrying the form values, keeping faces
 * messages across the redirect in the session.
 */
public class PostRedirectGetListener implements PhaseListener {

	private static final long serialVersionUID = 7089512915177881072L;
	private static final String PRG_MESSAGES_ID = "PostRedirectGetMessages";

	public PostRedirectGetListener() {
	}
	
	@Override
	public PhaseId getPhaseId() {
		return PhaseId.RENDER_RESPONSE;
	}

	@Override
	public void beforePhase(PhaseEvent event) {
		FacesContext facesContext = event.getFacesContext();		
		HttpServletRequest request = (HttpServletRequest) facesContext.getExternalContext().getRequest();		

		
		// Only the two search pages are handled; every other view renders normally.
		if (request.getRequestURL().toString().endsWith("search.jsf") ||
	       request.getRequestURL().toString().endsWith("searchAdvanced.jsf")){
			if ("POST".equals(request.getMethod())) {
				// Messages are saved before the redirect because the request that shows them is a
				// new one.
				saveFacesMessages (facesContext);
				Map<String, String[]> paramMap = facesContext.getExternalContext().getRequestParameterValuesMap();
				List<String> params = new ArrayList<String>();
				
				for(String paramKey :  paramMap.keySet()){
					// Drops the form prefix of the client id; for example "form:query" becomes
					// "query".
					String paramname = paramKey.substring(paramKey.lastIndexOf(':') + 1);
					String[] values = paramMap.get(paramKey);

					for(int i = 0; i < values.length;i++){
						//filter out submitted params of other pages and submits
						if(! paramname.contains("_") && ! paramname.startsWith("javax.") && values[i].length()>0){
							// Values are unescaped and appended URL-encoded (UTF-8).
							String paramvalue = StringEscapeUtils.unescapeHtml(values[i]);
							try {
								params.add(paramname+"="+URLEncoder.encode(paramvalue, "UTF-8"));
							} catch (UnsupportedEncodingException e) {
							}
						}	
						
					}
				}
				
				String url = request.getRequestURL().toString();
				
				for(int i = 0;i < params.size(); i++){
					// The first parameter opens the query with "?", the rest join with "&"; for
					// example "search.jsf?query=x&page=2".
					url = url + (i == 0? "?" : "&")+ params.get(i);
				}
				
				try {
					facesContext.getExternalContext().redirect(url);
				} catch (IOException e) {
					e.printStackTrace();
				}			

			} else {
				// On the GET after the redirect, messages saved in the session are put back into
				// this request.
				restoreFacesMessages (facesContext);
			}
		}
	}

	@Override
	public void afterPhase(PhaseEvent event) {
		// Do nothing.
	}

	/**
	 * Replaces any previous saved map under the same session key, keeping client-id order via
	 * LinkedHashMap.
	 */
	private void saveFacesMessages (FacesContext facesContext) {
		// Prepare Map where to put and keep all messages.
		Map<String, List<FacesMessage>> allFacesMessages = new LinkedHashMap<String, List<FacesMessage>>();
		// Put them there.
		facesContext.getExternalContext().getSessionMap().put(PRG_MESSAGES_ID, allFacesMessages);

		// Iterate over client ids.
		Iterator<String> clientIds = facesContext.getClientIdsWithMessages();
		while (clientIds.hasNext()) {
			// Get client id.
			String clientId = clientIds.next();

			// Prepare List where to put and keep all messages of this client ID.
			List<FacesMessage> clientFacesMessages = new ArrayList<FacesMessage>();
			// Put them there.
			allFacesMessages.put(clientId, clientFacesMessages);

			// Collect all messages of this client ID.
			Iterator<FacesMessage> facesMessages = facesContext.getMessages(clientId);
			while (facesMessages.hasNext()) {
				// Get message.
				FacesMessage facesMessage = facesMessages.next();

				// Put it there.
				clientFacesMessages.add(facesMessage);
			}
		}
	}

	/**
	 * The cast is unchecked because the session map stores plain Objects; only saveFacesMessages
	 * puts this key.
	 */
	@SuppressWarnings("unchecked")
	private void restoreFacesMessages (FacesContext facesContext) {
		// Get all messages.
		Map<String, List<FacesMessage>> allFacesMessages = (Map<String, List<FacesMessage>>) facesContext.getExternalContext().getSessionMap().remove(PRG_MESSAGES_ID);
		// remove() makes the messages show once; null means nothing was saved, such as on a direct
		// GET.
		if (allFacesMessages != null) {
			// Iterate over client IDs.
			Iterator<String> clientIds = allFacesMessages.keySet().iterator();
			while (clientIds.hasNext()) {
				// Get client ID.
				String clientId = clientIds.next();

				// Get all messages of this client ID.
				List<FacesMessage> clientFacesMessages = allFacesMessages.get(clientId);

				// Add them to faces context.
				for (FacesMessage clientFacesMessage : clientFacesMessages) {
					facesContext.addMessage(clientId, clientFacesMessage);
				}
			}
		}
	}
}
