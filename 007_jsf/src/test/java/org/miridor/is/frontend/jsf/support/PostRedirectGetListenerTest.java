package org.miridor.is.frontend.jsf.support;

import static org.junit.Assert.assertEquals;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.faces.lifecycle.Lifecycle;

import org.junit.Test;

/**
 * A search form's POST comes back as a GET whose parameters give the search what was typed, even with
 * spaces, plus signs, ampersands and non-ASCII letters.
 */
public class PostRedirectGetListenerTest {

	@Test
	public void postOfTheSearchFormIsRedirectedToAGetWithTheTypedValues() throws Exception {
		String typed = "c++ & Größe";
		// The "f:" prefixes, the empty sortType, f:_idcl and javax.faces.ViewState must all be
		// left out of the redirect address.
		WebTestSupport.Request post = new WebTestSupport.Request("search.jsf", "POST", "f", "f", "f:searchString", typed,
				"f:count", "5", "f:sortType", "", "f:_idcl", "x", "javax.faces.ViewState", "j_id1:j_id2");
		// The Lifecycle does nothing; it is here only to build the event.
		new PostRedirectGetListener().beforePhase(new PhaseEvent(post, PhaseId.RENDER_RESPONSE, new Lifecycle() {
			public void addPhaseListener(PhaseListener listener) { }
			public void execute(javax.faces.context.FacesContext context) { }
			public PhaseListener[] getPhaseListeners() { return null; }
			public void removePhaseListener(PhaseListener listener) { }
			public void render(javax.faces.context.FacesContext context) { }
		}));
		// In UTF-8 form encoding, + gives %2B, & gives %26, a space gives +, ö gives %C3%B6 and ß
		// gives %C3%9F.
		assertEquals("http://localhost/search.jsf?f=f&searchString=c%2B%2B+%26+Gr%C3%B6%C3%9Fe&count=5", post.redirect);

		// the GET of that address, its parameters decoded as the container does
		List<String> params = new ArrayList<String>();
		// Splitting on & and = gives the names and values in turn. This holds because encoded
		// values contain no raw & or =.
		for (String p : post.redirect.substring(post.redirect.indexOf('?') + 1).split("[&=]"))
			params.add(URLDecoder.decode(p, "UTF-8"));
		SearchBean b = WebTestSupport.get("search.jsf", params.toArray(new String[0])).bean("searchBean");
		assertEquals(typed, b.getSearchString());
		assertEquals(5, (int) b.getCount());
	}
}
