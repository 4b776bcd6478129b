/*
 * Builds two small Lucene indexes in temporary folders and runs IndexMerger's command-line entry,
 * with the target index first and the source second. It then opens both indexes to count their
 * documents. Each document has only an untokenized id field, so docFreq on an id shows whether
 * that document was copied exactly once.
 */
package org.miridor.is.backend.index;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexMergerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The command adds the documents of the second index to the first and leaves the second as it
	 * was.
	 */
	@Test
	public void mergesSecondIndexIntoFirst() throws Exception {
		File first = index("a", "b");
		File second = index("c", "d", "e");

		IndexMerger.main(new String[] { first.getPath(), second.getPath() });

		// main has returned, so a fresh reader sees the merged result on disk: 2 + 3 = 5
		// documents.
		IndexReader merged = IndexReader.open(first);
		assertEquals(5, merged.numDocs());
		assertEquals(1, merged.docFreq(new Term("id", "e")));
		merged.close();
		IndexReader unchanged = IndexReader.open(second);
		assertEquals(3, unchanged.numDocs());
		unchanged.close();
	}

	private File index(String... ids) throws Exception {
		File folder = tmp.newFolder();
		// The flag true creates a new index and replaces any index already in the folder.
		IndexWriter w = new IndexWriter(folder, new StandardAnalyzer(), true);
		for (String id : ids) {
			Document d = new Document();
			d.add(new Field("id", id, Field.Store.YES, Field.Index.UN_TOKENIZED));
			w.addDocument(d);
		}
		w.close();
		return folder;
	}
}
