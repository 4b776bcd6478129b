package org.miridor.is.backend.search;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.NumberTools;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.TextFragment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.QueryService;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.ContentFragment;
import org.miridor.is.api.data.Query;
import org.miridor.is.api.data.QueryInfo;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.data.ResultList2;
import org.miridor.is.api.data.ResultObject2;
import org.miridor.is.api.data.TermBitSet;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.exception.AttributeNotFoundException;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.api.exception.RepositoryNotFoundException;
import org.miridor.is.api.exception.SearchException;
import org.miridor.is.api.osgi.IndexManagerService;
import org.miridor.is.api.osgi.QueryManagerService;
import org.miridor.is.api.osgi.RepositoryService;
import org.miridor.is.backend.index.IndexManager;
import org.miridor.is.backend.util.ConfigInfoParser;
import org.miridor.is.backend.util.MimetypeManager;

/**
 * Keyword search, auto-completion and attribute value listing over the index behind
 * IndexManagerService, with client authentication checked before searching.
 */
public class QueryServiceImpl implements QueryService {

	static final Logger log = LoggerFactory.getLogger(QueryServiceImpl.class);
	/**
	 * Queries and performance use their own logger categories so each can be switched on
	 * independently.
	 */
	static final Logger qLog = LoggerFactory.getLogger("org.miridor.is.query");
	static final Logger qsPerformanceLog = LoggerFactory.getLogger("org.miridor.is.query.performance");  
	
	// caches the attribute values (e.g. mimetypes and sources) with the document frequencies in the index
	private Map<String,List<TermFreq>> attributeValuesTF;
	/**
	 * Bitsets of the documents holding each attribute value, keyed by attribute name.
	 * attributeValuesTF holds the counts derived from them.
	 */
	private Map<String,List<TermBitSet>> attributeValuesTS;
	
	// markers the highlighter puts around matched terms
	private static String highlightStart="/\\STRT\\/";
	private static String highlightStop="/\\STPT\\/";
	
	/*
	 * just for bean access
	 */
	
	/** an Instance of IndexManagerService */
	private IndexManagerService indexManagerService;
	
	/** an Instance of RepositoryService */
	private RepositoryService repositoryManager;
	
	/** an Instance of QueryManagerService */
	private QueryManagerService queryManager;

	/**
	 * Set the IndexManagerService via osgi.
	 * @param indexManagerService instance of IndexManagerService
	 */
	public void setIndexManagerService(IndexManagerService indexManagerService) {
		this.indexManagerService = indexManagerService;
	}
	
	/**
	 * Set the RepositoryService via osgi.
	 * @param repositoryService instance of RepositoryService
	 */
	public void setRepositoryService(RepositoryService repositoryService) {
		this.repositoryManager = repositoryService;
	}
	
	/**
	 * Set the QueryManagerService via osgi.
	 * @param queryManagerService instance of QueryManagerService
	 */
	public void setQueryManagerService(QueryManagerService queryManagerService) {
		this.queryManager = queryManagerService;
	}
	
	@Override
	public String echo(String txt) {
		// No separator is added, so "x" returns "returningx".
		return "returning"+txt;
	}
	
