package org.miridor.is.frontend.jsf.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The OpenSearch description names the search at the application's own address, as its own content type.
 */
public class OpenSearchBeanTest {

	@Test
	public void describesTheSearchAtTheApplicationsAddress() throws Exception {
		WebTestSupport.Request r = WebTestSupport.get("miridor/opensearch.jsf");
		assertEquals("http://localhost/miridor/", r.<OpenSearchBean> bean("openSearchBean").getAbsoluteUrlPath());
		// The content type is taken from the setHeader call the response proxy records.
		assertEquals("application/opensearchdescription+xml", r.headers.get("content-type"));
	}
}
