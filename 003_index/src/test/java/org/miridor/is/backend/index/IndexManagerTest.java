package org.miridor.is.backend.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.BitSet;
import java.util.Random;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.junit.Test;
import org.miridor.is.api.data.IndexInfo;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.api.data.TermBitSet;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.osgi.IndexManagerService;
import org.miridor.is.backend.util.Path;

/**
 * The index in the home as the program uses it; items get ids and a repository of their own, and
 * are deleted again.
 */
public class IndexManagerTest {

	@Test
	public void addUpdateDeleteSearchAndOptimize() throws Exception {
		IndexManagerService im = new IndexManager();
		// A random repository from 100000 to 199999 keeps runs apart on the shared index in the
		// home.
		int repo = 100000 + new Random().nextInt(100000);
		String word = "zebra" + repo, id1 = "test:" + repo + ":1", id2 = "test:" + repo + ":2";

		im.addItem(item(id1, repo, word));
		im.addItem(item(id2, repo, word + " okapi"));
		// Writes are carried out asynchronously, so each check waits for the index thread first.
		waitForIndexThread();
		assertEquals(2, hits(im, "content", word));
		BitSet docs = values(im, "repository", String.valueOf(repo));
		assertEquals(2, docs.cardinality());
		assertEquals(2, im.getResultBitSet(new TermQuery(new Term("content", word))).cardinality());
		IndexInfo info = im.getIndexInfo();
		assertTrue(info.getIndexSize() >= 2);
		assertNotNull(info.getIndexUpdate());
		TermFreq repoDocs = new TermFreq(String.valueOf(repo), 0);
		// The lookup relies on a TermFreq with frequency 0 being found by its term alone.
		assertEquals(2, info.getRepoInfo().get(info.getRepoInfo().indexOf(repoDocs)).getFreq());
		assertTrue(info.getMimeTypeInfo().contains(new TermFreq("text/plain", 0)));

		im.updateItem(item(id1, repo, "giraffe" + repo));
		waitForIndexThread();
		assertEquals(1, hits(im, "id", id1));
		assertEquals(1, hits(im, "content", word));
		assertEquals(1, hits(im, "content", "giraffe" + repo));

		im.deleteItem(id1);
		waitForIndexThread();
		assertEquals(0, hits(im, "id", id1));
		assertTrue(im.docFreq("id", id1) > 0); // deleted, but still counted until optimized

		// an optimize request is carried out with the next queued change
		im.requestOptimize();
		im.deleteItem(id2);
		waitForIndexThread();
		assertEquals(0, hits(im, "id", id2));
		// After the optimize, the deleted document is no longer counted.
		assertEquals(0, im.docFreq("id", id1));
		IndexReader reader = IndexReader.open(Path.getPath("userdata/index/lucene/"));
		assertTrue(reader.isOptimized());
		reader.close();
	}

	/**
	 * Hits found before the index thread commits stay readable, and an item queued while the
	 * thread ends (its writer closed, the attribute values being rebuilt) is written by the next.
	 */
	@Test(timeout = 120000)
	public void searchAndAddWhileTheIndexThreadCommits() throws Exception {
		IndexManager im = new IndexManager();
		int repo = 100000 + new Random().nextInt(100000);
		String word = "koala" + repo, id1 = "test:" + repo + ":1", id2 = "test:" + repo + ":2", id3 = "test:" + repo + ":3";
		im.addItem(item(id1, repo, word));
		waitForIndexThread();
		// A second IndexManager must find the index already set up.
		assertTrue(new IndexManager().isInitialized());
		// These hits are read after the next commit, so they must stay readable across it.
		Hits before = (Hits) im.search(new TermQuery(new Term("content", word)), new Sort());

		im.addItem(item(id2, repo, word));
		Directory dir = FSDirectory.getDirectory(Path.getPath("userdata/index/lucene/"));
		// The write lock appears and then goes away. The next item is then queued just as the
		// thread commits and ends.
		while (!IndexReader.isLocked(dir))
			Thread.sleep(1);
		while (IndexReader.isLocked(dir))
			Thread.sleep(1);
		im.addItem(item(id3, repo, word));
		waitForIndexThread();
		assertEquals(id1, before.doc(0).get("id"));
		assertEquals(3, hits(im, "content", word));

		// Removes the items again, so the shared index keeps none of them.
		for (String id : new String[] { id1, id2, id3 })
			im.deleteItem(id);
		waitForIndexThread();
	}

	static KnowledgeArtifact item(String id, int repo, String content) {
		KnowledgeArtifact ka = new KnowledgeArtifact();
		ka.setId(id);
		ka.setUri("file:/" + id);
		ka.setLabel(id);
		ka.setContent(content);
		ka.setMimetype("text/plain");
		ka.setRepository(repo);
		return ka;
	}

	static int hits(IndexManagerService im, String field, String value) throws Exception {
		return ((Hits) im.search(new TermQuery(new Term(field, value)), new Sort())).length();
	}

	private static BitSet values(IndexManagerService im, String field, String value) throws Exception {
		for (TermBitSet tb : im.getAttributeValuesAsMap().get(field)) {
			if (tb.term.equals(value))
				return tb.bs;
		}
		return new BitSet();
	}

	/**
	 * Writes are queued and carried out by the index thread; wait until it has finished. A thread
	 * that ends may start the next for items queued meanwhile, so one of them is alive whenever
	 * the threads are listed: the wait asks whether one is listed, not whether it is still alive.
	 */
	public static void waitForIndexThread() throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			boolean running = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
				running |= t.getName().equals("Index Thread");
			if (!running)
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("index thread still running");
	}

}