	@Override
	public ResultList2 executeKeywordQuery(ClientInfo ci, Query q)
			throws SecurityException, SearchException, IndexException {
		
		logClientInfo(ci, log);
		logQuery(q, log);
		
		//initializing of the performance logging
		//if logging for query performance is enabled (as debug), the start time will be initialized (avoid time measurement in production modus)  
		Long overallStartTime = null;
		Long indexAccessStart = null, indexSearchStart1 = null, indexSearchStart2 = null, rewriteQueryStart1 = null, rewriteQueryStart2 = null, getRefinementsStart1 = null, indexResBitSetStart = null, resultListCreationStart = null;
		
		// Timestamps are taken only when performance debug logging is on, so the timers cost
		// nothing otherwise.
		if (qsPerformanceLog.isDebugEnabled()){
			overallStartTime = System.currentTimeMillis();
		}
		
		qLog.debug("Incoming request from "+ci.getHost()+" with query "+q.getSearchString());
		
		checkSecurity(ci);
		
		//restrict the scope if the user check is enabled
		String scopeConstraints = "";
		try {
			if (ConfigInfoParser.getInstance().isCheckUser()) {
				
				scopeConstraints = getScopeConstraints(ci);
				log.debug("scopeConstraints :: "+scopeConstraints);
			}
		} catch (FileException e) {
			log.error("FileException",  e);
		}
		
		List<ResultObject2> results=new ArrayList<ResultObject2>();
		int numHits=0;
		
		//the Analyser actually used
		Analyzer analyzer = new StandardAnalyzer();
		
		BitSet bs = new BitSet();
		
		String userQuery = q.getSearchString();
		// Both parts begin with " AND ", so concatenating them still yields one chain of
		// conjunctions.
		String queryFieldsDisjoint = getQueryConstraints(q)+scopeConstraints;
		String[] fields = IndexManager.Fd.getDefaults().toArray(new String[IndexManager.Fd.getDefaults().size()]);
		
		//build a MultiFieldQueryParser from all fields
		Map<String, Float> boosts = getBoosts(fields);
		QueryParser qParser = new MultiFieldQueryParser(fields,analyzer, boosts);
		// AND as the default operator makes every unprefixed term required.
		qParser.setDefaultOperator(QueryParser.Operator.AND);

		
		org.apache.lucene.search.Query luceneQ = parseQuery(qParser,q.getSearchString(), "", false);
		luceneQ = addConstraints(qParser, luceneQ, queryFieldsDisjoint);

		//due to "too many boolean queries" exceptions
		BooleanQuery.setMaxClauseCount(100000);

		Sort sorting = getSort(q);
		
		//Refinements
		List<TermFreq> termFreqs;

		//search itself
		try {
		    //performance log: start time
			if (qsPerformanceLog.isDebugEnabled()){
				indexAccessStart = System.currentTimeMillis();
	    		}
			
			//performance log: start time for rewrite query method
			if (qsPerformanceLog.isDebugEnabled()){
				rewriteQueryStart1 = System.currentTimeMillis();
			}
			
			// Rewriting expands wildcard and similar queries into concrete terms before they are
			// searched.
			luceneQ = (org.apache.lucene.search.Query) indexManagerService.rewrite(luceneQ);

			//performance log: end time for rewrite query
			if (qsPerformanceLog.isDebugEnabled() && rewriteQueryStart1 != null){
				qsPerformanceLog.debug("Re-Write Query 1 "+createPerformanceLogEntry(ci, q, rewriteQueryStart1));
    	    } 
			
			//performance log: start time for getRefinements
			if (qsPerformanceLog.isDebugEnabled()){
				getRefinementsStart1 = System.currentTimeMillis();
			}
			
			termFreqs = new ArrayList<TermFreq>();

			//performance log: end time for getRefinements
			if (qsPerformanceLog.isDebugEnabled() && getRefinementsStart1 != null){
				qsPerformanceLog.debug("getRefinements 1 "+createPerformanceLogEntry(ci, q, getRefinementsStart1));
    	    } 
			
			//performance log: start time for index search
			if (qsPerformanceLog.isDebugEnabled()){
				indexSearchStart1 = System.currentTimeMillis();
			}
			
			Hits hits = (Hits) indexManagerService.search(luceneQ, sorting);

			//performance log: end time for index search
			if (qsPerformanceLog.isDebugEnabled() && indexSearchStart1 != null){
	    	    qsPerformanceLog.debug("Index Search 1 "+createPerformanceLogEntry(ci, q, indexSearchStart1));
    	    }  
			
			//performance log: end time for index access
			if (qsPerformanceLog.isDebugEnabled() && indexAccessStart != null){
	    	    qsPerformanceLog.debug("Index Acces "+createPerformanceLogEntry(ci, q, indexAccessStart));
	    	} 
			
			//performance log: start time for index getting result bitset
			if (qsPerformanceLog.isDebugEnabled()){
				indexResBitSetStart = System.currentTimeMillis();
			}

			// bs holds the matching document numbers. It is later intersected with the attribute
			// bitsets to count mimetypes and repositories within this result set.
			bs = indexManagerService.getResultBitSet(luceneQ);
			
			//performance log: end time for index getting result bitset
			if (qsPerformanceLog.isDebugEnabled() && indexResBitSetStart != null){
	    	    qsPerformanceLog.debug("getResultBitSet "+createPerformanceLogEntry(ci, q, indexResBitSetStart));
	    	} 
			
			log.debug("Received result BitSet with length "+bs.length()+" and cardinality "+bs.cardinality());
		
			//performance log: start time for creating resultList object
			if (qsPerformanceLog.isDebugEnabled()){
				resultListCreationStart = System.currentTimeMillis();
			}
		
		
			org.apache.lucene.search.Query luceneContentHighlightQuery = null;
			//building up the highlighting query			
			try{
				//same as the one above but without constraints, for higlighting
				luceneContentHighlightQuery = parseQuery(qParser, q.getSearchString(),"", false);
			}catch(SearchException e){
				log.error(e.getMessage(), e);
				luceneContentHighlightQuery = luceneQ;
			}
			
			numHits = hits.length();
			// Pages through the hits from start to min(start+count, total). A start at or beyond
			// the total yields no results, while numHits still reports the total.
			for (int i=q.getStart(); i<Math.min(q.getStart()+q.getCount(),hits.length()); i++){
				Document doc = hits.doc(i);
		
				ResultObject2 ro2 = new ResultObject2();
				ro2.setRelevance(hits.score(i));
				ro2.setId(doc.get("id"));
				ro2.setUri(doc.get("uri"));
				
				ro2.setLabel(doc.get("label"));
				String resultContent = doc.get("content");
				//get size of the indexed files in chars, words and lines
				// TODO would it be faster to save the size, when indexing the file?
				
				//SIZE IN WORDS
				String[] words = resultContent.split(" ");
				
				//SIZE IN LINES
				String[] lines = resultContent.split("\r\n|\r|\n");
			
				//TODO delete the following???
				String aString="word1 word2 word3";
				StringTokenizer parser = new StringTokenizer(aString);
				while(parser.hasMoreTokens()){
					String token = parser.nextToken();}	
			
				//now we add the results to the object
				ro2.setSizeChars(resultContent.length());
				ro2.setSizeWords(words.length);
				ro2.setSizeLines(lines.length);
				// end of adding results
				ro2.setContentList(getContentList(resultContent,q, luceneContentHighlightQuery, analyzer));
				ro2.setMimetype(doc.get("mimetype"));
				try {
					// A date that cannot be parsed is returned as null instead of failing the
					// whole result.
					ro2.setCreated(DateTools.stringToDate(doc.get("created")));
				} catch (ParseException e) {
					ro2.setCreated(null);
				}
				try {
					ro2.setChanged(DateTools.stringToDate(doc.get("changed")));
				} catch (ParseException e) {
					ro2.setChanged(null);
				}
				ro2.setSource(doc.get("source"));
				// repository is stored as a plain decimal string, whereas pages and size are
				// NumberTools-encoded longs.
				ro2.setRepository(Integer.parseInt(doc.get("repository")));
				ro2.setPages((int)NumberTools.stringToLong(doc.get("pages")));
				ro2.setSize(NumberTools.stringToLong(doc.get("size")));
				ro2.setGenre(doc.get("genre"));
				ro2.setScope(doc.get("scope"));
				ro2.setLanguage(doc.get("language"));
				
				results.add(ro2);
			}
		
		} catch (CorruptIndexException e) {
			log.error("Index exception", e);
			throw new IndexException(e);
		} catch (IOException e) {
			log.error("IO Exception", e);
			throw new IndexException(e);
		}
		ResultList2 resultList = new ResultList2(q.getCount(), q.getStart(), numHits, new QueryInfo(q.getSearchString(), termFreqs), results);
				
		//adding mimetypes and repositories with their frequencies within the result set
		resultList.setMimeTypes(addLabels("mimetype", getTFList("mimetype",getRawAttributeValuesAsMap().get("mimetype"),bs,true), ci));
		resultList.setRepos(addLabels("repository", getTFList("repository",getRawAttributeValuesAsMap().get("repository"),bs,true), ci));
		
		//the executed query is handed to the query manager
		queryManager.addQuery(ci, numHits, q.getCount(), q.getStart(), userQuery, queryFieldsDisjoint);
		

		//performance log: end time for creating resultList object
		if (qsPerformanceLog.isDebugEnabled() && resultListCreationStart != null){
    	    qsPerformanceLog.debug("Creation of ResultList Object "+createPerformanceLogEntry(ci, q, resultListCreationStart));
    		}  
		
		//returned results and total hits
		qLog.debug("Returning "+resultList.getResults().size()+" results out of "+numHits+" hits");
		if (qsPerformanceLog.isDebugEnabled() && overallStartTime != null){
    	    qsPerformanceLog.debug("Overall duration for executeKeywordQuery "+createPerformanceLogEntry(ci, q, overallStartTime)+", got "+numHits+" hits.");
    		}
		return resultList;
		
	}

