/*
 * Keeps aggregated query and click log records in an embedded HSQLDB file database, and creates
 * the two tables when the object is built if a probe SELECT on them fails. One lazily opened
 * Connection and one shared Statement live in fields. Table creation, the table probe and some
 * report queries reuse that Statement, while the other methods prepare their own statement and
 * close it. Lookups by qid, or by qid and subject, return one row or null. The report methods rank
 * rows by ratios of stored counters and cut them off with LIMIT. SQL errors are logged and turn
 * into empty lists or null, not exceptions.
 */
package org.miridor.is.backend.search;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import org.miridor.is.backend.session.SessionManager;
import org.miridor.is.backend.util.Path;

/**
 * Infrastructural schema definition and basic persistance component for the query logging purposes.
 * 
 */
public class QueryManagerDBPersistence extends QueryManagerPersistence {

	private static final Logger log = LoggerFactory.getLogger(QueryManagerDBPersistence.class);
	
	/**
	 * Created on first use by getConnection and shared by every method. closeConnection sets it
	 * back to null, so the next call opens the database again.
	 */
	private Connection con;
	/**
	 * A single Statement shared by tableExists, the schema builders and the unparameterised report
	 * queries. Under JDBC rules, running another query on it closes the ResultSet it returned
	 * before.
	 */
	private Statement st;
	/**
	 * When true, init creates CACHED tables, which HSQLDB keeps on disk and does not hold wholly
	 * in memory.
	 */
	private boolean cachedTableEnabled = true;
	/**
	 * A path relative to whatever Path.getPath resolves against. The resolved form becomes the
	 * file part of the JDBC URL.
	 */
	private String relativeDBLocationPath ="userdata/querylog/db/";
	
	
	/**
	 * Sets the location before init runs, so the tables are probed and created in the database at
	 * this path.
	 */
	public QueryManagerDBPersistence(String dbLocationPath){
		this.relativeDBLocationPath=dbLocationPath;
		init();
	}
	
	/**
	 * Uses the default relative location and then probes and creates the tables at once.
	 */
	public QueryManagerDBPersistence() {
		init();
	}
	
	/**
	 * Initializes query logging database
	 */
	private void init() {
	    // Each table is probed and created on its own, so a database holding only one of them gets
	    // the other added and keeps the first.
	    try {
	    	log.info("Initializing DbSchema");
	    	if (!tableExists("aggquery")){
	    		if (cachedTableEnabled)
	    			createSchemaQTCacheEnabled();
	    		else
	    			createSchemaQT();
	    	}
	    	else 
	    		log.debug("Table 'aggquery' already exists");
	    	if (!tableExists("aggclick")){
	    		if (cachedTableEnabled)
	    			createSchemaCTCacheEnabled();
	    		else
	    			createSchemaCT();
	    	}
	    	else 
	    		log.debug("Table 'aggclick' already exists");
	    } catch (SQLException e) {
	    	// A failure is only logged. The object is still built, and later calls try to connect
	    	// again through getConnection.
	    	log.error("Problems initializing database schema", e);
	    }
	}

	/**
	 * Method creates connection to the HSQLDB query log file.
	 * @return Connection with the database.
	 * @throws SQLException
	 */
	private Connection getConnection() throws SQLException {
		// The connection is opened once and reused. Every later call returns the same object until
		// closeConnection clears it.
		if (con==null){
			try {
				// Any failure, whether loading the driver class or opening the file, is rethrown
				// as an SQLException that carries only the message text.
				Class.forName("org.hsqldb.jdbcDriver");
				con = DriverManager.getConnection("jdbc:hsqldb:file:" + Path.getPath(relativeDBLocationPath), "sa", "");
				// With autocommit on, each insert or update is committed on its own, and no method
				// here manages transactions.
				con.setAutoCommit(true);	
				// without a write delay each commit reaches the log file at once, so an exit without SHUTDOWN keeps it
				con.createStatement().execute("SET WRITE_DELAY FALSE");
			} catch(Exception e){
				throw new SQLException(e.getMessage());
			}
		}
	    return con;
	}
	
	/**
	 * Returns the shared statement, creating it on first use.
	 * @return Statement
	 * @throws SQLException
	 */
	private Statement getStatement() throws SQLException {
		// Built from getConnection on first use, which also opens the connection if that has not
		// happened yet.
		if (st == null)
			st = getConnection().createStatement(); 
		return st;
	}

