/*
 * Exercises keyword search, auto-completion and attribute listings of QueryServiceImpl against
 * four items indexed into the shared index under random repository ids. Class setup indexes the
 * items and waits for the index thread. It then wires the service to that index manager, to a
 * repository manager built from two repository entries and to the shared query manager, and swaps
 * the static config parser for one holding its own key. Both tests read this shared state, and
 * teardown restores the parser and deletes the items by id.
 */
package org.miridor.is.backend.search;

import static org.miridor.is.backend.index.IndexManagerTest.waitForIndexThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.miridor.is.backend.search.SearchTestSupport.client;
import static org.miridor.is.backend.search.SearchTestSupport.item;
import static org.miridor.is.backend.search.SearchTestSupport.repository;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.ContentFragment;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.api.data.Query;
import org.miridor.is.api.data.ResultList2;
import org.miridor.is.api.data.ResultObject2;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.backend.index.IndexManager;
import org.miridor.is.backend.util.ConfigInfoParser;

/**
 * Keyword search over four items of two repositories of its own, with security and the user check
 * switched on: repository R holds Alpha and Beta for everyone, R+1 holds Gamma and Delta for group G.
 */
public class QueryServiceImplTest {

	/**
	 * Random in [100000, 900000); it becomes repository ids R and R+1 and a word suffix, so these
	 * items and hits do not mix with those of other tests in the shared home.
	 */
	private static final int R = SearchTestSupport.number();
	private static final String WORD = "okapi" + R, G = "g" + R, KEY = "key" + R;
	/**
	 * Kept so teardown can delete every indexed item by its id.
	 */
	private static final List<KnowledgeArtifact> items = new ArrayList<KnowledgeArtifact>();
	private static IndexManager im;
	private static QueryServiceImpl qs;
	private static Field config;
	/**
	 * The parser instance held before setup, put back in teardown so later tests see the shipped
	 * configuration again.
	 */
	private static Object shippedConfig;

	@BeforeClass
	public static void indexItemsAndJoinServices() throws Exception {
		// Alpha and Beta differ from Gamma and Delta in year, pages and size, so each range
		// constraint below picks a distinct subset.
		items.add(item("Alpha", R, "filesystem", "text/plain", "all", 2005, 3, 1000, WORD + " a quick fox"));
		items.add(item("Beta", R, "filesystem", "text/plain", "all", 2024, 10, 50000, WORD + " a lazy dog"));
		// Gamma holds WORD twice, which gives the two highlighted fragments checked in the test.
		items.add(item("Gamma", R + 1, "web", "application/pdf", G, 2024, 1, 200, WORD + " " + WORD + " fox"));
		items.add(item("Delta", R + 1, "web", "application/pdf", G, 2024, 2, 300, "only the " + WORD));
		im = new IndexManager();
		for (KnowledgeArtifact ka : items)
			im.addItem(ka);
		// Indexing runs on a separate thread; searching before it finishes could miss items.
		waitForIndexThread();

		qs = new QueryServiceImpl();
		qs.setIndexManagerService(im);
		qs.setRepositoryService(SearchTestSupport.repositories(repository(R, "Public docs", "filesystem", "all"),
				repository(R + 1, "Group docs", "web", G)));
		qs.setQueryManagerService(SearchTestSupport.queryManager());

		// config.xml as read once by the program, with security and the user check on and a key of its own
		config = ConfigInfoParser.class.getDeclaredField("configInfoParser");
		config.setAccessible(true);
		shippedConfig = config.get(null);
		ConfigInfoParser own = new ConfigInfoParser();
		// Feeds the parser an authkey element as if read from the file; clients must then present
		// KEY or be refused.
		own.startTag("authkey", null, KEY);
		config.set(null, own);
	}

	@AfterClass
	public static void removeItems() throws Exception {
		// Restored first, so the shipped parser is back even if deleting items throws.
		config.set(null, shippedConfig);
		for (KnowledgeArtifact ka : items)
			im.deleteItem(ka.getId());
		waitForIndexThread();
	}