	@Override
	public List<TermFreq> getAutoComplete(String query, int count) throws IndexException {
		
		log.info("getAutoComplete is called");
	
		List<TermFreq> termFreqs=new ArrayList<TermFreq>();
		query = query.trim();
		Analyzer analyzer = new StandardAnalyzer();

		QueryParser qParser = new MultiFieldQueryParser(IndexManager.Fd.getDefaults().toArray(new String[0]), analyzer);
		org.apache.lucene.search.Query q;
		try {
			// The "*" is appended unescaped so the typed text becomes a prefix wildcard.
			q = parseQuery(qParser, query, "*", false);
		} catch (SearchException e) {
			log.error("Error parsing query for autocompleting '"+query+"'", e); 
			return termFreqs;
		}
		
		//In case we run into "too many boolean queries" exceptions
		BooleanQuery.setMaxClauseCount(100000);
		
		//hack to get auto completions: rewriting expands the wildcard into terms
		q = (org.apache.lucene.search.Query) indexManagerService.rewrite(q);
		//end hack
		
		Set<Term> terms = new HashSet<Term>();
		q.extractTerms(terms);
		
		for (Term t : terms) {
			// The term equal to the typed text, ignoring case, is not offered as a completion.
			if (!t.text().equalsIgnoreCase(query)) {
				termFreqs.add(new TermFreq(t.text(), indexManagerService.docFreq(t)));
			}
		}
		Collections.sort(termFreqs);
		
		// Keeps the first count entries after sorting. A count of 0 or less clears the list.
		if (termFreqs.size()>count){
			//removes lower ranked terms
			termFreqs.subList(Math.max(count, 0), termFreqs.size()).clear();
		}
		
		return termFreqs;
		
	}

	private Map<String,List<TermBitSet>> getRawAttributeValuesAsMap() throws IndexException{
		
		Map<String,List<TermBitSet>> tbs=indexManagerService.getAttributeValuesAsMap();
		
		// Both caches are replaced together so the frequency map is always derived from the same
		// bitset snapshot.
		attributeValuesTS=tbs;
		attributeValuesTF=updateAttributeValuesMap(tbs);
		
		return attributeValuesTS;
	}
	
	public Map<String,List<TermFreq>> getAttributeValuesAsMap() throws FileException, IndexException{
		
		log.debug("getAttributeValuesAsMap is called");
		
		//refreshes the cached attribute values
		getRawAttributeValuesAsMap();
		return attributeValuesTF;
		
	}
	