	/**
	 * Needs st and con to be set already, as they are after init. SHUTDOWN closes the database
	 * files before the JDBC objects are released.
	 */
	protected void closeConnection(){
		log.info("Shutting down query logging database");
		try {
			st.execute("SHUTDOWN");
			st.close();
			con.close();
			// Clearing both fields lets getStatement and getConnection open everything fresh on
			// the next use.
			st=null;
			con=null;
		} catch (SQLException e) {
			log.warn(e.getMessage());
		}
	}
	

	/** 
	 * Checks whether the given table exists by selecting from it.
	 * @return True if the table could be queried.
	 */
	private boolean tableExists(String tableName){
		// Existence is judged by whether a SELECT on the table runs. Any SQLException, including a
		// failure to connect, counts as missing.
		String dbs="SELECT * FROM "+tableName;
		try {
			ResultSet rs = getStatement().executeQuery(dbs);
			// Under the JDBC contract executeQuery returns a ResultSet and does not return null,
			// so success normally ends on this branch.
			if (rs != null){
				log.info("rs.getFetchSize() for table "+tableName+" is: " + rs.getFetchSize());
				return true;
			}
			else{
				log.info("Table " + tableName + " does not exist (ResultSet is null)");
				return false;
			}
		} catch (SQLException e) {
			log.info("Table " + tableName + " does not exist (Exception)");
			return false;
		}
	}


	
	/**
	 * Schema of query log DB
	 */
	public static class QT{
		public static final String table="aggquery";
		
		public static final String id="id";
		
		public static final String qid="qid";
		public static final String needstring="needstring";
		public static final String needexec="needexec";
		public static final String needexecclick="needexecclick";
		public static final String recency="recency";
		public static final String firstdate="firstdate";
		public static final String lastdate="lastdate";
		public static final String resulthits="resulthits";
		public static final String sizequeryusers="sizequeryusers";
		public static final String needexecpages="needexecpages";
		public static final String needexecavgpage="needexecavgpage";
		public static final String resultclicks="resultclicks";
		public static final String uniqueresults="uniqueresults";
		public static final String queryusers="queryusers";
		public static final String publicusers="publicusers";
	}
	
	/**
	 * Schema of click log DB
	 */
	public static class CT{
		public static final String table="aggclick";
		
		public static final String id="id";
		
		public static final String qid="qid";
		public static final String subject="subject";
		public static final String clicks="clicks";
		public static final String pos="pos";
		public static final String recency="recency";
		public static final String firstdate="firstdate";
		public static final String lastdate="lastdate";
		public static final String repoid="repoid";
	}
	
	
	/**
	 * An empty type gives a plain CREATE TABLE, which is HSQLDB's default in-memory table kind.
	 */
	private void createSchemaQT() throws SQLException{
		createSchemaQT("");
	}
	private void createSchemaCT() throws SQLException{
		createSchemaCT("");
	}
	/**
	 * The trailing space in "CACHED " is needed so the text joins as "CREATE CACHED TABLE".
	 */
	private void createSchemaQTCacheEnabled() throws SQLException{
		createSchemaQT("CACHED ");
		log.info("created CACHED table " + QT.table);
	}
	private void createSchemaCTCacheEnabled() throws SQLException{
		createSchemaCT("CACHED ");
		log.info("created CACHED table " + CT.table);
	}
	/**
	 * type must be empty or end with a space. pfx is empty here, so column names appear
	 * unprefixed.
	 */
	private void createSchemaQT(String type) throws SQLException{
		log.info("Creating Table 'aggquery'");
		String pfx="";
		Statement st = getStatement();
		// The table and its unique index on qid go into one executeUpdate call. The unique index
		// makes an insert with an existing qid fail with an SQLException.
		String sql1 = 
			"CREATE "+type+"TABLE "+ QT.table +
			" ("+pfx+ QT.id +" INTEGER\t\t\tNOT NULL\tIDENTITY, "
			+pfx+ QT.qid +" VARCHAR(200)\t\tNOT NULL, "
			+pfx+ QT.needstring +" VARCHAR(200)\t\tNOT NULL, "
			+pfx+ QT.needexec +" INTEGER\t\t\tNOT NULL, "
			+pfx+ QT.needexecclick +" INTEGER\t\t\tNOT NULL, "
			+pfx+ QT.recency +" FLOAT\t\t\t\tNOT NULL, "
			+pfx+ QT.firstdate+" BIGINT\t\t\tNOT NULL, "
			+pfx+ QT.lastdate+" BIGINT\t\t\tNOT NULL, "
			+pfx+ QT.resulthits +" INTEGER\t\t\tNOT NULL, "
			+pfx+ QT.sizequeryusers +" INTEGER\t\t\tNOT NULL, "
			+pfx+ QT.needexecpages +" INTEGER\t\t\tNOT NULL, "
			+pfx+ QT.needexecavgpage +" FLOAT\t\t\t\tNOT NULL, "
			+pfx+ QT.resultclicks +" INTEGER\t\t\tNOT NULL, "
			+pfx+ QT.uniqueresults +" INTEGER\t\t\tNOT NULL, "
			+pfx+ QT.queryusers +" LONGVARCHAR\t\tNOT NULL, "
			+pfx+ QT.publicusers +" LONGVARCHAR\t\tNOT NULL, "
			+"PRIMARY KEY("+pfx+ QT.id +")) "
			+"CREATE UNIQUE INDEX QT_QID"+" ON " + QT.table + "("+ QT.qid + ")"
			;
		
		st.executeUpdate(sql1);
	}
	
