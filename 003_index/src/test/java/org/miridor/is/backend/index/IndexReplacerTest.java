package org.miridor.is.backend.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

public class IndexReplacerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The command replaces the old start of a field's value in every document that has it, keeps
	 * the other documents and fields, indexes the new value as the old one was, drops deleted
	 * documents and what an earlier run left in its work folder ./tmp/, and removes that folder.
	 */
	@Test
	public void replacesFieldPrefixInEveryDocument() throws Exception {
		File folder = tmp.newFolder();
		IndexWriter w = new IndexWriter(folder, new StandardAnalyzer(), true);
		for (String uri : new String[] { "http://old.example/a", "http://other.example/b", "http://old.example/gone", "http://old.example/c" }) {
			Document d = new Document();
			d.add(new Field("uri", uri, Field.Store.YES, Field.Index.UN_TOKENIZED));
			d.add(new Field("content", "text of " + uri, Field.Store.YES, Field.Index.TOKENIZED));
			w.addDocument(d);
		}
		// The deleted document must not reach the rewritten index, which leaves three documents
		// numbered 0 to 2.
		w.deleteDocuments(new Term("uri", "http://old.example/gone"));
		w.close();
		// Fills ./tmp in the working directory with an index, as if an earlier run had left it.
		// The command must clear it and then remove the folder.
		IndexWriter left = new IndexWriter(new File("tmp"), new StandardAnalyzer(), true);
		left.addDocument(new Document());
		left.close();

		IndexReplacer.main(new String[] { folder.getPath(), "uri", "http://old.example/", "https://new.example/" });

		IndexReader r = IndexReader.open(folder);
		assertEquals(3, r.numDocs());
		// Document order is kept, and only values with the old prefix change.
		assertEquals("https://new.example/a", r.document(0).get("uri"));
		assertEquals("http://other.example/b", r.document(1).get("uri"));
		assertEquals("https://new.example/c", r.document(2).get("uri"));
		assertEquals("text of http://old.example/c", r.document(2).get("content"));
		// The new value is indexed untokenized like the old one, so an exact Term lookup finds it.
		assertEquals(1, r.docFreq(new Term("uri", "https://new.example/c")));
		r.close();
		assertFalse(new File("tmp").exists());
	}
}