	@Override
	public List<TermFreq> getAttributeValues(ClientInfo ci, String key)
			throws AttributeNotFoundException, FileException, IndexException {
		
		log.debug("getAttributeValues() with key '"+key+"' is called");
		
		checkSecurity(ci);
		
		List<TermFreq> res = new ArrayList<TermFreq>();
		
		if (key != null){
			
			res = getAttributeValuesAsMap().get(key);
			log.debug("key!=null");
			
			//temporary hack for repositories
			if (key.equals("repository") && ConfigInfoParser.getInstance().isCheckUser()){
				//for synchronisation
				List<TermFreq> ressync = Collections.synchronizedList(new ArrayList<TermFreq>());
				ressync.addAll(res);
				List<TermFreq> rem = new ArrayList<TermFreq>();
				
				// With a group, a repository is kept if its group equals the client's group or is
				// "all". With no group, only repositories in group "all" are kept.
				if (ci.getGroup()!=null && !ci.getGroup().equals("")){
		
					for (TermFreq tf : res) {
					
						try {
							RepositoryInfo ri = repositoryManager.getRepositoryInfo(Integer.parseInt(tf.getEntity()));
							
							if (!ri.getGroup().equals(ci.getGroup()) && !ri.getGroup().equals("all")){
								rem.add(tf);
							} else {
								log.debug("keeping repo : "+tf.getEntity());
							}
								
						} catch (Exception e) {
							log.error("Problem with retrieving repository info", e);
						}	
					}
				} else {
					log.debug("ci.getGroup() == null || ci.getGroup().equals(\"\")");
					
					for (TermFreq tf : res) {
					
						try {
							RepositoryInfo ri = repositoryManager.getRepositoryInfo(Integer.parseInt(tf.getEntity()));
							
							if (!ri.getGroup().equals("all") ) {
								rem.add(tf);
							} else {
								log.debug("keeping repo : "+tf.getEntity());
							}
								
						} catch (Exception e) {
							log.error("Problem with retrieving repository info", e);
						}	
					}
				}
		
				ressync.removeAll(rem);
				return ressync;
			//end of the temporary hack for repositories
					
			} else if (key.equals("mimetype")){
				res = addLabels("mimetype", res, ci);
			}
			
		} else {
			log.error("\n\nkey==null\n\n");
		}
		return res;
	}

	@Override
	public List<String> getSortKeys() {
		log.debug("getSortKeys is called");
		
		List<String> sortKeys = new ArrayList<String>();
		
		// This order is fixed and the names are display labels, not index field names.
		sortKeys.add("Relevance");
		sortKeys.add("ID");
		sortKeys.add("Label");
		sortKeys.add("Mimetype");
		sortKeys.add("Change Date");
		sortKeys.add("Source");
		sortKeys.add("Repository");
		sortKeys.add("Pages");
		sortKeys.add("Size");
		
		return sortKeys;
	}
	
	@Override
	public List<String> getAttributeKeys() {
		log.debug("getAttributeKeys is called");
	
		List<String> atts = new ArrayList<String>();
		
		atts.add("source");
		atts.add("mimetype");
		return atts;
	}

	/**
	 * Parse a query string and include the query constraint.
	 * @param parser query parser with the field settings
	 * @param query query String that should get parsed and optimized
	 * @param queryNoEscape query String that should get parsed and optimized without escaping any chars
	 * @param recursionCall a flag to set that this method was called immediately after an exception
	 * @return a lucene query
	 * @throws SearchException 
	 */
	private org.apache.lucene.search.Query parseQuery(QueryParser parser,String query,String queryNoEscape,boolean recursionCall) throws SearchException{
		
		log.debug("query + queryNoEscape ='"+query+queryNoEscape+"'");		
		
		org.apache.lucene.search.Query q;
		try {
			q = parser.parse(query+queryNoEscape);
		} catch (org.apache.lucene.queryParser.ParseException e) {
			
			//already retried with an escaped query, prevents an infinite loop
			if(recursionCall){
				log.debug("method 'parseQuery()' was already called by recursion one time");
				throw new SearchException(e);
			}
			
			// Only the user text is escaped on retry. queryNoEscape (such as "*" or "~") is
			// appended unescaped so it still acts as an operator. The true flag makes a second
			// parse failure throw SearchException.
			q = parseQuery(parser, escape(query), queryNoEscape, true); //using the "recursion" version for no more parsing
		}
					
		return q;
	}

	/**
	 * Combines a parsed query with the constraints, which are parsed on their own.
	 * @param parser query parser with the field settings
	 * @param query the parsed query
	 * @param constraints constraint String starting with a conjunction
	 * @return a lucene query
	 * @throws SearchException 
	 */
	private org.apache.lucene.search.Query addConstraints(QueryParser parser, org.apache.lucene.search.Query query, String constraints) throws SearchException{
		// With no constraints, the parsed query is returned unchanged rather than being wrapped in
		// a BooleanQuery.
		if (constraints == null || constraints.trim().length()==0) {
			return query;
		}
		org.apache.lucene.search.Query constraintQuery;
		try {
			// Constraint strings start with " AND ", so "*:*" gives the parser a left operand that
			// matches every document. For example, "*:* AND (source:a OR repository:3)". Parsing
			// the constraints on their own keeps them out of the escape retry applied to the user
			// text.
			constraintQuery = parser.parse("*:*"+constraints);
		} catch (org.apache.lucene.queryParser.ParseException e) {
			throw new SearchException(e);
		}
		BooleanQuery combined = new BooleanQuery();
		combined.add(query, BooleanClause.Occur.MUST);
		combined.add(constraintQuery, BooleanClause.Occur.MUST);
		return combined;
	}