	private void createSchemaCT(String type) throws SQLException{
		log.info("Creating Table 'aggclick'");
		String pfx="";
		Statement st = getStatement();
		// Unlike aggquery, qid carries a plain index here because one query can have click rows
		// for many subjects. A second index speeds up lookups by subject.
		String sql2 = 
			"CREATE "+type+"TABLE "+ CT.table +
			" ("+pfx+ CT.id +" INTEGER\t\t\tNOT NULL\tIDENTITY, "
			+pfx+ CT.qid +" VARCHAR(200)\t\tNOT NULL, "
			+pfx+ CT.subject +" VARCHAR(200)\t\tNOT NULL, "
			+pfx+ CT.clicks +" INTEGER\t\t\tNOT NULL, "
			+pfx+ CT.pos +" INTEGER\t\t\tNOT NULL, "
			+pfx+ CT.recency +" FLOAT\t\t\t\tNOT NULL, "
			+pfx+ CT.firstdate+" BIGINT\t\t\tNOT NULL, "
			+pfx+ CT.lastdate+" BIGINT\t\t\tNOT NULL, "
			+pfx+ CT.repoid +" INTEGER\t\t\tNOT NULL, "
			+"PRIMARY KEY("+pfx+ CT.id +")) "
			+"CREATE INDEX CT_QID"+" ON " + CT.table + "("+ CT.qid + ")"
			+"CREATE INDEX QT_SUBJECT"+" ON " + CT.table + "("+ CT.subject + ")"
			;
		st.executeUpdate(sql2);
	}

	@Override
	public void setSessionManager(SessionManager sessionManager) {
		// Stores the manager in the inherited field sm.
		this.sm = sessionManager;
	}
	