	@Test
	public void keywordSearchWithConstraintsSortingPagingHighlightsAndFacets() throws Exception {
		ClientInfo member = client(KEY, G);
		ResultList2 all = qs.executeKeywordQuery(member, query(WORD));
		// The member of G sees all four: scope "all" is visible to every group, scope G only to G.
		assertEquals(4, all.getNumHits());
		assertEquals(Arrays.asList(WORD, WORD), highlighted(all, "Gamma"));
		assertEquals("[application/pdf PDF document 2, text/plain Text file 2]", facets(all.getMimeTypes()));
		assertEquals("[" + R + " Public docs 2, " + (R + 1) + " Group docs 2]", facets(all.getRepos()));

		// the scope constraint: without the group only the items for everyone
		assertEquals("[Alpha, Beta]", labels(qs.executeKeywordQuery(client(KEY, "all"), query(WORD))));

		Query q = query(WORD);
		q.setSortType(Query.Sort.LABEL);
		q.setCount(2);
		q.setStart(1);
		// Label order is Alpha, Beta, Delta, Gamma; start 1 with count 2 yields Beta and Delta.
		ResultList2 page = qs.executeKeywordQuery(member, q);
		assertEquals("[Beta, Delta]", labels(page));
		// The hit count is the total match count, not the page size.
		assertEquals(4, page.getNumHits());
		q.setSortDesc(true);
		q.setStart(0);
		// Descending gives Gamma, Delta, Beta, Alpha; from start 0 the page of two is Gamma and
		// Delta.
		assertEquals("[Gamma, Delta]", labels(qs.executeKeywordQuery(member, q)));

		q = query(WORD);
		q.setSources(Arrays.asList("web"));
		assertEquals("[Delta, Gamma]", sortedLabels(member, q));
		q = query(WORD);
		q.setRepositories(Arrays.asList(R));
		q.setMimetypes(Arrays.asList("text/plain"));
		assertEquals("[Alpha, Beta]", sortedLabels(member, q));
		q = query(WORD + " fox");
		q.setMimetypes(Arrays.asList("application/pdf"));
		// Delta contains WORD but not fox and is left out, so both words must match; Alpha has fox
		// but is text/plain.
		assertEquals("[Gamma]", sortedLabels(member, q));

		q = query(WORD);
		Calendar c = Calendar.getInstance();
		// Calendar keeps the current time of day; only the date matters against items changed on
		// the first of June.
		c.set(2010, Calendar.JANUARY, 1);
		q.setChangedMax(c.getTime());
		assertEquals("[Alpha]", sortedLabels(member, q));
		q.setChangedMax(null);
		q.setChangedMin(c.getTime());
		// Only items changed in 2024 are after the first of January 2010.
		assertEquals("[Beta, Delta, Gamma]", sortedLabels(member, q));

		q = query(WORD);
		q.setPagesMin(3);
		// The lower bound is inclusive: Alpha has exactly 3 pages, Beta 10.
		assertEquals("[Alpha, Beta]", sortedLabels(member, q));
		q.setPagesMin(0);
		q.setPagesMax(2);
		// Pages 1 and 2 pass a maximum of 2; the minimum of 0 excludes nothing.
		assertEquals("[Delta, Gamma]", sortedLabels(member, q));
		q = query(WORD);
		q.setSizeMin(250);
		q.setSizeMax(1000);
		// Alpha at exactly 1000 and Delta at 300 pass; Gamma at 200 and Beta at 50000 fall
		// outside.
		assertEquals("[Alpha, Delta]", sortedLabels(member, q));

		try {
			qs.executeKeywordQuery(client("wrong", G), query(WORD));
			fail("a wrong key is refused");
		} catch (SecurityException e) {
		}
	}

	@Test
	public void autoCompleteSortKeysAndAttributeValues() throws Exception {
		// The prefix is WORD without its last character; the one completion counts 4 although
		// Gamma holds the word twice.
		List<TermFreq> completions = qs.getAutoComplete(WORD.substring(0, WORD.length() - 1), 10);
		assertEquals("[" + WORD + " " + WORD + " 4]", facets(completions));

		assertEquals("Label", qs.getSortKeys().get(Query.Sort.LABEL));
		assertEquals("Size", qs.getSortKeys().get(Query.Sort.SIZE));
		assertEquals(Arrays.asList("source", "mimetype"), qs.getAttributeKeys());

		assertTrue(facets(qs.getAttributeValues(client(KEY, "all"), "mimetype")).contains("application/pdf PDF document"));
		// repositories of another group are left out
		String forAll = facets(qs.getAttributeValues(client(KEY, "all"), "repository"));
		assertTrue(forAll.contains(R + " Public docs 2"));
		assertFalse(forAll.contains("Group docs"));
		assertTrue(facets(qs.getAttributeValues(client(KEY, G), "repository")).contains((R + 1) + " Group docs 2"));

		// repositories are named and hung under their source
		boolean found = false;
		// This map takes no client, so group G's repository appears under source "web".
		for (TermFreq source : qs.getAttributeValuesAsMap().get("source"))
			found |= source.getEntity().equals("web") && facets(source.getSubTerms()).contains((R + 1) + " Group docs 2");
		assertTrue(found);

		try {
			qs.getAttributeValues(client("wrong", "all"), "mimetype");
			fail("a wrong key is refused");
		} catch (SecurityException e) {
		}
	}

	private static Query query(String searchString) {
		Query q = new Query();
		q.setSearchString(searchString);
		// Ten exceeds the four items, so one page holds every hit.
		q.setCount(10);
		// Asks for up to three content fragments per result, which the highlight check reads.
		q.setContentMaxFragments(3);
		return q;
	}

	private static String labels(ResultList2 r) {
		List<String> labels = new ArrayList<String>();
		for (ResultObject2 ro : r.getResults())
			labels.add(ro.getLabel());
		return labels.toString();
	}

	/**
	 * Sorting by label makes expected orders independent of scoring; note that it changes the
	 * caller's query.
	 */
	private static String sortedLabels(ClientInfo ci, Query q) throws Exception {
		q.setSortType(Query.Sort.LABEL);
		return labels(qs.executeKeywordQuery(ci, q));
	}

	private static List<String> highlighted(ResultList2 r, String label) {
		List<String> res = new ArrayList<String>();
		for (ResultObject2 ro : r.getResults()) {
			if (ro.getLabel().equals(label))
				for (List<ContentFragment> fragments : ro.getContentList())
					for (ContentFragment cf : fragments)
						if (cf.isHighlighted())
							res.add(cf.getText());
		}
		return res;
	}

	/**
	 * Renders each term as entity, name and frequency separated by spaces, inside list brackets.
	 */
	private static String facets(List<TermFreq> facets) {
		List<String> res = new ArrayList<String>();
		for (TermFreq tf : facets)
			res.add(tf.getEntity() + " " + tf.getName() + " " + tf.getFreq());
		return res.toString();
	}
}