	private List<TermFreq> getRefinements(String query, String queryFieldsDisjoint, Query q,
			org.apache.lucene.search.Query luceneQ, QueryParser qParser)
					throws SearchException, IndexException {
		List<TermFreq> termFreqs = new ArrayList<TermFreq>();
		Set<Term> terms = new HashSet<Term>();
		luceneQ.extractTerms(terms);
		
		//Lookup similar terms
		if (terms.size()<q.getRefinementsMax() && query.length()>0){
			try {
				org.apache.lucene.search.Query qFuzzy = parseQuery(qParser, query, "~"+queryFieldsDisjoint, false);
				qFuzzy = (org.apache.lucene.search.Query) indexManagerService.rewrite(qFuzzy);
				Set<Term> fuzzyTerms = new HashSet<Term>();
				qFuzzy.extractTerms(fuzzyTerms);
				terms.addAll(fuzzyTerms);
			} catch (Exception e) {}
		}
		//Keep only terms of the default fields that occur in the index
		
		List<TermFreq> usableTerms = new ArrayList<TermFreq>();
		for (Term t : terms) {
			if (!t.text().equalsIgnoreCase(query) && !usableTerms.contains(new TermFreq(t.text(),0))){
				if (IndexManager.Fd.getDefaults().contains(t.field())) {
					int freq = 0;
					for (String field : IndexManager.Fd.getDefaults()) {
						freq += indexManagerService.docFreq(new Term(field, t.text()));
					}
					if (freq>0)
						usableTerms.add(new TermFreq(t.text(), freq));
				}
			}
			
		}
		Collections.sort(usableTerms);
		
		//Max. result set for term to obtain refinements
		if (usableTerms.size()>0){
			for (TermFreq t : usableTerms) {
				if (termFreqs.isEmpty() || 
						t.getFreq()>=(termFreqs.get(0).getFreq()*q.getRefinementsWeightFactor())){
					org.apache.lucene.search.Query qTerm = parseQuery(qParser, t.getEntity(), queryFieldsDisjoint, false);
					qTerm = (org.apache.lucene.search.Query) indexManagerService.rewrite(qTerm);
					Hits hits = (Hits) indexManagerService.search(qTerm, new Sort());
					int freq = hits.length();
					if (freq>0 && (termFreqs.isEmpty() || freq>=(termFreqs.get(0).getFreq()*q.getRefinementsWeightFactor()))){
						termFreqs.add(new TermFreq(t.getEntity(), freq));
						Collections.sort(termFreqs);
					}
				} else {
					//Requires Top-term of usableTerms to have at least required count
					break;
				}
			}
			//Limit refinements to desired count and ratio
			for (int i=1; i<termFreqs.size(); i++){
				if (i>=q.getRefinementsMax() || 
						termFreqs.get(i).getFreq()<(termFreqs.get(0).getFreq()*q.getRefinementsWeightFactor())){
					termFreqs.subList(i, termFreqs.size()).clear();
					break;
				}
			}
		}
		return termFreqs;
	}

	private String getQueryConstraints(Query q) {
		String constraints="";
		// Sources and repositories are ORed inside one group, and mimetypes form a separate ANDed
		// group. For example, sources [a], repositories [3] and mimetypes [pdf] give " AND
		// (source:a OR repository:3) AND (mimetype:pdf)".
		if (q.getSources().size()>0 || q.getRepositories().size()>0){
			constraints+=" AND (";
			boolean sourceOrRepoAdded=false;
			for (int i=0; i<q.getSources().size(); i++){
				if (sourceOrRepoAdded){
					constraints += " OR ";
				} 
				sourceOrRepoAdded=true;
				constraints+="source:"+escape(q.getSources().get(i));
			}
			for (int i=0; i<q.getRepositories().size(); i++){
				if (sourceOrRepoAdded){
					constraints += " OR ";
				}
				sourceOrRepoAdded=true;
				constraints+="repository:"+escape(q.getRepositories().get(i).toString());
			}
			constraints+=")";
		}
		if (q.getMimetypes().size()>0){
			constraints+=" AND (";
			for (int i=0; i<q.getMimetypes().size(); i++){
				if (i>0){
					constraints+=" OR ";
				}
				constraints+="mimetype:"+escape(q.getMimetypes().get(i));
			}			
			constraints+=")";
		}
		if (q.getExcludeId()!=null && q.getExcludeId().length()>0){
			constraints += " AND NOT id:"+escape(q.getExcludeId());
		}		
		constraints += getRangeQueryConstraintDate("changed", q.getChangedMin(), q.getChangedMax());
		constraints += getRangeQueryConstraintLong("pages", q.getPagesMin(), q.getPagesMax());
		constraints += getRangeQueryConstraintLong("size", q.getSizeMin(), q.getSizeMax());
		return constraints;
	}
	
	private String getRangeQueryConstraintDate(String field, Date min, Date max){		
		// Both bounds use yyyyMMddHHmmssSSS, which is 4+2+2+2+2+2+3 = 17 digits. A missing bound
		// becomes 17 zeros or 17 nines so the range stays open on that side.
		if (min==null&&max==null){
			return "";
		}
		else{
			Calendar c = Calendar.getInstance();
			String luceneMin="00000000000000000";
			String luceneMax="99999999999999999";
			String luceneFormat="%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL";
			if (min!=null) {
				c.setTime(min);
				luceneMin = String.format(luceneFormat, c);
			}
			if (max!=null) {
				c.setTime(max);
				luceneMax = String.format(luceneFormat, c);
			}
			
			return " AND "+field+":["+luceneMin+" TO "+luceneMax+"]";
		}
	}
	
	private String getRangeQueryConstraintLong(String field, long min, long max){		
		// Values of 0 or less mean unbounded. For example, min 10 and max 0 give [10 TO
		// Long.MAX_VALUE]. Both bounds are NumberTools-encoded so string order matches numeric
		// order, as with the stored pages and size fields.
		if (min<=0&&max<=0){
			return "";
		}
		else{
			long luceneMin = 0;
			long luceneMax = Long.MAX_VALUE;
			if (min>0){
				luceneMin = min;
			}
			if (max>0){
				luceneMax = max;
			}
			return " AND "+field+":["+NumberTools.longToString(luceneMin)+" TO "+NumberTools.longToString(luceneMax)+"]";
		}
	}

