package org.miridor.is.backend.metadata;

import de.gallelor.sbse.kontor.ontology.api.DataReader;
import de.gallelor.sbse.kontor.ontology.api.DataWriter;
import de.gallelor.sbse.kontor.ontology.api.QueryReader;
import de.gallelor.sbse.kontor.ontology.api.SchemaReader;
import de.gallelor.sbse.kontor.ontology.api.SchemaWriter;
import de.gallelor.sbse.kontor.ontology.api.SingleModelManager;
import de.gallelor.sbse.kontor.ontology.api.datatypes.DataIndividual;
import de.gallelor.sbse.kontor.ontology.api.datatypes.exceptions.KBContentException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.domain.XClickAction;
import org.miridor.is.api.data.domain.XQuery;
import org.miridor.is.api.data.domain.XQueryAction;
import org.miridor.is.api.osgi.MetadataService;
import org.miridor.is.backend.util.Path;

public class MetadataManager implements MetadataService{

	/**
	 * The slf4j Logger for this class for easy logging
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * The filename of the model
	 */
	private static String fileName = "wavesIS.owl";

	/**
	 * The single model manager 
	 */
	private static SingleModelManager modelManager;

	/**
	 * A component for reading queries
	 */
	private QueryReader queryReader;

	/**
	 * A component for reading schema items (classes, ...)
	 */
	private SchemaReader schemaReader;

	/**
	 * A component for writing schema items (classes, ...)
	 */
	private SchemaWriter schemaWriter;

	/**
	 * A component for reading instances
	 */
	private DataReader dataReader;

	/**
	 * A component for writing instances
	 */
	private DataWriter dataWriter;

	/**
	 * Opens the model file under the home's userdata/metadata/, unless it is open already, and
	 * creates the data writer on it
	 */
	public MetadataManager() {
		try {
			if (modelManager == null)
				modelManager = new SingleModelManager(Path.getPath("userdata/metadata/") + fileName);
			dataWriter = new DataWriter(modelManager);
		} catch (Exception e) {
			logger.error("Could not open the model " + fileName, e);
		}
	}

	/**
	 * Flushes all unwritten changes of the model
	 */
	public void flush(){
		if(modelManager!=null)
			modelManager.flush();
	}

	/**
	 * Closes the model manager
	 */
	public void close() {
		if (modelManager != null)
			modelManager.close();

		// Cleared after closing so later flush or close calls skip the closed manager. The field
		// is static, so this affects every instance.
		modelManager=null;
	}

	/**
	 * Adds an item to the repository and flushes the model
	 */
	public void addItem(DataIndividual entity) {
		try {
			if (dataWriter != null)
				dataWriter.addEntity(entity);
			else
				logger.debug("DataWriter is null");
		} catch (KBContentException e) {
			// A failed add is logged and swallowed, so callers cannot tell it from success.
			logger.error(e.getMessage(), e);
		}
		// Flushes even when the writer is null or the add failed; flush itself is a no-op only
		// when no model manager is set.
		flush();
	}
	
	/**
	 * Meant to add a query action to the list belonging to its wave query; currently does nothing
	 */
	public void addQuery(XQueryAction qa){
		
		//TODO add query action to list
	}
	
	/**
	 * Meant to add a click action to the click list; currently does nothing
	 */
	public void addClick(XClickAction ca){
		
		//TODO add click action to list
	}

	/**
	 * Gets the Query Reader for reading queries
	 */
	public QueryReader getQueryReader() {
		return queryReader;
	}

	/**
	 * Gets the Schema Reader for reading Schema Items
	 */
	public SchemaReader getSchemaReader() {
		return schemaReader;
	}

	/**
	 * Gets the Schema Writer for writing Schema Items
	 */
	public SchemaWriter getSchemaWriter() {
		return schemaWriter;
	}

	/**
	 * Gets the DataReader for reading Instances
	 */
	public DataReader getDataReader() {
		return dataReader;
	}

	/**
	 * Gets the Data Writer for writing Instances
	 */
	public DataWriter getDataWriter() {
		return dataWriter;
	}
	
	/*
	 * some helper functions
	 */
	public String getMD5Hash(String in){
		return md5Hex(in);
	}
	
	/**
	 * Returns 32 lowercase hex chars, two per digest byte, so the output has a fixed width
	 * whatever the input length. If MD5 is unavailable the stack trace is printed and an empty
	 * string is returned instead of throwing.
	 */
	public static String md5Hex(String in) {
	    StringBuffer result = new StringBuffer(32);
	    try {
	      MessageDigest md5 = MessageDigest.getInstance("MD5");
	      // Uses the platform default charset, so non-ASCII input can hash differently on machines
	      // with different defaults.
	      md5.update(in.getBytes());
	          Formatter f = new Formatter(result);
	      for (byte b : md5.digest()) {
	        // %02x keeps the leading zero, so a byte of 0x0a gives "0a" and not "a"; without it
	        // the hash would be shorter than 32 chars.
	        f.format("%02x", b);
	      }
	    } catch (NoSuchAlgorithmException ex) {
	      ex.printStackTrace();
	    }
	        return result.toString();
	}

	/**
	 * Encodes every space as %20
	 */
	public static String removeSpaces(String s){
	    // replaceAll takes a regex; a single space has no special meaning, so this matches literal
	    // spaces only.
	    return s.replaceAll(" ", "%20");
	}
	
	/*
	 * debugging
	 */
	public static void main(String[] args) throws Exception{
		
		MetadataManager mm = new MetadataManager();
		
		for(DataIndividual di:generateQueries()){
			mm.addItem(di);
			System.out.println("adding item...");
		}
		
		mm.close();
		
		System.out.println("done");

	}
	
	private static List<DataIndividual> generateQueries(){
		
		List<DataIndividual> res = new ArrayList<DataIndividual>();
		
		for(int i=0;i<1000;i++){
			String query = "myQuery"+i;
			// The id is the MD5 of the query text, so equal query strings map to the same
			// individual id.
			String qID = "http://www.ontology-hub.example/ontologies/query.owl#q"+md5Hex(query);
			// With i in 0..999 this is true only for i = 0, so just "0" is printed.
			if(i%1000==0)
				System.out.println(i);
			XQuery xq = new XQuery(qID);
			xq.setClicks(1);
			xq.setClicks30(1);
			xq.setHits(i);
			xq.setQuery(query);
			res.add(xq);
		}
		
		return res;
	}
		
		
		
	

}
