package org.miridor.is.api.osgi;

import java.util.List;

import org.miridor.is.api.data.IndexInfo;
import org.miridor.is.api.exception.IndexException;

/**
 * Read-only statistics and lookups over the fulltext index. Anything that changes the index
 * belongs to IndexManagerService, which extends this interface.
 */
public interface IndexInfoService {

	/**
	 * Returns the normalized document frequency. lucene indexReader "docFreq(Term term)" is used (which is the number
	 * of documents a term appears per index), divided by the total number of indexed documents
	 * 
	 * @param term
	 *            fulltext query term
	 * @return The normalized document frequency of this term.
	 */
	public float getNDF(String term);

	/**
	 * Returns a given amoount of matching IDs of indexed documents to a set of fulltext terms. These IDs are sorted
	 * according to the inner Lucene document score
	 * 
	 * @param terms
	 *            List of fulltext query terms.
	 * @param maxDocuments
	 *            Maximum number of result IDs.
	 * @return String List with best matching document IDs.
	 */
	public List<String> getDocuments(List<String> terms, int maxDocuments);

	/**
	 * Returns some informations about the status of the index, including number of indexed documents, last modification
	 * time or the current optimization / committing status.
	 * 
	 * @return Current information about the document index.
	 * @throws IndexException
	 */
	public IndexInfo getIndexInfo() throws IndexException;

}
