package org.miridor.is.frontend.jsf.support;

import static org.miridor.is.backend.index.IndexManagerTest.waitForIndexThread;
import static org.junit.Assert.assertEquals;
import static org.miridor.is.frontend.jsf.support.WebTestSupport.N;

import org.apache.lucene.index.IndexReader;
import org.junit.Test;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.backend.index.IndexManager;
import org.miridor.is.backend.util.Path;

/**
 * The index info page counts the documents of the home's index, also when another program (as crawl.sh
 * is) has changed the index since the page last read it.
 */
public class IndexInfoBeanTest {

	@Test
	public void countsTheDocumentsOfTheIndexAfterAnotherProgramChangedIt() throws Exception {
		// A second IndexManager plays the other program that changes the index behind the page.
		IndexManager other = new IndexManager();
		try {
			add(other, 1);
			// The page has read the index once here, so the second item checks that it sees a
			// later change.
			long before = size();
			add(other, 2);
			assertEquals(before + 1, size());
			// Compared against Lucene's own count for the same directory.
			IndexReader ir = IndexReader.open(Path.getPath("userdata/index/lucene/"));
			assertEquals(ir.numDocs(), size());
			ir.close();
		} finally {
			other.deleteItem("info:" + N + ":1");
			other.deleteItem("info:" + N + ":2");
			waitForIndexThread();
		}
	}

	private static void add(IndexManager im, int i) throws Exception {
		KnowledgeArtifact ka = new KnowledgeArtifact();
		ka.setId("info:" + N + ":" + i);
		ka.setContent("counted");
		im.addItem(ka);
		waitForIndexThread();
	}

	private static long size() throws Exception {
		return WebTestSupport.get("indexInfo.jsf").<IndexInfoBean> bean("indexInfoBean").getIndexInfo().getIndexSize();
	}
}
