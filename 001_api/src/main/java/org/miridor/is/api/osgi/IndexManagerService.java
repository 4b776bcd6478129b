package org.miridor.is.api.osgi;

import java.util.BitSet;
import java.util.List;
import java.util.Map;

import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.TermBitSet;
import org.miridor.is.api.exception.IndexException;

/**
 * Write access and low-level query access to the index. Query, filter, term and rewrite arguments
 * and results are typed as Object, so callers must pass and cast to the types the implementation's
 * index library expects; the compiler does not check them.
 */
public interface IndexManagerService extends IndexInfoService {

	/**
	 * Add a new {@link Indexable} item to the index.
	 * 
	 * @param item
	 *            The Item to add.
	 * @throws IndexException
	 *             If the item could not be added.
	 */
	public void addItem(Indexable item) throws IndexException;

	/**
	 * Updates an {@link Indexable} item in the index.
	 * 
	 * @param item
	 *            The Item to be updated.
	 * @throws IndexException
	 *             If the item could not be updated.
	 */
	public void updateItem(Indexable item) throws IndexException;

	/**
	 * Deletes an item from the index.
	 * 
	 * @param itemId
	 *            The id of the Item.
	 * @throws IndexException
	 *             If the item could not be deleted.
	 */
	public void deleteItem(String itemId) throws IndexException;

	/**
	 * Returns the document frequency of the given qualifier and value.
	 * 
	 * @param qualifier
	 * @param value
	 * @return
	 * @throws IndexException
	 */
	public int docFreq(String qualifier, String value) throws IndexException;

	/**
	 * Returns the document frequency of the given term.
	 * 
	 * @param term
	 * @return
	 * @throws IndexException
	 */
	public int docFreq(Object term) throws IndexException;

	/**
	 * Rewrites the query so that it is further reduced, in other words: a simplified form of the query.
	 * 
	 * @param query
	 * @return
	 * @throws IndexException
	 */
	public Object rewrite(Object query) throws IndexException;

	/**
	 * Returns the terms of the index.
	 * 
	 * @return
	 * @throws IndexException
	 */
	public Object terms() throws IndexException;

	/**
	 * Searches the index with the given query and filter.
	 * 
	 * @param query
	 * @param filter
	 * @return
	 * @throws IndexException
	 */
	public Object search(Object query, Object filter) throws IndexException;

	/**
	 * Requests an optimization of the index.
	 */
	public void requestOptimize();

	/**
	 * Requests a writing from the in-memory index to the hard disk.
	 */
	public void requestCommit();

	/**
	 * Returns the result of the given query as a bit set.
	 * 
	 * @param query
	 * @return
	 * @throws IndexException
	 */
	public BitSet getResultBitSet(Object query) throws IndexException;

	/**
	 * Returns the attribute values of the index as a map.
	 * 
	 * @return
	 * @throws IndexException
	 */
	public Map<String, List<TermBitSet>> getAttributeValuesAsMap() throws IndexException;

	/**
	 * Defines if the index should execute query, if they are issued from the command line. This is useful for
	 * debugging.
	 * 
	 * @param fromCommandLine
	 *            if true, queries will be processed
	 */
	public void setExecutionFromCommandLine(boolean fromCommandLine);

	/**
	 * Returns true if the execution of queries from the command line was set.
	 * 
	 * @return
	 */
	public boolean getExecutionFromCommandLine();
}
