package org.miridor.is.backend.index;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.LockObtainFailedException;

/**
 * This is a generic Class inteded to replace a certain pattern in the 
 * index based on the field key to be changed. You can use this command line
 * programm to fix mistakes made entering indexables into the index or to
 * change the data on huge scal. 
 *
 */
public class IndexReplacer {
	private static String FIELD_KEY;
	private static String PATH_TO_INDEX;
	private static String OLD_PATTERN;
	private static String NEW_PATTERN;

	private static int UPDATE_COUNTER = 0;
	private static String TMP_INDEX_FOLDER = "./tmp/";

	/**
	 * Expects exactly four arguments in this order. Any other count prints the usage and exits
	 * with status 0, so a wrong call does not show up as a failure to a calling script.
	 */
	private static void parseArgs(String[] args) {
		if (args.length == 4) {
			PATH_TO_INDEX = args[0];
			FIELD_KEY = args[1];
			OLD_PATTERN = args[2];
			NEW_PATTERN = args[3];
		} else {
			System.out.println("Wrong usage! To Start the Programm you need 4 Input Parameters:");
			System.out.println("java <path to LuceneIndex> <Field Key of Field to modify> <Pattern to Remove> <new Pattern>");
			System.out.println("e.g. java ./data/aperture/index/ uri http://host1.example:8080/browse/ http://www.google.de/");
			System.exit(0);
		}
	}

	/**
	 * True when any document in the index has a field named FIELD_KEY. FieldOption.ALL covers both
	 * indexed and stored field names.
	 */
	private static boolean containsField(IndexReader reader) {

		@SuppressWarnings("unchecked")
		Collection<String> fieldNames = reader.getFieldNames(IndexReader.FieldOption.ALL);

		if (fieldNames.contains(FIELD_KEY)) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings("unused")
	public static void main(String[] args) throws Exception {

		// get parameter
		parseArgs(args);

		IndexReader reader = null;

		int maxdoc = 0;

		// open reader
		reader = IndexReader.open(PATH_TO_INDEX);
		maxdoc = reader.maxDoc();

		System.out.println("Found " + maxdoc + " Documents in the Index");
		if (containsField(reader)) {

			// close reader, we need them again later
			reader.close();

			// Document numbers run from 0 to maxDoc-1, which includes deleted slots. maxdoc was
			// read before the reader was closed, so the index must not change while this loop
			// runs.
			for (int i = 0; i < maxdoc; i++) {
				// Counts down by remaining documents. For maxdoc 250 this prints at i=50 (200 to
				// go) and at i=150 (100 to go).
				if ((maxdoc - i) % 100 == 0) {
					System.out.println((maxdoc - i) + " Documents to go");
				}
				Document document = null;

				try {
					// open and close reader for each document to be replaced
					reader = IndexReader.open(PATH_TO_INDEX);
					if (reader.isDeleted(i)) {
						// a deleted document is not carried into the new index
						reader.close();
						continue;
					}
					document = reader.document(i);
					String oldValue = document.get(FIELD_KEY);
					reader.close();
					
					// replace the old pattern at the start of the value
					if (oldValue != null && oldValue.startsWith(OLD_PATTERN)) {
						String part2keep = oldValue.substring(OLD_PATTERN.length());
						String newValue = NEW_PATTERN + part2keep;

						// This is non-null, because document.get returned a stored value for this
						// key. The rebuilt field is always stored; only the indexed and tokenized
						// flags are taken over.
						Field oldField = document.getField(FIELD_KEY);
						document.removeField(FIELD_KEY);

						// the new value is indexed as the old one was
						document.add(new Field(FIELD_KEY, newValue, Field.Store.YES,
								!oldField.isIndexed() ? Field.Index.NO : oldField.isTokenized()
										? Field.Index.TOKENIZED : Field.Index.UN_TOKENIZED));

						updateTmpIndex(document);

					} else {
						// Unmatched documents are copied unchanged so the temp index holds every
						// non-deleted document. UPDATE_COUNTER therefore counts copied documents,
						// not only changed ones.
						updateTmpIndex(document);
					}
				} catch (CorruptIndexException e) {
					// the index is not replaced by a new one that lacks this document
					throw e;
				} catch (IOException e) {
					throw e;
				}

			}
		} else {
			System.out.println("the field '" + FIELD_KEY
					+ "' is NOT contained in the Documents of the index!");
		}

		if (UPDATE_COUNTER > 0) {
			try {
				Directory tmp = FSDirectory.getDirectory(TMP_INDEX_FOLDER);
				Directory index = FSDirectory.getDirectory(PATH_TO_INDEX);

				// clear index
				String[] filenames = index.list();
				// Every file of the live index is deleted before the copy, so the index cannot be
				// opened until Directory.copy finishes.
				for (String filename : filenames) {
					index.deleteFile(filename);
				}

				// copy from tmp to index
				Directory.copy(tmp, index, false);
				filenames = tmp.list();

				// clear tmp index
				for (String filename : filenames) {
					tmp.deleteFile(filename);
				}
				// remove tmp
				new File(TMP_INDEX_FOLDER).delete();
			} catch (IOException e) {
				throw new IOException("Could not replace the index " + PATH_TO_INDEX
						+ " by the new index kept in " + TMP_INDEX_FOLDER, e);
			}
		}

		System.out.println("Updated " + UPDATE_COUNTER + " Documents!");

	}

	/**
	 * Opens, optimizes and closes a writer for each document. The counter only advances after
	 * close succeeds, and it also controls the create flag.
	 */
	private static void updateTmpIndex(Document updatedDoc)
			throws CorruptIndexException, LockObtainFailedException,
			IOException {

		// the first document starts a new temp index, so nothing left there by an earlier run is kept
		IndexWriter writer = new IndexWriter(FSDirectory
				.getDirectory(TMP_INDEX_FOLDER), false, new StandardAnalyzer(), UPDATE_COUNTER == 0);

		writer.addDocument(updatedDoc);

		writer.flush();
		writer.optimize();
		writer.close();
		UPDATE_COUNTER++;
	}
}