	@Override
	public InformationNeed getInformationNeed(String query) {
		// The lookup only finds a row whose qid was hashed from this same normalised string.
		// Differently normalised text gives a different qid.
		query=QueryManager.normalizeQueryString(query);
		log.debug("trying to get information need for '"+query+"'");
		
		// The qid is the inherited getHashID applied to the prefix "q" and the normalised query.
		// The stored QueryMetadata is returned as the InformationNeed.
		String qid = getHashID("q",query);
		QueryMetadata qm = getQueryMetadata(qid);
		if (qm!=null){
			log.debug("QueryMetadata!=null");
		}
		else {
			log.debug("QueryMetadata==null");
		}
		log.debug("finished with getting QueryMetadata returning ... ");
		return qm;
	}

	
	/**
	 * This method is for extracting query metadata from DB
	 */
	private List<QueryMetadata> getQueryMetadata(ResultSet rs) {
		List<QueryMetadata> res = new ArrayList<QueryMetadata>();
		try {
			while (rs.next()){
				QueryMetadata qm = new QueryMetadata();  
				qm.setQueryId(rs.getString(QT.qid));
				qm.setNeedString(rs.getString(QT.needstring));
				qm.setNeedExecutions(rs.getLong(QT.needexec));
				qm.setNeedExecutionsWithoutResultClick(rs.getLong(QT.needexecclick));
				qm.setRecency(rs.getLong(QT.recency));
				qm.setFirstDate(new Date(rs.getLong(QT.firstdate)));
				qm.setLastDate(new Date(rs.getLong(QT.lastdate)));
				qm.setResultHits(rs.getLong(QT.resulthits));
				qm.setSizeQueryUsers(rs.getLong(QT.sizequeryusers));
				qm.setNeedExecutionsWithFurtherPages(rs.getLong(QT.needexecpages));
				qm.setNeedExecutionsWithFurtherPagesAveragePages(rs.getFloat(QT.needexecavgpage));
				qm.setResultClicks(rs.getLong(QT.resultclicks));
				qm.setUniqueClickedResults(rs.getLong(QT.uniqueresults));
				// User lists are stored as comma-separated text in LONGVARCHAR columns, and
				// fromCSV turns them back into collections.
				qm.setQueryUsers(QueryManager.fromCSV(rs.getString(QT.queryusers)));
				qm.setPublicQueryUsers(QueryManager.fromCSV(rs.getString(QT.publicusers)));
				
				res.add(qm);
			}
		} catch (SQLException e) {
			log.warn(e.getMessage(), e);
		}
		return res;
	}
	
