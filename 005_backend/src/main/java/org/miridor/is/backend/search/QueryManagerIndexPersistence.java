package org.miridor.is.backend.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumberTools;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.apache.solr.util.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.ClickMetadata;
import org.miridor.is.api.data.EntityFreq;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.InformationNeed;
import org.miridor.is.api.data.InformationNeedSet;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.api.data.QueryMetadata;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.backend.session.SessionManager;
import org.miridor.is.backend.util.Path;

/**
 * Query log persistence backed by two Lucene indexes: one holding query
 * metadata and one holding click metadata.
 */
public class QueryManagerIndexPersistence extends QueryManagerPersistence
{
	static final Logger log = LoggerFactory.getLogger(QueryManagerIndexPersistence.class);
	
	// Query Metadata Index directory
	private String qIdx = "userdata/index/lucene/qIndex";
	// Click Metadata Index directory
	private String cIdx = "userdata/index/lucene/cIndex";
	
	/**
	 * True only between opening a writer and closing it successfully. Once it is false, the next
	 * getter call reopens the writer.
	 */
	private static boolean qIndexInitialized = false;
	private static boolean cIndexInitialized = false;
	
	/**
	 * Both writers and their initialized flags are static and shared by every instance. Each write
	 * opens, uses and closes its writer under the class lock, so no other thread or instance
	 * reopens or closes it meanwhile.
	 */
	private static IndexWriter qIndexWriter = null;
	private static IndexWriter cIndexWriter = null;
		