	private Sort getSort(Query q) {
		Sort sorting = null;
		switch (q.getSortType()){
			case Query.Sort.RELEVANCE:
				// For relevance sorting, isSortDesc is passed as the reverse flag of the score
				// sort.
				SortField sf = new SortField("",SortField.SCORE, q.isSortDesc());
				sorting = new Sort(sf);
				break;
			default://sort by a field, then by relevance
				String field = "";
				switch (q.getSortType()){
					case Query.Sort.ID:
						field = "id";
						break;
					case Query.Sort.LABEL:
						field = "label";
						break;
					case Query.Sort.MIMETYPE:
						field = "mimetype";
						break;
					case Query.Sort.CHANGED:
						field = "changed";
						break;
					case Query.Sort.SOURCE:
						field = "source";
						break;
					case Query.Sort.REPOSITORY:
						field = "repository";
						break;
					case Query.Sort.PAGES:
						field = "pages";
						break;
					case Query.Sort.SIZE:
						field = "size";
						break;
				}
				// Fields are compared as strings. Relevance then breaks ties between equal field
				// values.
				SortField sf1 = new SortField(field, SortField.STRING, q.isSortDesc()); 
				SortField sf2 = new SortField("", SortField.SCORE, false); 
				sorting = new Sort(new SortField[]{sf1, sf2});
				break;
		}
		return sorting;
	}

	private List<List<ContentFragment>> getContentList(String content, Query q,
			org.apache.lucene.search.Query luceneQ, Analyzer analyzer) throws IndexException {
		List<List<ContentFragment>> contentList = new ArrayList<List<ContentFragment>>();
		Highlighter h = new Highlighter(new SimpleHTMLFormatter(highlightStart,highlightStop), new QueryScorer(luceneQ));
		TextFragment[] resultContentArray;
		try {
			resultContentArray = h.getBestTextFragments(analyzer.tokenStream("content", new StringReader(content)), content, 
					true, q.getContentMaxFragments());
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			throw new IndexException(e);
		}
		List<String> resultContent = new ArrayList<String>();
		boolean fragmentsFound = false;
		//Fetch maximum score
		float maxScore = 0;
		for (TextFragment tf : resultContentArray) {
			if (tf.getScore()>maxScore){
				maxScore = tf.getScore();
			}						
		}
		for (TextFragment tf : resultContentArray) {				
			//Prefer textfragments with higher score
			if (tf.getScore()>(maxScore*q.getContentHighlightMinWeightFactor())){
				log.debug("TextFragment.lenght() : "+tf.toString().length());
				resultContent.add(tf.toString());
				fragmentsFound = true;
			}
		}
		
		//no fragment found: highlight the whole content as one fragment
		if (!fragmentsFound) {			
			List<String> valueList = new ArrayList<String>();
			valueList.add(content);
			// NullFragmenter makes the entire content a single fragment, so getBestFragment
			// highlights the whole text.
			h.setTextFragmenter(new NullFragmenter());
			String bestFragment;
			try {
				bestFragment = h.getBestFragment(analyzer, "content", content);
				if (bestFragment!=null){
					log.debug("h.getBestFragment().lenght() "+bestFragment.length());
				}else{
					log.debug("h.getBestFragment().lenght() returned null :-( ");
				}
			} catch (IOException e) {
				log.error(e.getMessage(), e);
				throw new IndexException(e);
			}			
			if (bestFragment!=null){
				resultContent.add(bestFragment);
				fragmentsFound = true;
			}
		}
		
		//split the highlighted strings into content fragments, else use the beginning of the content
		if (fragmentsFound) {
			for (String v : resultContent){
				contentList.add(getContent(v));
			}
		} else {			
			List<ContentFragment> cfl = new ArrayList<ContentFragment>();
			// If even the whole-content pass finds no match, the first 255 characters are returned
			// unhighlighted.
			cfl.add(new ContentFragment(content.substring(0, Math.min(255,content.length())), false));
			contentList.add(cfl);
		}
		return contentList;
	}
	
	/**
	 * Creates a search constraint based on the given Group and User token.
	 * @return a constraint string
	 */
	private String getScopeConstraints(ClientInfo ci) {
		// Defaults to scope:all. With no token and a group other than "all", scope:all OR the
		// group is allowed. For example, group g1 gives " AND (scope:all OR scope:g1) ". Group
		// "all" restricts to scope:all.
		String res = " AND (scope:all) ";
		if (ci.getToken()==null || ci.getToken().equals("")) {
			if (ci.getGroup()!=null && !ci.getGroup().equals("")) {
				if (!ci.getGroup().equals("all")) {
					res = " AND (scope:all OR scope:"+escape(ci.getGroup())+") ";
				} else {
					res = " AND (scope:"+escape(ci.getGroup())+") ";
				}
			} else {
				log.error("Scope contstraints not properly configured (Group:"+ci.getGroup()+" / Token:"+ci.getToken()+" / Client: "+ci.getClientName()+")");
			}
		}
		return res;
	}