	/**
	 * Query for query metadata with certain qid in log
	 */
	protected QueryMetadata getQueryMetadata(String qid) {
		log.debug("Trying to get Query Metadata for qid '" + qid + "'");
		QueryMetadata qm=null;
		try {
			String queryMetadata = 
				"SELECT * FROM " + QT.table + " " +
				"WHERE " + QT.qid +" = ?"; 
			
			log.debug("getQueryMetadata SQL STATEMENT : \n" + queryMetadata + "\n");
			
			// A fresh PreparedStatement is made for each call, and the finally block closes it
			// whether or not the read succeeds.
			PreparedStatement ps = getConnection().prepareStatement(queryMetadata);
			try {
				ps.setString(1, qid);
				ResultSet rs = ps.executeQuery();
				if (rs != null){
					log.debug("ResultSet!=null");
					log.debug("ResultSet " + rs.toString());
				}
				else{
					log.debug("ResultSet==null");
				}
				List<QueryMetadata> qml = getQueryMetadata(rs);
				if (qml.size()==1){
					qm = qml.get(0);
				}
				else if (qml.size() > 1){
					throw new Exception("Multiple log entries for one query");
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return qm;
	}
	
	/**
	 * This query aggregates from query log the information need string and its execution frequency and
	 * returns a list of them.
	 */
	public List<TermFreq> getPopularQueries(int number, long since){
		List<TermFreq> res = new ArrayList<TermFreq>();
		try {
			String popularQueries = "SELECT " + QT.needstring + ", " +QT.sizequeryusers +", " + QT.needexec + ", " + QT.resulthits + " FROM " + QT.table  + " WHERE " + QT.lastdate + " >= ? ORDER BY " + QT.needexec + " DESC LIMIT " + number;
			log.debug("getPopularQueries SQL STATEMENT : \n" + popularQueries + "\n");
			PreparedStatement ps = getConnection().prepareStatement(popularQueries);
			ps.setLong(1, since);
			ResultSet rs = ps.executeQuery();
			
			while(rs.next()){
				// Only needstring and needexec are read from each row, even though the query also
				// selects sizequeryusers and resulthits.
				res.add(new TermFreq(rs.getString(QT.needstring), rs.getInt(QT.needexec)));
			}
			ps.close();
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return res;
	}

	@Override
	public List<EntityFreq<Indexable>> getPopularResults(int number, long since) {
		List<EntityFreq<Indexable>> res = new ArrayList<EntityFreq<Indexable>>();
		try {
			// Adds up clicks per subject over rows touched since the cutoff. For example, two rows
			// for one subject with 3 and 5 clicks give 8.
			String popularResults = "SELECT "+ CT.subject+", sum("+CT.clicks+") AS sclicks FROM "+CT.table+" WHERE "+CT.lastdate+" >= ? GROUP BY "+CT.subject +" ORDER BY sclicks DESC LIMIT "+ number;
			log.debug("getPopularResults SQL STATEMENT : \n" + popularResults + "\n");
			PreparedStatement ps = getConnection().prepareStatement(popularResults);
			ps.setLong(1, since);
			ResultSet rs = ps.executeQuery();
			
			while (rs.next()){
				String docId = rs.getString(CT.subject);
				// Only the subject string is known, so it serves as id, URI and label of the
				// artifact.
				KnowledgeArtifact ka = new KnowledgeArtifact();
				ka.setId(docId);
				ka.setUri(docId);
				ka.setLabel(docId);
				EntityFreq<Indexable> ef = new EntityFreq<Indexable>(ka, rs.getInt("sclicks"));
				res.add(ef);
			}
			ps.close();
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		
		return res;
	}
	
	public List<EntityFreq<RepositoryInfo>> getPopularSources(int number, long since){
		List<EntityFreq<RepositoryInfo>> res = new ArrayList<EntityFreq<RepositoryInfo>>();
		try {
			// The same sum as getPopularResults, but grouped by repository id, so each entry
			// carries only its repoId.
			String popularRepositories = "SELECT "+ CT.repoid+", sum("+CT.clicks+") AS sclicks FROM "+CT.table+" WHERE "+CT.lastdate+" >= ? GROUP BY "+CT.repoid +" ORDER BY sclicks DESC LIMIT "+ number;
			log.debug("getPopularSources SQL STATEMENT : \n" + popularRepositories + "\n");
			PreparedStatement ps = getConnection().prepareStatement(popularRepositories);
			ps.setLong(1, since);
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				RepositoryInfo ri = new RepositoryInfo();
				ri.setRepoId(rs.getInt(CT.repoid));
				EntityFreq<RepositoryInfo> ef = new EntityFreq<RepositoryInfo>(ri, rs.getInt("sclicks"));
				
				res.add(ef);
			}
			ps.close();
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		
		return res;
	}
	
	public List<QueryMetadata> getRelatedQueries(String query, int max, boolean excludeQuery){
		query = QueryManager.normalizeQueryString(query);
		List<QueryMetadata> res = new ArrayList<QueryMetadata>();
		try {
			
			// The number of placeholders depends on excludeQuery, so the second parameter may only
			// be bound when that flag is set.
			String relatedQueries = "SELECT * FROM " + QT.table + " WHERE " + QT.needstring+ " "  +"LIKE ?"
					+ (excludeQuery ? " AND " + QT.needstring + " <> ?" : "");
			log.debug("getRelatedQueries SQL STATEMENT : \n" + relatedQueries + "\n");
			PreparedStatement ps = getConnection().prepareStatement(relatedQueries);
			try {
				// The match is a substring search on the normalised string. For "foo" the pattern
				// is "%foo%". A query containing % or _ also matches those characters as
				// wildcards. With excludeQuery set, the query itself is left out; at most max rows
				// are read.
				ps.setString(1, "%" + query + "%");
				if (excludeQuery)
					ps.setString(2, query);
				// With no ORDER BY, which matching rows fill the max slots is left to the
				// database.
				ps.setMaxRows(max);
				ResultSet rs = ps.executeQuery();
				res = getQueryMetadata(rs);
			} finally {
				ps.close();
			}
			log.debug("found " + res.size() + " related queries for query '" + query + "'");
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return res;
	}
	
	public List<TermFreq> getTags(String uri){
		List<TermFreq> res = new ArrayList<TermFreq>();
		try {
			// Joins each click row for the given subject to its query row. Each pair yields its
			// own entry, and nothing is summed. For example, two queries that led to uri with 7
			// and 2 clicks give two tags, ordered 7 then 2.
			String tags = "SELECT qm." + QT.needstring+" AS needstring, cqa."+CT.clicks+" AS sclicks FROM "+QT.table+" qm " +
			"INNER JOIN "+CT.table+" cqa ON qm."+QT.qid+" = cqa."+CT.qid+" "+
			"WHERE cqa."+CT.subject+" = ? ORDER BY sclicks DESC";
			log.debug("getTags SQL STATEMENT : \n" + tags + "\n");
			PreparedStatement ps = getConnection().prepareStatement(tags);
			try {
				ps.setString(1, uri);
				ResultSet rs = ps.executeQuery();
				while(rs.next()){
					res.add(new TermFreq(rs.getString("needstring"), rs.getInt("sclicks")));
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return res;
	}
	
	@Override
	public List<InformationNeedSet> getUnsatisfiedQueriesAggregations(int number){
		List<InformationNeedSet> res = new ArrayList<InformationNeedSet>();
		try {
			
			// Only queries with zero hits are returned. They are ordered descending by the number
			// of query users, so the largest user counts come first. Each row becomes its own
			// single-element InformationNeedSet.
			String unsatisfiedQueries = "SELECT * FROM " + QT.table + " WHERE " + QT.resulthits + " = 0 ORDER BY " + QT.sizequeryusers + " DESC LIMIT " + number;
			log.debug("getUnsatisfiedQueriesAggregations SQL STATEMENT : \n" + unsatisfiedQueries + "\n");
			// Runs on the shared Statement, so this ResultSet stays usable only until another
			// method executes on st.
			ResultSet rs = getStatement().executeQuery(unsatisfiedQueries);
			
			while (rs.next()){
					InformationNeedSet ins = new InformationNeedSet();
					ins.setLabel(rs.getString(QT.needstring));
					InformationNeed in = new InformationNeed();
					// The stored publicusers column is put into the public query users field of the
					// need.
					in.setPublicQueryUsers(QueryManager.fromCSV(rs.getString(QT.publicusers)));
					
					
					
					in.setLastDate(new Date(rs.getLong(QT.lastdate)));
					in.setFirstDate(new Date(rs.getLong(QT.firstdate)));
					// The execution count becomes the need's frequency.
					in.setFreq(rs.getInt(QT.needexec));
					in.setNeedString(rs.getString(QT.needstring));
					// TODO: fill in the OTHER infos?
					ins.addInformationNeed(in);
					res.add(ins);
			}
			
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return res;	
	}

	@Override
	public List<QueryMetadata> getUnsatisfiedQueriesWithFewHits(int number, long since){
		List<QueryMetadata> res = new ArrayList<QueryMetadata>();
		try {
			// val adds the share of executions without a result click to one minus clicks per
			// execution. The factor 1.0 keeps SQL from using integer division. For example,
			// needexec 10, needexecclick 4 and resultclicks 3 give 0.4 + 0.7 = 1.1. The test
			// column is computed but not read.
			String usQueriesFH = "SELECT *, (1.0 * "+QT.needexecclick+"/"+QT.needexec+") AS test, " +
			"((1.0 * "+QT.needexecclick+"/"+QT.needexec+") + (1- 1.0 * "+QT.resultclicks+"/"+QT.needexec+")) AS val " +
			"FROM "+QT.table+" " +
			"WHERE "+QT.lastdate+" >= ? " +
			"ORDER BY val DESC LIMIT "+ number;
			
			log.debug("getUnsatisfiedQueriesWithFewHits SQL STATEMENT : \n" + usQueriesFH + "\n");
			PreparedStatement ps = getConnection().prepareStatement(usQueriesFH);
			ps.setLong(1, since);
			ResultSet rs = ps.executeQuery();
			
			res = getQueryMetadata(rs);
			ps.close();
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		
		return res;
	}

	@Override
	public List<QueryMetadata> getUnsatisfiedQueriesWithManyDifferentClicks(int number) {
		List<QueryMetadata> res = new ArrayList<QueryMetadata>();
		try {
			
			// Ranks all rows by result clicks per execution, with no date filter. For example, 15
			// clicks over 5 executions give 3.0.
			String usQueriesDC = "SELECT *, (1.0*"+QT.resultclicks+"/"+QT.needexec+") AS val FROM "+QT.table+" ORDER BY val DESC LIMIT "+number;
			
			log.debug("getUnsatisfiedQueriesWithManyDifferentClicks SQL STATEMENT : \n" + usQueriesDC + "\n");
			ResultSet rs = getStatement().executeQuery(usQueriesDC);
		
			res = getQueryMetadata(rs);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return res;
	}

	@Override
	public List<QueryMetadata> getUnsatisfiedQueriesWithMuchBrowsing(int number) {
		List<QueryMetadata> res = new ArrayList<QueryMetadata>();
		try {
			
			// The expression is evaluated left to right: the share of executions that paged
			// further, times the average page count. For example, 4 of 10 executions at 2.5 pages
			// give 0.4 * 2.5 = 1.0.
			String usQueriesMB = "SELECT *,(1.0*"+QT.needexecpages+"/"+QT.needexec+"*"+QT.needexecavgpage+") AS val FROM " + QT.table +" ORDER BY val DESC LIMIT " + number;
			
			log.debug("getUnsatisfiedQueriesWithMuchBrowsing SQL STATEMENT : \n" + usQueriesMB + "\n");
			ResultSet rs = getStatement().executeQuery(usQueriesMB);
			
			res = getQueryMetadata(rs);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return res;
	}


	/**
	 * Maps click rows by column label. The id column is read as a string for the click id. On an
	 * SQLException the rows read so far are returned.
	 */
	private List<ClickMetadata> getClickMetadata(ResultSet rs){
		List<ClickMetadata> res = new ArrayList<ClickMetadata>();
		try {
			while (rs.next()){
				ClickMetadata cm = new ClickMetadata();
				cm.setCID(rs.getString(CT.id));
				cm.setClickQueryId(rs.getString(CT.qid));
				cm.setClickSubjectURI(rs.getString(CT.subject));
				cm.setClicks(rs.getLong(CT.clicks));
				cm.setPosition(rs.getLong(CT.pos));
				cm.setRecency(rs.getLong(CT.recency));
				cm.setFirstDate(new Date(rs.getLong(CT.firstdate)));
				cm.setLastDate(new Date(rs.getLong(CT.lastdate)));
				cm.setRepoId(rs.getLong(CT.repoid));
				res.add(cm);
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return res;	
	}
	
	@Override
	protected ClickMetadata getClickMetadata(String qid, String url){
		ClickMetadata cm =null;
		try {
			String clickMetadata = 
				"SELECT * FROM " + CT.table + " " +
				"WHERE " + CT.qid +" = ? AND "
				+ CT.subject + "= ?"; 
			log.debug("getClickMetadata SQL STATEMENT : \n" + clickMetadata + "\n");
			PreparedStatement ps = getConnection().prepareStatement(clickMetadata);
			try {
				ps.setString(1, qid);
				ps.setString(2, url);
				ResultSet rs = ps.executeQuery();
				List<ClickMetadata> cml = getClickMetadata(rs);
				// Logs the SQL text with its placeholders, not the bound values.
				log.info("Found " + cml.size() + " ClickMedata for query " + clickMetadata);
				if (cml.size() == 1){
					cm = cml.get(0);
					log.info("Single ClickMetadata is: " + cm);
				}
				else if (cml.size() > 1){
					throw new Exception("Multiple log entries for one click");
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			log.error("SQL Problem with ClickMetadata", e);
		} catch (Exception e){
			log.error("General Problem with ClickMetadata", e);
		}
		return cm;
	}

	@Override
	protected void addQuery(QueryMetadata qm) {
		String dbs="INSERT INTO "+QT.table+" ("+QT.qid+", "+QT.needstring+", "+QT.needexec+", "+QT.needexecclick+", "+QT.recency
				+", "+QT.firstdate+", "+QT.lastdate+", "+QT.resulthits+", "+QT.sizequeryusers+", "+QT.needexecpages+", "+QT.needexecavgpage
				+", "+QT.resultclicks+", "+QT.uniqueresults+", "+QT.queryusers+", "+QT.publicusers+") VALUES "
				+"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		try {
			PreparedStatement ps = getConnection().prepareStatement(dbs);
			try {
				// The parameter order must follow the column list above. An existing qid breaks
				// the unique index, and that error is only logged.
				ps.setString(1, qm.getQueryId());
				ps.setString(2, qm.getNeedString());
				ps.setObject(3, qm.getNeedExecutions());
				ps.setObject(4, qm.getNeedExecutionsWithoutResultClick());
				ps.setObject(5, qm.getRecency());
				ps.setLong(6, qm.getFirstDate().getTime());
				ps.setLong(7, qm.getLastDate().getTime());
				ps.setObject(8, qm.getResultHits());
				ps.setObject(9, qm.getSizeQueryUsers());
				ps.setObject(10, qm.getNeedExecutionsWithFurtherPages());
				ps.setObject(11, qm.getNeedExecutionsWithFurtherPagesAveragePages());
				ps.setObject(12, qm.getResultClicks());
				ps.setObject(13, qm.getUniqueClickedResults());
				ps.setString(14, QueryManager.toCSV(qm.getQueryUsers()));
				ps.setString(15, QueryManager.toCSV(qm.getPublicQueryUsers()));
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	protected void updateQuery(QueryMetadata qm) {
		String dbs="UPDATE "+QT.table
		+" SET "+QT.needstring+"=?, "
		+QT.needexec+"=?, "
		+QT.needexecclick+"=?, "
		+QT.recency+"=?, "
		+QT.firstdate+"=?, "
		+QT.lastdate+"=?, "
		+QT.resulthits+"=?, "
		+QT.sizequeryusers+"=?, "
		+QT.needexecpages+"=?, "
		+QT.needexecavgpage+"=?, "
		+QT.resultclicks+"=?, "
		+QT.uniqueresults+"=?, "
		+QT.queryusers+"=?, "
		+QT.publicusers+"=? "
		+" WHERE "+QT.qid+"=?";
		try {
			PreparedStatement ps = getConnection().prepareStatement(dbs);
			try {
				ps.setString(1, qm.getNeedString());
				ps.setObject(2, qm.getNeedExecutions());
				ps.setObject(3, qm.getNeedExecutionsWithoutResultClick());
				ps.setObject(4, qm.getRecency());
				ps.setLong(5, qm.getFirstDate().getTime());
				ps.setLong(6, qm.getLastDate().getTime());
				ps.setObject(7, qm.getResultHits());
				ps.setObject(8, qm.getSizeQueryUsers());
				ps.setObject(9, qm.getNeedExecutionsWithFurtherPages());
				ps.setObject(10, qm.getNeedExecutionsWithFurtherPagesAveragePages());
				ps.setObject(11, qm.getResultClicks());
				ps.setObject(12, qm.getUniqueClickedResults());
				ps.setString(13, QueryManager.toCSV(qm.getQueryUsers()));
				ps.setString(14, QueryManager.toCSV(qm.getPublicQueryUsers()));
				ps.setString(15, qm.getQueryId());
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	protected void addClick(ClickMetadata cm) {
		String dbs="INSERT INTO "+CT.table+"("+CT.qid+", "+CT.subject+", "+CT.clicks+", "+CT.pos+", "+CT.recency+", "+CT.firstdate+", "+CT.lastdate+", "+CT.repoid+") "
				+"VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		try {
			PreparedStatement ps = getConnection().prepareStatement(dbs);
			try {
				ps.setString(1, cm.getClickQueryId());
				ps.setString(2, cm.getClickSubjectURI());
				ps.setObject(3, cm.getClicks());
				ps.setObject(4, cm.getPosition());
				ps.setObject(5, cm.getRecency());
				ps.setLong(6, cm.getFirstDate().getTime());
				ps.setLong(7, cm.getLastDate().getTime());
				ps.setObject(8, cm.getRepoId());
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	protected void updateClick(ClickMetadata cm) {
		String dbs="UPDATE "+CT.table
		+" SET "+CT.subject+"=?, "
		+CT.clicks+"=?, "
		+CT.pos+"=?, "
		+CT.recency+"=?, "
		+CT.firstdate+"=?, "
		+CT.lastdate+"=?, "
		+CT.repoid+"=? "
		+" WHERE "+CT.qid+"=? AND "+CT.subject+"=?";
		try {
			PreparedStatement ps = getConnection().prepareStatement(dbs);
			try {
				ps.setString(1, cm.getClickSubjectURI());
				ps.setObject(2, cm.getClicks());
				ps.setObject(3, cm.getPosition());
				ps.setObject(4, cm.getRecency());
				ps.setLong(5, cm.getFirstDate().getTime());
				ps.setLong(6, cm.getLastDate().getTime());
				ps.setObject(7, cm.getRepoId());
				ps.setString(8, cm.getClickQueryId());
				ps.setString(9, cm.getClickSubjectURI());
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	protected void finalize() throws Throwable{
		super.finalize();
		closeConnection();
	}


}
