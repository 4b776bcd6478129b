/*
 * Merges a second Lucene index into the first from the command line. It opens the existing first
 * index for writing and the second for reading, adds the reader's documents to the writer, then
 * optimizes, flushes and closes. Document counts are logged before and after the merge. Any
 * argument count other than two logs the usage and exits with status 1.
 */
package org.miridor.is.backend.index;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexMerger {

	private static Logger logger = LoggerFactory.getLogger(IndexMerger.class);

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			usage();
			System.exit(1);
		} else {
			String path2Index1 = args[0];
			String path2Index2 = args[1];
			logger.info("Trying to merge Indices at '" + path2Index1 + "' <> '" + path2Index2
					+ "'");

			// The false flag opens the index already at the first path instead of creating a new,
			// empty one.
			IndexWriter writer = new IndexWriter(path2Index1, new StandardAnalyzer(), false);
			IndexReader reader = IndexReader.open(path2Index2);
			logger.info("Numer of Documents in Index 1 '" + path2Index1 + "': "
					+ writer.docCount());
			logger.info("Numer of Documents in Index 2 '" + path2Index2 + "': "
					+ reader.numDocs());
			IndexReader[] ix = { reader };
			// Only the writer's index receives documents; the second index is just read.
			writer.addIndexes(ix);
			writer.optimize();
			writer.flush();
			logger.info("Numer of Documents in Index 1 (Merge of the 2 Indices)'" + path2Index1
					+ "': " + writer.docCount());

			// Closing the writer commits the merged index and releases its write lock.
			writer.close();
		}
	}

	private static void usage() {
		logger.warn("Wrong usage!");
		logger
				.warn("To start the IndexMerge you have to specify the paths of the 2 Indices to be merged in the following way:");
		logger
				.warn("java org.miridor.is.backend.index.IndexMerger <Path to Index 1> <Path to Index 2>");
		logger
				.warn("e.g.: java org.miridor.is.backend.index.IndexMerger ../public/luceneIndex/ /home/users/jdoe/luceneIndex/");
	}

}
