package org.miridor.is.backend.index;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumberTools;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.HitCollector;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryFilter;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.IndexInfo;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.api.data.TermBitSet;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.api.osgi.IndexManagerService;
import org.miridor.is.backend.util.Path;

/**
 * Lucene-backed implementation of IndexManagerService. Writes go through a queue drained by one
 * background thread, and reads share a lazily opened searcher and reader. When the main index is
 * missing, reads fall back to the test index path.
 */
public class IndexManager implements IndexManagerService {

	IndexSearcher is;
	IndexReader ir;

	/**
	 * Static, so every IndexManager instance shares the same attribute cache. Each call to
	 * updateAttributeValues replaces the whole map in one assignment.
	 */
	private static Map<String, List<TermBitSet>> fieldValues;

	private static final String defaultIndexPath = "userdata/index/lucene/";

	private static final String dummyIndexPath = "userdata/indexTest/lucene/";

	private String idx;
	private String dummyIdx;

	private Logger logger = LoggerFactory.getLogger(getClass());
	private boolean initialized = false;

	// queued indexing state
	private boolean executionFromCommandLine = false;
	private boolean runningIndexThread = false;
	/**
	 * The list is synchronized, and the running flag is read and set under the manager's lock
	 * (updateIndex and the end of the index thread). The request flags are plain booleans read
	 * and written by both caller threads and the index thread.
	 */
	private List<IndexItem> indexQueue = Collections.synchronizedList(new LinkedList<IndexItem>());
	private boolean commitRequested = false;
	private boolean optRequested = false;
	private Map<String, BitSet> mimeTypeInfo = new HashMap<String, BitSet>();
	private Map<String, BitSet> repoInfo = new HashMap<String, BitSet>();

	public IndexManager() throws FileException {
		init(defaultIndexPath);
	}

	public IndexManager(String path) throws FileException {
		init(path);
	}

	/**
	 * An IndexException from a missing index is logged here and not rethrown, so the constructor
	 * still returns. The initialized flag is set only when an index was found.
	 */
	private void init(String path) throws FileException {
		idx = Path.getPath(path);
		try {
			if (IndexReader.indexExists(idx)) {
				// TODO: prepare warm up?
				updateAttributeValues();
			} else {
				try {
					// dummyIdx is only assigned when the main index is missing. getSearcher and
					// getIndexReader rely on it being set whenever idx has no index.
					dummyIdx = Path.getPath(dummyIndexPath);
				} catch (Exception e) {
					throw new IndexException(e);
				}

				if (IndexReader.indexExists(dummyIdx)) {
					// use dummy index to create support objects
					updateAttributeValues();
					logger.info("No index existing - using dummy index");
				} else {
					throw new IndexException("No index existing for initialization");
				}

			}
			initialized = true;
		} catch (IndexException e) {
			logger.error("Initializing IndexManager failed", e);
		}
	}

	/**
	 * Turns a mime type into a single token, e.g. "text/plain" becomes "text_plain".
	 * decodeMimeType reverses it only when the original held no underscore.
	 */
	public static String encodeMimeType(String s) {
		return s.replaceAll("/", "_");
	}

	public static String decodeMimeType(String s) {
		return s.replaceAll("_", "/");
	}

	/**
	 * Created once and cached until resetReaders. Writes made after it opens are not seen until
	 * the cache is reset, which happens too when another program has changed the index.
	 */
	private synchronized Searcher getSearcher() throws IndexException {
		try {
			// another program (a crawl from the command line) changed the index: read it anew
			if (is != null && !is.getIndexReader().isCurrent())
				updateAttributeValues();
		} catch (IOException e) {
			throw new IndexException(e);
		}
		if (is == null) {
			try {
				if (IndexReader.indexExists(idx)) {
					is = new IndexSearcher(idx);
				} else {
					is = new IndexSearcher(dummyIdx);
				}
			} catch (Exception e) {
				throw new IndexException(e);
			}
		}
		return is;
	}