	private void checkSecurity(ClientInfo ci) throws SecurityException
	{
		try {
			if (ConfigInfoParser.getInstance().isSecurityEnabled()) {
				// A non-empty authKey takes precedence. Only without one is the user token
				// checked.
				if (ci.getAuthKey() == null || ci.getAuthKey().equals("")) {
					//User Token check
					if (ci.getToken()==null || ci.getToken().equals("")) {
						log.info("Invalid authentication from host "+ci.getHost()+" using key "+ci.getAuthKey());
						throw new SecurityException("Invalid authentication - no authentification given");
					}
					if (!checkToken(ci.getToken())) {
						log.info("Invalid authentication from host "+ci.getHost()+" using an invalid token");
						throw new SecurityException("Invalid authentication - invalid token");
					}
				} else if (!checkAuthKey(ci.getAuthKey())) {
					log.info("Invalid authentication from host "+ci.getHost()+" using an invalid key");
					throw new SecurityException("Invalid authentication - invalid authKey");
				}
			}
		} catch (FileException e) {
			// An unreadable configuration rejects the request rather than skipping the check.
			throw new SecurityException("Invalid security configuration (Error reading config.xml)");
		}
		
	}

	private boolean checkAuthKey(String authKey)
	{
		boolean res = false;
		try {
			// Callers pass a non-empty key, so authKey is not null here.
			if (authKey.equals(ConfigInfoParser.getInstance().getAuthKey())){
				res = true;
			}
		} catch (FileException e) {
			log.error("Error reading authKey from file", e);
			res = false;
		}
		return res;
	}

	private boolean checkToken(String userToken) {
		//token check is not implemented, every token is rejected
		return false;
	}
	
	private String escape(String in){		
		String ret=QueryParser.escape(in);
		qLog.debug("Query String 1)"+ret);
		// slashes are replaced by single character wildcards
		ret=ret.replace('/', '?');
		qLog.debug("Query String 2)"+ret);
		return ret;
	}
	
	/**
	 * Assigns weightings to query fields.
	 * @param fields
	 * @return
	 */
	private Map<String, Float> getBoosts(String[] fields) {
		//TODO: Build dynamically from IndexManager.Fd
		Map<String, Float> boostMap = new HashMap<String, Float>();
		for (String f : fields){
			float boost=1;
			// label matches count double: a boost of 2 against 1 for every other field.
			if (f.equals("label")){
				boost=2;
			}
			boostMap.put(f, boost);
		}
		return boostMap;
	}
	
	/*
	 * converts between content with and without highlights
	 * 'v' comes from highlighter
	 */
	private List<ContentFragment> getContent(String v){
	
		List<ContentFragment> cfl = new ArrayList<ContentFragment>();
		int i=0, start, stop;
		// Walks the highlighter output marker by marker. Text before a start marker becomes a
		// plain fragment, text between the start and stop markers becomes a highlighted one, and
		// scanning resumes after the stop marker. For example, text "a", marked "b", text "c"
		// gives [a,false], [b,true], [c,false]. A stop marker found before the next start ends the
		// loop, and the rest is kept as plain text.
		while ((start = v.indexOf(highlightStart, i))>=0 && (stop = v.indexOf(highlightStop, i))>=start){
			if (start>i){
				cfl.add(new ContentFragment(v.substring(i, start), false));
			}
			cfl.add(new ContentFragment(v.substring(start+highlightStart.length(), stop), true));
			
			i=stop+highlightStop.length();
		}
		if (i<v.length()){
			cfl.add(new ContentFragment(v.substring(i), false));
		}
		return cfl;
	}
	
	/** 
	 * Updates the map with all avaiable sources and mimetypes.
	 * This map is needed for the refinements.
	 */
	private Map<String, List<TermFreq>> updateAttributeValuesMap(
			Map<String, List<TermBitSet>> tbs) {
		Map<String, List<TermFreq>> res = new HashMap<String, List<TermFreq>>();
		for (String s : tbs.keySet()){
			res.put(s, getTFList(s,tbs.get(s)));
		}
		addLabels(res);
		return res;
	}
	
	/**
	 * Converts a list of TermBitSets to a list of TermFreqs.
	 * @param key
	 * @param tbs
	 * @return
	 */
	private List<TermFreq> getTFList(String key, List<TermBitSet> tbs){
		return getTFList(key,tbs,null,false);
	}
		
	/**
	 * Converts a list of TermBitSets to a list of TermFreqs and sorts the result list.
	 * @param key
	 * @param tbs
	 * @param bs null for no BitSet refinement
	 * @param omitZeroOrOneResults
	 * @return
	 */
	private List<TermFreq> getTFList(String key, List<TermBitSet> tbs, BitSet bs, boolean omitZeroOrOneResults){
		List<TermFreq> res = new ArrayList<TermFreq>();
		if (tbs==null){
			log.debug("TermBitSet to be converted is null");
			return res;
		}
		log.debug("Converting "+tbs.size()+" bitsets to termfreqs for key '"+key+"'");
		for (TermBitSet tb : tbs){
			// The term bitset is cloned before and() so the bitset held in the attribute cache is
			// not cut down to this result set.
			int card=tb.bs.cardinality();
			log.debug("Bitset for term "+tb.term+" has cardinality "+card);
			if (bs!=null){
				BitSet tmp = (BitSet) tb.bs.clone();
				tmp.and(bs);
				card = tmp.cardinality();
				log.info("Bitset for term "+tb.term+" has changed cardinality "+card);
			}
			TermFreq tf = new TermFreq(tb.term,card);
			if (omitZeroOrOneResults){
				// When omitting is on, values with count 0 or 1 are dropped and only counts of 2
				// or more are kept.
				if (card>1){
					res.add(tf);
				}
			}else{
				res.add(tf);
			}			
		}
		Collections.sort(res);
		return res;
	}
	