	public QueryManagerIndexPersistence()
	{
		// If path resolution fails, the relative default paths are kept.
		try {
			qIdx = Path.getPath(qIdx);
			cIdx = Path.getPath(cIdx);
		} catch (FileException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setSessionManager(SessionManager sm)
	{
		this.sm = sm;
	}
	
	@Override
	public List<TermFreq> getPopularQueries(int number, long since)
	{
		List<TermFreq> topQueries = new ArrayList<TermFreq>();
		
		// Matches every query document through its qid prefix.
		String qry = "q*";
		
		Searcher searcher = getQueryIndexSearcher();
		if (searcher == null) return topQueries;
		
		Analyzer analyzer = new StandardAnalyzer();
		QueryParser qParser = new QueryParser("qid", analyzer);
		// Sorts descending on the needexec string, most executed first. The value is stored in
		// NumberTools form, whose strings sort as the numbers do.
		SortField sf = new SortField("needexec", SortField.STRING, true);
		Sort sorting  = new Sort(sf);
		
		Hits hits;
		try {
			hits = searcher.search(qParser.parse(qry), sorting);
			// Only the first number hits, in index sort order, are read. The relative sizing and
			// the re-sort below then apply only to that subset.
			int num = Math.min(hits.length(), number);
	        for (int i = 0; i < num; i++)
	        {
	      	  Document doc = hits.doc(i);
	      	  topQueries.add(new TermFreq(doc.get("needstring"), (int)NumberTools.stringToLong(doc.get("needexec"))));
	        }

		} catch (CorruptIndexException e1) {
			e1.printStackTrace();
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			closeSearcher(searcher);
		}
		
		TermFreq.setRelativeSizes(topQueries);
		Collections.sort(topQueries);
		// Takes the first min entries in TermFreq's natural order. For example, with number 5 and
		// 3 entries, all 3 are returned.
		int min = Math.min(number, topQueries.size());
		List<TermFreq> resQ = new ArrayList<TermFreq>();
		for (int i = 0; i < min; i++)
			resQ.add(topQueries.remove(0));
		
		return resQ;
		
	}
	
	/**
	 * 
	 * Aggregates various unsatisfied information needs into clusters which should all belong
	 * to the same information need. Those clusters should help to see how different needs
	 * correspond to each other.
	 *
	 */
	@Override
	public List<InformationNeedSet> getUnsatisfiedQueriesAggregations(int number)
	{
		List<InformationNeedSet> res = new ArrayList<InformationNeedSet>();
		
		List<QueryMetadata> qFw = getUnsatisfiedQueriesWithFewHits(number, 0);
		List<QueryMetadata> qCl = getUnsatisfiedQueriesWithManyDifferentClicks(number);
		List<QueryMetadata> qBr = getUnsatisfiedQueriesWithMuchBrowsing(number);

		int i = 0;
		
        // Each pass that finds a candidate adds exactly one cluster, so res never grows past
        // number.
        while (res.size() < number)
        {
           QueryMetadata qm = null;
           // Takes one candidate in turn from each of the three lists. When the list for a slot is
           // empty, that slot adds nothing to this pass.
           switch (i++ % 3)
           {
              case 0 : if (qFw.size() > 0) qm = qFw.remove(0); break;
              case 1 : if (qCl.size() > 0) qm = qCl.remove(0); break;
              case 2 : if (qBr.size() > 0) qm = qBr.remove(0); break;
           }

           if (qm != null)
           {
        	   log.info("QM is " + qm.getNeedString());
        	   InformationNeedSet ins = new InformationNeedSet();
        	   ins.setLabel(qm.getNeedString());
        	   List<InformationNeed> qml = new ArrayList<InformationNeed>();
        	   // TODO think about exclude query property, and, to be honest, number too...
        	   List<QueryMetadata> qmm = getRelatedQueries(qm.getNeedString(), 10, false);
        	   log.info("Related queries size: " + qmm.size());
        	   qml.addAll(qmm);
        	   ins.setInformationNeeds(qml);
        	   // Removes every related query from all three lists so it does not start its own
        	   // cluster later. This removal relies on QueryMetadata equality, because the list
        	   // elements are new objects built from index documents.
        	   qFw.removeAll(qmm); qCl.removeAll(qmm); qBr.removeAll(qmm);
        	   res.add(ins);
           }
           else log.error("AggregateQM is null");
           
           // Stops when all three lists are empty, so fewer than number clusters can come back. If
           // number is 0 or less, the loop never runs.
           if ((qFw.size() == 0) && (qCl.size() == 0) && (qBr.size() == 0)) break;
        }
		
		return res;
	}
	
	/**
	 * TODO factor out common getUnsatisfied* methods, think about compositional design of
	 * unsatisfied information needs, and possibly refactor Comparator classes as well
	 * 
 	 * Return the unsatisfied queries with the fewest result hits, yet.
	 * 
	 * @param number - the number of unsatisfied queries to return.
	 * @return a list of unsatisfied queries
	 */
	@Override
	public List<QueryMetadata> getUnsatisfiedQueriesWithFewHits(int number, long since)
	{
		List<QueryMetadata> qm = getAllQueryMetadata();
		
		Collections.sort(qm,InformationNeed.FEW_RESULTS_NEED);
		
		int min = Math.min(qm.size(),number);
		List<QueryMetadata> res = new ArrayList<QueryMetadata>();
		for (int i = 0; i < min; i++)
			res.add(qm.get(i));
		
		return res;
	}
    
	/**
     * Return the unsatisfied queries ordered by the many-clicks criterion.
     * 
     * @param number - the number of unsatisfied queries to return.
     * @return a list of unsatisfied queries
     */
    @Override
    public List<QueryMetadata> getUnsatisfiedQueriesWithManyDifferentClicks(int number)
    {
        List<QueryMetadata> qm = getAllQueryMetadata();
        Collections.sort(qm,InformationNeed.MANY_CLICKS_NEED);
        int min = Math.min(qm.size(),number);
        List<QueryMetadata> res = new ArrayList<QueryMetadata>();
        for (int i = 0; i < min; i++)
            res.add(qm.get(i));
        return res;
    }
    
    
    /**
     * Return the unsatisfied queries ordered by the much-browsing criterion.
     * 
     * @param number - the number of unsatisfied queries to return.
     * @return a list of unsatisfied queries
     */
    @Override
    public List<QueryMetadata> getUnsatisfiedQueriesWithMuchBrowsing(int number)
    {
        List<QueryMetadata> qm = getAllQueryMetadata();
        Collections.sort(qm,InformationNeed.MUCH_BROWSING_NEED);
        int min = Math.min(qm.size(),number);
        List<QueryMetadata> res = new ArrayList<QueryMetadata>();
        for (int i = 0; i < min; i++)
            res.add(qm.get(i));
        return res;
    }
	
	@Override
	public List<EntityFreq<RepositoryInfo>> getPopularSources(int number, long since)
	{
		List<EntityFreq<RepositoryInfo>> topRepos = new ArrayList<EntityFreq<RepositoryInfo>>();
		
		// TODO implement
		
		return topRepos;
	}
	
	@Override
	public List<EntityFreq<Indexable>> getPopularResults(int number, long since)
	{
		Map<String,Integer> res = new HashMap<String,Integer>();
		List<EntityFreq<Indexable>> topResults = new ArrayList<EntityFreq<Indexable>>();
		
		// The wildcard on the cid field is meant to match every click document. Documents stored
		// with an empty cid do not start with c and are left out.
		String qry = "c*";
		
		Searcher searcher = getClickIndexSearcher();
		if (searcher == null) return topResults;
		
		Analyzer analyzer = new StandardAnalyzer();
		QueryParser qParser = new QueryParser("cid", analyzer);
		
		Hits hits;
		try {
			hits = searcher.search(qParser.parse(qry));
			for (int i=0; i< hits.length(); i++)
			{
			  Document doc = hits.doc(i);
			  String docId = doc.get("subject");
			  int frq = (int)NumberTools.stringToLong(doc.get("clicks"));
			  // Sums the clicks of every query that led to the same subject URI. For example, two
			  // documents with 3 and 4 clicks on the same URI give 7.
			  if (res.containsKey(docId))
			  {
				  Integer in = res.get(docId);
				  res.put(docId, in.intValue() + frq);
			  }
			  else
			  {
				  res.put(docId, frq);
			  }
			}
		} catch (CorruptIndexException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeSearcher(searcher);
		}
		
		for (String docId : res.keySet())
		{
			// Only the URI is known here, so it serves as the id, the uri and the label at once.
			KnowledgeArtifact ka = new KnowledgeArtifact();
			ka.setId(docId);
			ka.setUri(docId);
			ka.setLabel(docId);
			EntityFreq<Indexable> ef = new EntityFreq<Indexable>(ka,res.get(docId).intValue());
			topResults.add(ef);
		}
		
		Collections.sort(topResults);
		int min = Math.min(number, topResults.size());
		List<EntityFreq<Indexable>> resQ = new ArrayList<EntityFreq<Indexable>>();
		for (int i = 0; i < min; i++)
			resQ.add(topResults.remove(0));
	  return resQ;
	}
	
	@Override
	public List<QueryMetadata> getRelatedQueries(String query, int max, boolean excludeQuery) 
	{
		List<QueryMetadata> res = new ArrayList<QueryMetadata>();
		
		Searcher searcher = getQueryIndexSearcher();
		if (searcher == null) return null;
		
		Analyzer analyzer = new StandardAnalyzer();
		QueryParser qParser = new QueryParser("needstring", analyzer);
		Hits hits;
		try {
			// needstring is tokenized, so this matches any document that shares an analyzed term.
			// The query text goes through QueryParser syntax, and a parse error yields an empty
			// list.
			hits = searcher.search(qParser.parse(query));
			int cnt = hits.length();
			for (int i=0; i< cnt && res.size() < max; i++)
			{
			  Document doc = hits.doc(i);
			  // With excludeQuery set, hits whose needstring equals the query exactly are skipped.
			  // They do not count toward max.
			  if (!doc.get("needstring").equals(query))
				  res.add(getQueryMetadata(doc));
			  else if (!excludeQuery)
				  res.add(getQueryMetadata(doc));
			}
			
		} catch (Exception e1) {
			log.error(e1.getMessage(), e1);
			return res;
		} finally {
			closeSearcher(searcher);
		}
		
		return res;
	}
	
	@Override
	public List<TermFreq> getTags(String knowledgeArtefactURI) 
	{
		List<TermFreq> tags = new ArrayList<TermFreq>();
		
		Searcher searcher = getClickIndexSearcher();
		if (searcher == null) return tags;
		
		Hits hits;
		try {
			hits = searcher.search(new TermQuery(new Term("subject", knowledgeArtefactURI)));
			for (int i = 0; i < hits.length(); i++)
			{
				Document doc = hits.doc(i);
				int n = (int)NumberTools.stringToLong(doc.get("clicks")); 
				// Each hit's qid is resolved in the query index. A click whose query that lookup
				// does not find once gives no tag.
				QueryMetadata qm = getQueryMetadata(doc.get("qid"));
				if (qm != null)
					tags.add(new TermFreq(qm.getNeedString(),n));
			}
		} catch (CorruptIndexException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeSearcher(searcher);
		}
		// Sorts first and sets relative sizes afterwards, the reverse of the order used in
		// getPopularQueries.
		Collections.sort(tags);
		TermFreq.setRelativeSizes(tags);
		return tags;
	}
	
	@Override
	public InformationNeed getInformationNeed(String query)
	{
		// The query id is derived from the text with the prefix "q", which is why the q* wildcard
		// selects every query document.
		return getQueryMetadata(getHashID("q", query));
	}

	//---------------------------------------------------------------------------------//

	/**
	 * Retrieve ALL queries and their metadata.
	 * FIXME Dirty hack, replace by less data expensive implementation
	 * which does not retrieve the whole Lucene document.
	 * 
	 * @return a list of all queries
	 */
	private List<QueryMetadata> getAllQueryMetadata()
	{
		List<QueryMetadata> topQueries = new ArrayList<QueryMetadata>();
		
		// Matches every query document through its qid prefix.
		String qry = "q*";
		
		Searcher searcher = getQueryIndexSearcher();
		if (searcher == null) return topQueries;
		
		Analyzer analyzer = new StandardAnalyzer();
		QueryParser qParser = new QueryParser("qid", analyzer);
		
		Hits hits;
		try {
			hits = searcher.search(qParser.parse(qry));
			for (int i=0; i< hits.length(); i++)
			{
			  QueryMetadata qm = getQueryMetadata(hits.doc(i));
			  topQueries.add(qm);
			}
		} catch (CorruptIndexException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeSearcher(searcher);
		}
		return topQueries;
	}
	
    //---------------------------------------------------------------------------------//
    
    /**
     * Look up the metadata stored for a query id.
     * @param qid - the query id
     * @return - the query metadata, or null if there is no single match
     */
    @Override
    protected QueryMetadata getQueryMetadata(String qid)
    {
        QueryMetadata qm = null;
        
        Searcher searcher = getQueryIndexSearcher();
        if (searcher == null) return null;
        
        try {
            Hits hits = searcher.search(new TermQuery(new Term("qid", qid)));
            // Zero hits and duplicate hits both lead to null.
            if (hits.length() != 1)
            {
                System.out.println("No query metadata for query: "
                        + qid + " hits: " + hits.length());
            } else
            {
                Document hit = hits.doc(0);
                qm = getQueryMetadata(hit);
            }
        } catch (Exception e1)
        {
            log.error(e1.getMessage(), e1);
            return qm;
        } finally
        {
            closeSearcher(searcher);
        }
        
        return qm;
    }
    
    //---------------------------------------------------------------------------------//
    
    // remember always add both cid and qid metadata if you add one...
	private Document createCDocument(ClickMetadata cm)
	{
		Document document = new Document();
		
		// Empty strings take the place of null, so every field is always present. Fields holding
		// empty strings are stored but cannot be told apart from null.
		document.add(new Field("cid",cm.getCID() == null ? "" : cm.getCID(),Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("qid",cm.getClickQueryId() == null ? "" : cm.getClickQueryId(), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("subject", cm.getClickSubjectURI() == null ? "" : cm.getClickSubjectURI(), Field.Store.YES, Field.Index.UN_TOKENIZED));

		// NumberTools strings sort in the same order as the numbers, which keeps range and sort
		// queries on these fields consistent.
		document.add(new Field("clicks", NumberTools.longToString(cm.getClicks()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("position", NumberTools.longToString(cm.getPosition()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("recency", NumberTools.longToString(cm.getRecency()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("repoid", NumberTools.longToString(cm.getRepoId()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		
		// A missing date is stored as an empty string. Reading it back, DateTools.stringToDate
		// fails on it, and getClickMetadata leaves that click's dates unset.
		document.add(new Field("firstdate", cm.getFirstDate() == null ? "" : DateTools.dateToString(cm.getFirstDate(), DateTools.Resolution.MILLISECOND), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("lastdate", cm.getLastDate() == null ? "": DateTools.dateToString(cm.getLastDate(), DateTools.Resolution.MILLISECOND), Field.Store.YES, Field.Index.UN_TOKENIZED));
		
		return document;
	}
	
	private Document createQDocument(QueryMetadata qm)
	{
		Document document = new Document();
		
		document.add(new Field("qid", qm.getQueryId() == null ? "" : qm.getQueryId(), Field.Store.YES, Field.Index.UN_TOKENIZED));
		// Only the need string and the user lists are tokenized, so they can be searched by word.
		// All the other fields match exactly.
		document.add(new Field("needstring", qm.getNeedString() == null ? "" : qm.getNeedString(), Field.Store.YES, Field.Index.TOKENIZED));
		document.add(new Field("needexec", NumberTools.longToString(qm.getNeedExecutions()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("needexecclick", NumberTools.longToString(qm.getNeedExecutionsWithoutResultClick()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		// The float fields use Solr's sortable string encoding, and reading them back must use
		// SortableStr2float.
		document.add(new Field("needexecratio", NumberUtils.float2sortableStr(qm.getNeedExecutionsWithoutResultClickRatio()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("clickexecratio", NumberUtils.float2sortableStr(qm.getClicksPerNeedExecutionRatio()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("recency", NumberTools.longToString(qm.getRecency()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("firstdate", qm.getFirstDate() == null ? "" : DateTools.dateToString(qm.getFirstDate(), DateTools.Resolution.MILLISECOND), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("lastdate", qm.getLastDate() == null ? "" : DateTools.dateToString(qm.getLastDate(), DateTools.Resolution.MILLISECOND), Field.Store.YES, Field.Index.UN_TOKENIZED));
		
		document.add(new Field("resulthits", NumberTools.longToString(qm.getResultHits()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("avglocalndf", NumberUtils.float2sortableStr(qm.getAverageLocalNDF()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("sizelocalndf", NumberTools.longToString(qm.getSizeLocalNDFUsers()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("sizequeryusers", NumberTools.longToString(qm.getSizeQueryUsers()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		
		document.add(new Field("needexecpages", NumberTools.longToString(qm.getNeedExecutionsWithFurtherPages()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("needexecpageratio", NumberUtils.float2sortableStr(qm.getNeedExecutionsWithFurtherPagesRatio()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("needexecavgpage", NumberUtils.float2sortableStr(qm.getNeedExecutionsWithFurtherPagesAveragePages()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		
		document.add(new Field("resultclicks", NumberTools.longToString(qm.getResultClicks()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add(new Field("uniqueresults", NumberTools.longToString(qm.getUniqueClickedResults()), Field.Store.YES, Field.Index.UN_TOKENIZED));
		
		document.add(new Field("localndfusers", QueryManager.toCSV(qm.getLocalNDFUsers()), Field.Store.YES, Field.Index.TOKENIZED));
		document.add(new Field("queryusers", QueryManager.toCSV(qm.getQueryUsers()), Field.Store.YES, Field.Index.TOKENIZED));
		document.add(new Field("publicusers", QueryManager.toCSV(qm.getPublicQueryUsers()), Field.Store.YES, Field.Index.TOKENIZED));
		
		return document;
	}

	// TODO check the "create" parameter
	
	@Override
	protected void addClick(ClickMetadata cm)
	{
		synchronized (QueryManagerIndexPersistence.class) {
			try {
				IndexWriter iw = getClickIndexWriter();
				iw.addDocument(createCDocument(cm));
				closeClickIndexWriter();
			} catch (CorruptIndexException e) {
				e.printStackTrace();
			} catch (IndexException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void updateClick(ClickMetadata cm)
	{
		synchronized (QueryManagerIndexPersistence.class) {
			try {
				IndexWriter iw = getClickIndexWriter();
				// Replaces every click document whose cid term matches exactly. The cid field is
				// untokenized, so the term has to be the stored id verbatim.
				iw.updateDocument(new Term("cid", cm.getCID()), createCDocument(cm));
				closeClickIndexWriter();
			} catch (CorruptIndexException e) {
				e.printStackTrace();
			} catch (IndexException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void addQuery(QueryMetadata qm)
	{
		synchronized (QueryManagerIndexPersistence.class) {
			try {
				IndexWriter iw = getQueryIndexWriter();
				iw.addDocument(createQDocument(qm));
				closeQueryIndexWriter();
			} catch (CorruptIndexException e) {
				e.printStackTrace();
			} catch (IndexException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void updateQuery(QueryMetadata qm)
	{
		synchronized (QueryManagerIndexPersistence.class) {
			try {
				IndexWriter iw = getQueryIndexWriter();
				// Replaces every document whose untokenized qid equals the query id with a freshly
				// built one. A null query id gives a null term, whereas createQDocument stores an
				// empty qid instead.
				iw.updateDocument(new Term("qid", qm.getQueryId()), createQDocument(qm));
				closeQueryIndexWriter();
			} catch (CorruptIndexException e) {
				e.printStackTrace();
			} catch (IndexException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Each update rewrites the whole click document and then closes the writer, so one
				// call costs an optimize and a close on the click index.
				e.printStackTrace();
			}
		}
	}
	
	//---------------------------------------------------------------------------------//
	
	/**
	 * Return the query index writer, opening it if it does not exist or was closed.
	 */
	private IndexWriter getQueryIndexWriter() throws IndexException
	{
		// create index writer if does not exist or it is closed
		if (qIndexWriter == null || !qIndexInitialized)
		{
			try
			{
				// The false is autoCommit: the index at qIdx is created if it does not exist yet, and
				// the changes show when the writer is closed. If opening fails, that is thrown, so no
				// missing or closed writer is handed out.
				qIndexWriter = new IndexWriter(FSDirectory.getDirectory(qIdx),false,new StandardAnalyzer());
				qIndexInitialized = true;
			} catch (Exception e)
			{
				throw new IndexException(e);
			}
		}
		
		return qIndexWriter;
	}

	private int closeQueryIndexWriter() throws IndexException
	{
		int ret = -1;
		
		try
		{
			// Optimizes, reads the document count and closes the writer on every write. If any of
			// these steps throws, the flag stays true and the next getQueryIndexWriter call reuses
			// the same writer. The method returns -1 whenever a step fails.
			qIndexWriter.optimize();
			ret = qIndexWriter.docCount();
			qIndexWriter.close();
			qIndexInitialized = false;
		} catch (Exception e)
		{
			System.out.println(e);
		}
		
		return ret;
	}

	private Searcher getQueryIndexSearcher()
	{
		IndexSearcher is = null;
		try
		{
			is = new IndexSearcher(qIdx);
		} catch (Exception e)
		{
			System.out.println("getQueryIndexSearcher(): " + e);
		}
		
		return is;
	}

	//---------------------------------------------------------------------------------//
	
	private IndexWriter getClickIndexWriter() throws IndexException
	{
		// create index writer if does not exist or it is closed
		if (cIndexWriter == null || !cIndexInitialized)
		{
			try
			{
				cIndexWriter = new IndexWriter(FSDirectory.getDirectory(cIdx),false,new StandardAnalyzer());
				cIndexInitialized = true;
			} catch (Exception e)
			{
				throw new IndexException(e);
			}
		}
		
		return cIndexWriter;
	}

	private int closeClickIndexWriter() throws IndexException
	{
		int ret = -1;
		
		try
		{
			cIndexWriter.optimize();
			ret = cIndexWriter.docCount();
			cIndexWriter.close();
			cIndexInitialized = false;
		} catch (Exception e)
		{
			System.out.println(e);
		}
		
		return ret;
	}

	private Searcher getClickIndexSearcher()
	{
		IndexSearcher is = null;
		try
		{
			is = new IndexSearcher(cIdx);
		} catch (Exception e)
		{
			System.out.println("getClickIndexSearcher(): " + e);
		}
		
		return is;
	}

	/**
	 * Closes a searcher a read call opened, and with it the index files it holds open.
	 */
	private void closeSearcher(Searcher searcher)
	{
		try
		{
			searcher.close();
		} catch (IOException e)
		{
			System.out.println("closeSearcher(): " + e);
		}
	}
	
	//---------------------------------------------------------------------------------//
    
    /**
     * Get the click metadata for that query and KnowledgeArtifact URI.
     * 
     * @param qID - query id
     * @param url - URL of knowledge artifact
     * @return click metadata for that query and knowledge artifact
     */
    @Override
    protected ClickMetadata getClickMetadata(String qID, String url)
    {
        ClickMetadata cm = null;
        List<ClickMetadata> cml = getClickMetadata(qID);
        for (ClickMetadata cmx : cml)
        {
            // When several clicks match the URL, the last one wins. A stored empty subject never
            // equals a non-null URL.
            if (cmx.getClickSubjectURI().equals(url)) cm = cmx;
        }
        return cm;
    }
	
	/**
	 * Retrieve all click metadata recorded for a query id.
	 * @param qid - the query id
	 * @return - a list of click metadata for this query
	 */
	private List<ClickMetadata> getClickMetadata(String qid)
	{
		List<ClickMetadata> res = new ArrayList<ClickMetadata>();
		
		Searcher searcher = getClickIndexSearcher();
		if (searcher == null) return res;
		
		// TODO allow for wildcards
		Analyzer analyzer = new StandardAnalyzer();
		// The qid goes through the parser and the analyzer, while the stored qid is untokenized.
		// Ids that the analyzer changes may therefore fail to match.
		QueryParser qParser = new QueryParser("qid", analyzer);
		
		Query q;
		Hits hits;
		try {
			q = qParser.parse(qid);
			hits = searcher.search(q);
			
			for (int i=0; i< hits.length(); i++)
			{
				ClickMetadata cm = new ClickMetadata();
				Document doc = hits.doc(i);
				cm.setCID(doc.get("cid"));
				cm.setClickQueryId(doc.get("qid"));
				cm.setClickSubjectURI(doc.get("subject"));
				cm.setClicks(NumberTools.stringToLong(doc.get("clicks")));
				cm.setPosition(NumberTools.stringToLong(doc.get("position")));
				cm.setRecency(NumberTools.stringToLong(doc.get("recency")));
				cm.setRepoId(NumberTools.stringToLong(doc.get("repoid")));
				try {
					// If firstdate fails to parse, lastdate is skipped as well; the click is kept.
					cm.setFirstDate(DateTools.stringToDate(doc.get("firstdate")));
					cm.setLastDate(DateTools.stringToDate(doc.get("lastdate")));
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
				res.add(cm);
			}
		} catch (Exception e1) {
			log.error(e1.getMessage(), e1);
			return res;
		} finally {
			closeSearcher(searcher);
		}
		
		return res;
	}

	/**
	 * TODO check date retrieval
	 */
	private QueryMetadata getQueryMetadata(Document doc)
	{
		QueryMetadata qm = new QueryMetadata();
	    qm.setQueryId(doc.get("qid"));
	    qm.setNeedString(doc.get("needstring"));
	    // needexecratio, clickexecratio and needexecpageratio are written but not read back here.
	    qm.setNeedExecutions(NumberTools.stringToLong(doc.get("needexec")));
	    qm.setNeedExecutionsWithoutResultClick(NumberTools.stringToLong(doc.get("needexecclick")));
	    qm.setRecency(NumberTools.stringToLong(doc.get("recency")));
	    try {
			// If firstdate fails to parse, lastdate is skipped as well.
			qm.setFirstDate(DateTools.stringToDate(doc.get("firstdate")));
			qm.setLastDate(DateTools.stringToDate(doc.get("lastdate")));
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
	    
	    qm.setResultHits(NumberTools.stringToLong(doc.get("resulthits")));
	    qm.setAverageLocalNDF(NumberUtils.SortableStr2float(doc.get("avglocalndf")));
	    qm.setSizeLocalNDFUsers(NumberTools.stringToLong(doc.get("sizelocalndf")));
	    qm.setSizeQueryUsers(NumberTools.stringToLong(doc.get("sizequeryusers")));
	    
	    qm.setNeedExecutionsWithFurtherPages(NumberTools.stringToLong(doc.get("needexecpages")));
	    qm.setNeedExecutionsWithFurtherPagesAveragePages(NumberUtils.SortableStr2float(doc.get("needexecavgpage")));
	    
	    qm.setResultClicks(NumberTools.stringToLong(doc.get("resultclicks")));
	    qm.setUniqueClickedResults(NumberTools.stringToLong(doc.get("uniqueresults")));
	    qm.setLocalNDFUsers(QueryManager.fromCSV(doc.get("localndfusers")));
	    qm.setQueryUsers(QueryManager.fromCSV(doc.get("queryusers")));
	    qm.setPublicQueryUsers(QueryManager.fromCSV(doc.get("publicusers")));
	    
	    return qm;
	}
}