	private synchronized IndexReader getIndexReader() throws IndexException {
		try {
			if (ir != null && !ir.isCurrent())
				updateAttributeValues();
		} catch (IOException e) {
			throw new IndexException(e);
		}
		if (ir == null) {
			try {
				if (IndexReader.indexExists(idx)) {
					ir = IndexReader.open(idx);
				} else {
					ir = IndexReader.open(dummyIdx);
				}
			} catch (Exception e) {
				throw new IndexException(e);
			}
		}
		return ir;
	}

	private Document createDocument(Indexable item) {
		// Hotfix to support filenames with spaces.
		// Modifies the label string to
		// (1) remove %20 and replace with blank
		// (2) replace . with space in the label value indexed as context
		String modStr = "";
		// A null label is stored as "". The item passed in is modified, so the caller sees the
		// rewritten label.
		if (item.getLabel() != null) {
			modStr = item.getLabel().replaceAll("%20", " ");
		}
		item.setLabel(modStr);

		// The dots become spaces so the tokenized context field splits file names, e.g.
		// "report.final.pdf" becomes "report final pdf".
		String context = modStr.replaceAll("\\.", " ");

		Document document = new Document();
		document.add(new Field("id", item.getId() == null ? "" : item.getId().toString(), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("uri", item.getUri() == null ? "" : item.getUri().toString(), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("context", context, Field.Store.YES, Field.Index.TOKENIZED));
		document.add(new Field("label", item.getLabel() == null ? "" : item.getLabel(), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("content", item.getContent() == null ? "" : item.getContent(), Field.Store.YES, Field.Index.TOKENIZED));
		document.add(new Field("mimetype", item.getMimetype() == null ? "" : item.getMimetype(), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("created", item.getCreated() == null ? "" : DateTools
				.dateToString(item.getCreated(), DateTools.Resolution.MILLISECOND), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("changed", item.getChanged() == null ? "" : DateTools
				.dateToString(item.getChanged(), DateTools.Resolution.MILLISECOND), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("source", item.getSource() == null ? "" : item.getSource(), Field.Store.YES, Field.Index.UN_TOKENIZED));
		// NumberTools encodes longs as fixed-width strings, so lexical order matches numeric order
		// for range queries. The repository number uses plain decimal instead.
		document.add(new Field("repository", Integer.toString((item.getRepository())), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("pages", NumberTools.longToString((item.getPages())), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("size", NumberTools.longToString((item.getSize())), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("genre", item.getGenre() == null ? "" : item.getGenre(), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("scope", item.getScope() == null ? "" : item.getScope(), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("language", item.getLanguage() == null ? "" : item.getLanguage(), Field.Store.YES, Field.Index.UN_TOKENIZED));
		return document;
	}

	/**
	 * These add, delete and update calls only enqueue the work and return. The change is visible
	 * to searches only after the thread commits or optimizes and the readers are reset.
	 */
	public void addItem(Indexable item) throws IndexException {
		indexQueue.add(new IndexItem(IndexItem.ADD, item));
		updateIndex();
	}

	public void deleteItem(String id) throws IndexException {
		// A delete needs only the id, because the index thread removes every document whose "id"
		// term matches.
		Indexable empty = new KnowledgeArtifact();
		empty.setId(id);
		indexQueue.add(new IndexItem(IndexItem.DEL, empty));
		updateIndex();
	}

	public void updateItem(Indexable item) throws IndexException {
		indexQueue.add(new IndexItem(IndexItem.UPD, item));
		updateIndex();
	}

	/**
	 * Prints the hits of a query on content and uri to standard output.
	 * 
	 * @param q
	 */
	private void search(String q) {
		try {
			Searcher searcher = new IndexSearcher(idx);
			Analyzer analyzer = new StandardAnalyzer();
			QueryParser qp = new MultiFieldQueryParser(new String[] { "content", "uri" }, analyzer);

			Query query = qp.parse(q);

			Hits hits = searcher.search(query);
			System.out.println(hits.length() + " Hits!");

			for (int i = 0; i < hits.length(); i++) {
				Document doc = hits.doc(i);

				System.out.println("Score: " + hits.score(i) + " Path: " + doc.get("uri"));
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		} catch (ParseException e) {
			logger.error(e.getMessage(), e);
		}

	}

	public boolean isInitialized() {
		return this.initialized;
	}

	/**
	 * Returns NDF for a single term or a clause.
	 * 
	 * @param query
	 * @return NDF
	 */
	public float getNDF(String query) {
		// Returns -1 if anything fails. A query containing a space is parsed over content and
		// label and counts matching documents. A single word is looked up as an exact, unanalysed
		// term in content. Example: 30 hits out of maxDoc 1000 gives 0.03. maxDoc also counts
		// deleted documents.
		query = query.trim();
		float res = -1;

		try {
			float n = getIndexReader().maxDoc();
			float dft = 0;

			if (query.contains(" ")) { // a clause
				Searcher searcher = getSearcher();
				Analyzer analyzer = new StandardAnalyzer();
				QueryParser qp = new MultiFieldQueryParser(new String[] { "content", "label" },
						analyzer);
				Query q = qp.parse(query);

				// count number of hits
				Hits hits = searcher.search(q);
				dft = hits.length();
			} else {
				dft = getIndexReader().docFreq(new Term("content", query));
			}

			res = dft / n;
			logger.info("IndexManager.getNDF result: " + res + " (dividing " + dft + " by " + n
					+ ") for " + query);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return res;

	}

	/**
	 * Returns the URIs of up to number documents matching the terms in a list of terms.
	 * 
	 * @param terms
	 * @param number
	 * @return
	 */
	public List<String> getDocuments(List<String> terms, int number) {
		List<String> res = new ArrayList<String>();

		try {
			// The terms are joined with spaces, so the parser's default OR operator applies. An
			// empty list gives an empty query, which fails to parse and returns an empty list.
			String q = "";
			for (String s : terms) {
				q += s + " ";
			}
			Analyzer analyzer = new StandardAnalyzer();
			QueryParser qp = new QueryParser("content", analyzer);
			Query query;

			// parse query string
			query = qp.parse(q);
			logger.debug("IndexManager::getDocs for: " + query);
			Hits hits = getSearcher().search(query);
			logger.debug("IndexManager::getDocsSize: " + hits.length());
			int mx = Math.min(hits.length(), number);
			for (int i = 0; i < mx; i++) {
				Document doc = hits.doc(i);
				res.add(doc.get("uri"));
			}
		} catch (IndexException e) {
			logger.error(e.getMessage(), e);
		} catch (CorruptIndexException e) {
			logger.error(e.getMessage(), e);
		} catch (ParseException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}

		return res;
	}

	public int docFreq(String field, String value) throws IndexException {
		return docFreq(new Term(field, value));
	}

	/**
	 * Object is taken so callers need no Lucene types. Anything that is not a Term throws an
	 * unchecked exception, not IndexException.
	 */
	public int docFreq(Object term) throws IndexException {
		if (term instanceof Term) {
			try {
				return getIndexReader().docFreq((Term) term);
			} catch (IOException e) {
				throw new IndexException(e);
			}
		} else {
			throw new RuntimeException(
					"term Object muss be a instance of org.apache.lucene.index.Term");
		}
	}

	public Object rewrite(Object originalQeury) throws IndexException {
		if (originalQeury instanceof Query) {
			try {
				return getSearcher().rewrite((Query) originalQeury);
			} catch (IOException e) {
				throw new IndexException(e);
			}
		} else {
			throw new RuntimeException(
					"originalQeury Object muss be a instance of org.apache.lucene.search.Query");
		}
	}

	public Object search(Object query, Object sort) throws IndexException {
		if (query instanceof Query && sort instanceof Sort) {
			try {
				return getSearcher().search((Query) query, (Sort) sort);
			} catch (IOException e) {
				throw new IndexException(e);
			}
		} else {
			throw new RuntimeException(
					"query Object muss be a instance of org.apache.lucene.search.Query and sort Object musst be a insatnce of org.apache.lucene.search.Sort");
		}
	}

	public Object terms() throws IndexException {
		try {
			return getIndexReader().terms();
		} catch (IOException e) {
			throw new IndexException(e);
		}
	}

	private BitSet getFilterBitSet(String field, String val) throws IndexException {
		long start;
		start = System.currentTimeMillis();
		logger.debug("Creating Filter for " + field + " / " + val + " at " + start);

		// Builds a bit per document for one exact field value. The bits are indexed by document
		// number of the reader open at that moment.
		QueryFilter xFilter = new QueryFilter(new TermQuery(new Term(field,
				val)));
		try {
			BitSet res = xFilter.bits(getIndexReader());
			int car = res.cardinality();
			long stop = System.currentTimeMillis();
			logger.debug("Got bitset with cardinality " + car + " at " + stop);
			return res;
		} catch (IOException e) {
			throw new IndexException(e);
		}
	}

	/**
	 * Returns a Bitset corresponding to the hits of a Lucene query.
	 * 
	 * @param query
	 * @return
	 * @throws IndexException
	 */
	public BitSet getResultBitSet(Object query) throws IndexException {
		if (query instanceof Query) {
			try {
				Searcher s = getSearcher();
				// The bitset is sized to maxDoc, so every document number the search hands to
				// collect fits.
				BitCollector collector = new BitCollector(s.maxDoc());
				s.search((Query) query, collector);
				return collector.getBitSet();
			} catch (IOException e) {
				throw new IndexException(e);
			}
		} else {
			throw new RuntimeException("query Object muss be a instance of org.apache.lucene.search.Query!");
		}
	}

	/**
	 * Returns the cached attribute values, computing them on first use.
	 * 
	 * @return
	 * @throws IndexException
	 */
	public Map<String, List<TermBitSet>> getAttributeValuesAsMap() throws IndexException {
		// The null check is unsynchronized, so concurrent first calls may each rebuild the cache.
		if (fieldValues == null) {
			updateAttributeValues();
			return fieldValues;
		} else {
			return fieldValues;
		}
	}

	/**
	 * The searcher and reader are set to null so the next get reopens them and sees committed
	 * changes. They are not closed: a caller may still search with them or read its hits. Their
	 * files are released once nothing refers to them any more.
	 */
	private synchronized void resetReaders() {
		is = null;
		ir = null;
	}

	private void updateAttributeValues() throws IndexException {

		Map<String, List<TermBitSet>> newFieldValues = new HashMap<String, List<TermBitSet>>();
		Map<String, BitSet> newMimeTypeInfo = new HashMap<String, BitSet>();
		Map<String, BitSet> newRepoInfo = new HashMap<String, BitSet>();

		// skipped when executed from the command line
		if (this.getExecutionFromCommandLine()) {
			logger.debug("Not updating attribute values due to crawl from command line");
			return;
		}

		List<String> fields = new ArrayList<String>();
		fields.add("source");
		fields.add("mimetype");
		fields.add("repository");
		fields.add("language");
		fields.add("scope");

		// Opening a fresh reader makes the bitsets reflect the index as it stands now.
		resetReaders(); // reset readers

		for (String f : fields) {
			try {
				// terms(Term) positions the enum at the first term of field f at or after "". The
				// loop stops when the field changes.
				TermEnum te = getIndexReader().terms(new Term(f, ""));

				List<TermBitSet> fieldList = new ArrayList<TermBitSet>();
				Term t = null;
				while ((t = te.term()) != null && t.field().equals(f)) {
					TermBitSet tb = new TermBitSet(t.text(), getFilterBitSet(f, t.text()));
					fieldList.add(tb);
					if (f.equals(Fd.mimetype))
						newMimeTypeInfo.put(t.text(), tb.bs);
					if (f.equals(Fd.repository))
						newRepoInfo.put(t.text(), tb.bs);
					// Advances before the debug line, but t still holds the term being logged.
					// That line builds the filter a second time.
					te.next();
					logger.debug("Adding " + t.text() + " with cardinality "
							+ getFilterBitSet(f, t.text()).cardinality() + " for field " + f);
				}
				logger.debug("Added " + fieldList.size() + " different terms for field " + f);
				newFieldValues.put(f, fieldList);
				te.close();
			} catch (IOException e) {
				throw new IndexException(e);
			}
		}
		fieldValues = newFieldValues;
		mimeTypeInfo = newMimeTypeInfo;
		repoInfo = newRepoInfo;

		// Drops the reader the bitsets came from. Their document numbers stay valid only until
		// the index changes.
		resetReaders(); // reset readers
	}

	/**
	 * struct with strings for field definitions
	 */
	public static class Fd {
		public static final String id = "id";
		public static final String uri = "uri";
		public static final String label = "label";
		public static final String content = "content";
		public static final String context = "context";
		public static final String mimetype = "mimetype";
		public static final String created = "created";
		public static final String changed = "changed";
		public static final String source = "source";
		public static final String repository = "repository";
		public static final String pages = "pages";
		public static final String size = "size";
		public static final String scope = "scope";
		public static final String genre = "genre";
		public static final String language = "language";

		// return default fields
		public static List<String> getDefaults() {
			List<String> defaults = new ArrayList<String>();
			defaults.add(content);
			defaults.add(context);
			return defaults;
		}
	}

	public IndexInfo getIndexInfo() throws IndexException {

		IndexInfo io = new IndexInfo();
		try {
			io.setIndexSize(getIndexReader().numDocs());
			io.setIndexUpdate(new Date(IndexReader.lastModified(idx)));
			io.setVersion(getIndexReader().getVersion());

			List<TermFreq> mimeList = new ArrayList<TermFreq>();
			List<TermFreq> repoList = new ArrayList<TermFreq>();
			// the bit sets of the mimetype and repository fields, filled by updateAttributeValues
			for (String key : mimeTypeInfo.keySet()) {
				mimeList.add(new TermFreq(key, mimeTypeInfo.get(key).cardinality()));
			}
			for (String key : repoInfo.keySet()) {
				repoList.add(new TermFreq(key, repoInfo.get(key).cardinality()));
			}
			io.setMimeTypeInfo(mimeList);
			io.setRepoInfo(repoList);
			return io;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IndexException(e);
		}
	}

	/**
	 * mask special lucene characters to escape the stuff
	 * 
	 * @param s
	 * @return
	 */
	public static String escapeQueryChars(String s) {
		// Prefixes a backslash before each query syntax character and whitespace, e.g. "a+b c"
		// becomes "a\+b\ c".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// These characters are part of the query syntax and must
			// be escaped
			if (c == '\\' || c == '+' || c == '-' || c == '!' || c == '(' || c == ')' || c == ':'
					|| c == '^' || c == '[' || c == ']' || c == '\"' || c == '{' || c == '}'
					|| c == '~' || c == '*' || c == '?' || c == '|' || c == '&'
					|| Character.isWhitespace(c)) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public void requestOptimize() {
		optRequested = true;
	}

	public void requestCommit() {
		commitRequested = true;
	}

	/**
	 * If a thread is already running, it drains the new item. Otherwise a new thread starts. The
	 * flag is checked and set under the manager's lock, which the thread takes as it ends.
	 */
	private synchronized void updateIndex() {

		if (runningIndexThread) {
			logger.debug("Index Thread is running " + indexQueue.size() + " items in queue");
		} else {
			if (indexQueue.size() > 0) {
				logger.info("Starting new Index Thread with " + indexQueue.size()
						+ " items in queue");
				startIndexThread();
			} else {
				logger.warn("Update index request although no items to index");
			}
		}
	}

	private void startIndexThread() {
		// The flag is set before the thread starts, so a second call right after this one does not
		// launch another thread.
		runningIndexThread = true;
		Thread t = new Thread("Index Thread") {
			public void run() {
				IndexWriter w = null;
				int iSize = 0;
				boolean drained = false;
				try {
					while (indexQueue.size() > 0) {
						logger.debug("Index queque size is " + indexQueue.size());
						int n = 0;
						// create new Index Writer
						while (w == null) {
							if (IndexReader.isLocked(FSDirectory.getDirectory(idx))) {
								n++;
								logger.info("Index is locked - waiting for 5 seconds");
								Thread.sleep(5000);
							} else {
								// create=false appends to the existing index. It fails if idx
								// holds no index yet, for example while running on the dummy
								// index.
								w = new IndexWriter(FSDirectory.getDirectory(idx), false,
										new StandardAnalyzer());
							}
						}
						// Remove Item from Queue
						IndexItem i = indexQueue.remove(0);
						switch (i.operation) {
						case IndexItem.ADD:
							w.addDocument(createDocument(i.item));
							break;
						case IndexItem.DEL:
							// Deletes every document with this id, because id is stored
							// untokenized.
							w.deleteDocuments((new Term("id", i.item.getId())));
							break;
						case IndexItem.UPD:
							w.updateDocument((new Term("id", i.item.getId())), createDocument(i.item));
							break;
						}
						// Optimize and commit both close the writer, so the next queued item
						// reopens it. The attribute cache is rebuilt after each close.
						if (optRequested) {
							logger.info("Optimizing index and committing changes");

							iSize = w.docCount();
							Long optimizeTime = null;
							if (logger.isDebugEnabled()) {
								optimizeTime = System.currentTimeMillis();
							}
							w.optimize();
							if (logger.isDebugEnabled() && (optimizeTime != null)) {
								logger.debug("Index optimization "
										+ createPerformanceLogEntry(optimizeTime));
							}
							optRequested = false;
							w.close();
							commitRequested = false;
							w = null;
							updateAttributeValues();
						} else if (commitRequested) {
							logger.info("Committing index changes");
							if (w != null) {
								iSize = w.docCount();
								w.close();
							}
							commitRequested = false;
							w = null;
							updateAttributeValues();
						}
						//sleep a short time when no files in queque (performance optimization)
						if(indexQueue.size()==0){
							Thread.sleep(500);
						}
					}
					drained = true;
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				} finally {
					try {
						// Any writer still open is closed here, so queued changes are committed
						// when the thread ends, even after an error.
						if (w != null) {
							iSize = w.docCount();
							w.close();
							w = null;
							updateAttributeValues();
						}
						logger.info("Finishing index thread with index queue size "
								+ indexQueue.size() + " and " + iSize + " documents in index");
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
					// Items added after the loop's last check start the next thread here, unless
					// this one ended on an error: then they wait for the next add, delete or update.
					synchronized (IndexManager.this) {
						runningIndexThread = false;
						if (drained && indexQueue.size() > 0)
							startIndexThread();
					}
				}
			}
		};
		t.start();
	}

	/**
	 * 
	 * @param startTime
	 *            time at the start of the performance measurement
	 * @return string containing the duration of the performance measurement and a short description
	 */
	private String createPerformanceLogEntry(Long startTime) {
		return " took " + ((System.currentTimeMillis() - startTime) / (float) 1000) + " sec";
	}

	/**
	 * set the State of Execution for Command Line
	 * 
	 * @param value
	 */
	public void setExecutionFromCommandLine(boolean value) {
		executionFromCommandLine = value;
	}

	public boolean getExecutionFromCommandLine() {
		return executionFromCommandLine;
	}

	class IndexItem {
		public static final int ADD = 1;
		public static final int DEL = 2;
		public static final int UPD = 3;
		int operation;
		Indexable item;

		public IndexItem(int operation, Indexable item) {
			this.operation = operation;
			this.item = item;
		}
	}

	@SuppressWarnings("deprecation")
	public class BitCollector extends HitCollector {
		private BitSet bs;

		public BitCollector(int indexSize) {
			bs = new BitSet(indexSize);
		}

		@Override
		public void collect(int id, float score) {
			bs.set(id, true);
		}

		public BitSet getBitSet() {
			return bs;
		}
	}

	public static void main(String[] args) throws Exception {
		// The literal holds the Unicode replacement character. Its byte length differs between
		// ISO-8859-1 (1) and UTF-8 (3).
		String query = "H\ufffdlloWelt";
		query = query.trim();
		if (query.contains(" ")) {
			System.out.println(query);
		}

		byte[] bd = query.getBytes("ISO-8859-1");

		System.out.println(bd.length);

		byte[] bu = query.getBytes("UTF-8");

		System.out.println(bu.length);

		System.out.println(query);

		System.out.println("iso-88591-1 : " + new String(bd));
		System.out.println("UTF-8 : " + new String(bu).intern());
	}
}