	/**
	 * Assigns labels to mimetypes and repositories
	 * @param key
	 * @param tfl
	 * @param ci
	 * @return
	 */
	private List<TermFreq> addLabels(String key, List<TermFreq> tfl, ClientInfo ci){
		log.debug("\n\naddLabels() with key : "+key);
		List<TermFreq> res = new ArrayList<TermFreq>();
		for (TermFreq tf : tfl){
			// Only "mimetype" and "repository" are handled. Any other key yields an empty list.
			if (key.equals("mimetype")){
				try {
					res.add(new TermFreq(tf.getEntity(), tf.getFreq(),
							MimetypeManager.getInstance().getMimetypeLocalized(tf.getEntity(), new Locale(ci.getLocale()), new Locale(ci.getDefaultLocale()))));
				} catch (FileException e) {
					log.error("Problem with localizing Mimetypes", e);
					res.add(tf);
				}
				
			} else if (key.equals("repository")){
				try {
					RepositoryInfo ri = repositoryManager.getRepositoryInfo(Integer.parseInt(tf.getEntity()));
					// The name is set on the passed TermFreq itself rather than on a copy.
					tf.setName(ri.getRepoName());
					res.add(tf);
				} catch (Exception e) {
					log.error("Problem with retrieving repository lable", e);
					res.add(tf);
				}	
			}
		}
		return res;
	}
	
	/**
	 * Assigns names to repositories and adds them as sub terms to their sources
	 * @param res
	 */
	private void addLabels(Map<String, List<TermFreq>> res) {
		List<TermFreq> sources = res.get("source");
		List<TermFreq> repos = res.get("repository");
		if (repos!=null){
			for (TermFreq tf : repos){
				try {
					RepositoryInfo ri = repositoryManager.getRepositoryInfo(Integer.parseInt(tf.getEntity()));
					tf.setName(ri.getRepoName());
					// A repository is attached as a sub-term to every source whose entity equals
					// the repository's source type.
					for (TermFreq ts : sources){
						if (ts.getEntity().equals(ri.getSrcType())){
							ts.addSubTerm(tf);
						}
					}					
				} catch (RepositoryNotFoundException e){
					log.error("No repository found for entity: " + tf.getEntity(), e);
				} catch (FileException e){
					log.error("Problem to access repository info for entity: " + tf.getEntity(), e);
				}	
			}
		} 
		else {
			log.error("Repository bitset is null");
		}
		
	}

	private String createPerformanceLogEntry(ClientInfo ci, Query q, Long startTime) {
		return getClientInfo4Log(ci, q)+" took "+getDurationInSeconds(startTime)+" sec";
	}

	private float getDurationInSeconds(Long startTime) {
		// Milliseconds are converted to seconds, so 1234 ms gives 1.234.
		return (System.currentTimeMillis() - startTime) / 1000.0f;
	}

	private String getClientInfo4Log(ClientInfo ci, Query q) {
		return "from '"+ci.getHost()+"' with keyword '"+q.getSearchString()+"'";
	}

	private void logClientInfo(ClientInfo ci, Logger log) {
		//this check here because of performance reasons (avoiding building the string when debugging is off)
		if (log.isDebugEnabled()){
			log.debug("ci.getAnonUserId() :: "+ci.getAnonUserId());
			// Auth key and token are logged only as "***" or null.
			log.debug("ci.getAuthKey() :: "+(ci.getAuthKey() != null ? "***" : null));
			log.debug("ci.getClientName() :: "+ci.getClientName());
			log.debug("ci.getClientVersion() :: "+ci.getClientVersion());
			log.debug("ci.getDefaultLocale() :: "+ci.getDefaultLocale());
			log.debug("ci.getGroup() :: "+ci.getGroup());
			log.debug("ci.getHost() :: "+ci.getHost());
			log.debug("ci.getLocale() :: "+ci.getLocale());
			log.debug("ci.getLocalNDF() :: "+ci.getLocalNDF());
			log.debug("ci.getPublicUserName() :: "+ci.getPublicUserName());
			log.debug("ci.getReferer() :: "+ci.getReferer());
			log.debug("ci.getRemoteIP() :: "+ci.getRemoteIP());
			log.debug("ci.getToken() :: "+(ci.getToken() != null ? "***" : null));
		}
	}

	private void logQuery(Query q, Logger log) {
		//this check here because of performance reasons (avoiding building the string when debugging is off)
		if (log.isDebugEnabled()){	
			log.debug("q.getChangedMax() :: "+q.getChangedMax());
			log.debug("q.getChangedMin() :: "+q.getChangedMin());
			log.debug("q.getContentHighlightMinWeightFactor() ::"+q.getContentHighlightMinWeightFactor());
			log.debug("q.getContentMaxFragments() :: "+q.getContentMaxFragments());
			log.debug("q.getCount() :: "+q.getCount());
			log.debug("q.getExcludeId() :: "+q.getExcludeId());
			log.debug("q.getMimetypes() :: "+q.getMimetypes());
			log.debug("q.getPagesMax() :: "+q.getPagesMax());
			log.debug("q.getPagesMin() :: "+q.getPagesMin());
			log.debug("q.getRefinementsMax() :: "+q.getRefinementsMax());
			log.debug("q.getRefinementsWeightFactor() :: "+q.getRefinementsWeightFactor());
			log.debug("q.getRepositories() :: "+q.getRepositories());
			log.debug("q.getSearchString() :: "+q.getSearchString());
			log.debug("q.getSizeMax() :: "+q.getSizeMax());
			log.debug("q.getSizeMin() :: "+q.getSizeMin());
			log.debug("q.getSortType() :: "+q.getSortType());
			log.debug("q.getSources() :: "+q.getSources());
			log.debug("q.getStart() :: "+q.getStart());
		}
	}	
}
