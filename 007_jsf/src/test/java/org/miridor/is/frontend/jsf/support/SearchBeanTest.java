/*
 * Indexes three items holding WORD through the application's IndexManager before the tests and
 * deletes them afterwards; items 0 and 1 are text/plain, item 2 text/html. Each test makes a GET
 * of search.jsf with its parameters, takes that request's searchBean, whose properties come from
 * those parameters, and calls execute() as the page does before rendering. The checks cover hit
 * counts and paging with two results a page, highlighted fragments, the mime type refinement, the
 * empty search, autocomplete, and click redirects for an indexed and an unknown address.
 */
package org.miridor.is.frontend.jsf.support;

import static org.miridor.is.backend.index.IndexManagerTest.waitForIndexThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.miridor.is.frontend.jsf.support.WebTestSupport.N;
import static org.miridor.is.frontend.jsf.support.WebTestSupport.get;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.miridor.is.api.data.ContentFragment;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.api.data.ResultList2;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.backend.index.IndexManager;

/**
 * The search page's job through the request's SearchBean as the page runs it (execute() before it
 * renders), on three items of its own: two text files and a web page holding one word.
 */
public class SearchBeanTest {

	/**
	 * N in the word keeps other index content from matching, so counts of 3 hold.
	 */
	private static final String WORD = "numbat" + N;
	private static IndexManager im;

	@BeforeClass
	public static void indexItems() throws Exception {
		im = get("search.jsf").bean("indexManager");
		for (int i = 0; i < 3; i++) {
			KnowledgeArtifact ka = new KnowledgeArtifact();
			ka.setId("web:" + N + ":" + i);
			ka.setUri("file:/web" + N + "/" + i);
			ka.setLabel("item " + i);
			ka.setContent("The " + WORD + " number " + i + " digs for termites.");
			// The 2 to 1 split of mime types is what the facet and refinement assertions rely on.
			ka.setMimetype(i < 2 ? "text/plain" : "text/html");
			ka.setSource("filesystem");
			ka.setRepository(N);
			ka.setScope("all");
			ka.setChanged(new Date());
			im.addItem(ka);
		}
		// Waiting here makes all three items searchable before the first test runs.
		waitForIndexThread();
	}

	@AfterClass
	public static void removeItems() throws Exception {
		for (int i = 0; i < 3; i++)
			im.deleteItem("web:" + N + ":" + i);
		// Waits for the index thread so the deletions have been carried out before the class ends.
		waitForIndexThread();
	}

	@Test
	public void findsPagesAndRefinesWithHighlightedFragments() throws Exception {
		// count 2 with 3 hits gives a first page of two results and a second of one.
		SearchBean first = search("searchString", WORD, "count", "2");
		ResultList2 r = first.getSearchResult();
		assertTrue(first.isResult());
		assertEquals(3, r.getNumHits());
		assertEquals(2, r.getResults().size());
		List<String> highlighted = new ArrayList<String>();
		for (List<ContentFragment> fragment : r.getResults().get(0).getContentList())
			for (ContentFragment cf : fragment)
				if (cf.isHighlighted())
					highlighted.add(cf.getText());
		// In the first result's fragments only the searched word is marked as highlighted.
		assertEquals("[" + WORD + "]", highlighted.toString());
		// text/plain, with 2 of the 3 hits, is the only mime type offered.
		assertEquals("[text/plain 2]", facets(r.getMimeTypes())); // a refinement of one hit is left out
		// Trace with 3 hits and count 2: page 1 starts at 0 and page 2 at 2; on page 1 its own
		// entry and "<<" are not links, "<" gets start -2, and ">" and ">>" both lead to start 2.
		assertEquals("[<< 0 false, < -2 false, 1 0 false, 2 2 true, > 2 true, >> 2 true]", pages(first));

		// start 2 skips the first two hits, leaving only the third.
		SearchBean second = search("searchString", WORD, "count", "2", "start", "2");
		assertEquals(1, second.getSearchResult().getResults().size());
		// With the parameter start 2 the bean reports page 2 and a start of 3.
		assertEquals(2, second.getPageNo());
		assertEquals(3, (int) second.getStart());

		// text/html narrows the hits to item 2, the only web page.
		SearchBean refined = search("searchString", WORD, "count", "2", "mimetype", "text/html");
		assertEquals(1, refined.getSearchResult().getNumHits());
		assertEquals("file:/web" + N + "/2", refined.getSearchResult().getResults().get(0).getUri());
	}

	@Test
	public void emptySearchShowsThePageWithoutError() throws Exception {
		// No parameters at all: no searchString and no count.
		SearchBean b = search();
		assertFalse(b.isError());
		assertFalse(b.isResult());
		assertEquals(10, (int) b.getCount()); // searchDefaultCount of global_settings.properties
	}

	@Test
	public void autocompleteListsTheTerms() throws Exception {
		// The word minus its last character as the prefix; the result is null and the terms
		// include WORD with frequency 3, one for each item.
		SearchBean b = search("autocomplete", WORD.substring(0, WORD.length() - 1));
		assertEquals(null, b.getSearchResult());
		assertTrue(facets(b.getAutocompleteTerms()).contains(WORD + " 3"));
	}

	@Test
	public void clickSendsTheBrowserOnlyToAnAddressOfTheIndex() throws Exception {
		// A click on the result at position 2, whose address item 1 holds.
		WebTestSupport.Request click = get("search.jsf", "url", "file:/web" + N + "/1", "query", WORD, "position", "2");
		click.<SearchBean> bean("searchBean").execute();
		assertEquals("file:/web" + N + "/1", click.redirect);

		// Item numbers run 0 to 2, so the address ending in 9 belongs to no item.
		WebTestSupport.Request other = get("search.jsf", "url", "file:/web" + N + "/9", "query", WORD, "position", "1");
		other.<SearchBean> bean("searchBean").execute();
		assertEquals(null, other.redirect); // no item has this address
	}

	/**
	 * Builds the request, runs execute() as the page would and returns the bean for its getters.
	 */
	private static SearchBean search(String... params) throws Exception {
		SearchBean b = get("search.jsf", params).bean("searchBean");
		b.execute();
		return b;
	}

	/**
	 * Renders each term as "entity freq" so a whole facet list can be compared as one string.
	 */
	private static String facets(List<TermFreq> list) {
		List<String> res = new ArrayList<String>();
		for (TermFreq tf : list)
			res.add(tf.getEntity() + " " + tf.getFreq());
		return res.toString();
	}

	/**
	 * Renders each page as "name start isLink" for the paging assertion.
	 */
	private static String pages(SearchBean b) {
		List<String> res = new ArrayList<String>();
		for (Page p : b.getPages())
			res.add(p.getName() + " " + p.getStart() + " " + p.isLink());
		return res.toString();
	}
}
