/*
 * Describes one result item: where it points (uri, file path, package, file id), what it shows
 * (label, snippet, highlight word, language), its ranking data (relevance, clicks, project size,
 * referenced projects) and the line range it covers. makeHash derives a hex SHA-256 id from the
 * label and line range. makeSmallItem builds a reduced copy that carries the display fields and
 * recomputes that hash.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KissyItem implements Serializable {

	
	private static Logger logger = LoggerFactory.getLogger(KissyItem.class);
	private static final long serialVersionUID = -5936338730335245184L;

	private String uri = "";
	private String label;
	private DependencyFileNode dependencyFileNode;
	private int fileid;
	private int clicks = 0;
	private String hashValue = "";
	private String filepath = "";
	private String packagename = "";
	private String highlightWord = "";
	private int kind;
	private float score;
	private int startline;
	private int endline;
	/**
	 * Set only by the constructors, true for the no-argument one, and read back through
	 * loadOnDemandPossible.
	 */
	private boolean containsMoreItems;
	private List<String> snippet;
	private String language;
	private int projectsize;
	private int refproj;
	
	
	public KissyItem(){
		this.containsMoreItems = true;
	}
	
	public KissyItem(boolean lod){
		this.containsMoreItems = lod;
	}
	
	public String getUri(){
		if(this.uri != null){
			return this.uri;
		} else {
			return "";
		}
	}
	
	
	
	public String getLabel(){
		if(this.label != null){
			return this.label;
		} else {
			return "";
		}
	}
	
	public void setProjectSize(int projectSize){
		this.projectsize = projectSize;
	}
	
	public int getProjectSize(){
		return this.projectsize;
	}

	public void setReferencedProjects(int referencedProjects){
		this.refproj = referencedProjects;
	}
	
	public int getReferencedProjects(){
		return this.refproj;
	}

	
	public void setFileId(int id){
		this.fileid = id;
	}
	
	public int getFileId(){
		return this.fileid;
	}

	public DependencyFileNode getDependencies(){
		return this.dependencyFileNode;
	}

	public void setDependencies(DependencyFileNode depnode){
		this.dependencyFileNode = depnode;
	}
	
	/**
	 * Copies relevance, snippet, highlight word, kind, uri, label, line range, package name and
	 * the load-on-demand flag; file id, path, clicks, dependencies, language and both project
	 * counts keep their defaults. The snippet list is shared with the source item. Because
	 * getLabel turns a null label into "", the copy hashes "-3-7" where the source itself would
	 * hash "null-3-7".
	 */
	public static KissyItem makeSmallItem(KissyItem ki){
		KissyItem newItem = new KissyItem(ki.containsMoreItems);
		newItem.setRelevance(ki.getRelevance());
		newItem.setSnippet(ki.getSnippet());
		newItem.setHighlightWord(ki.getHighlightWord());
		newItem.setKind(ki.getKind());
		newItem.setUri(ki.getUri());
		newItem.setLabel(ki.getLabel());
		newItem.setStartline(ki.getStartline());
		newItem.setEndline(ki.getEndline());
		newItem.setPackageName(ki.getPackageName());
		newItem.makeHash();
		return newItem;
		
	}
	
	public void setClicks(int clicks){
		this.clicks = clicks;
	}
	
	public int getClicks(){
		return this.clicks;
	}

	
	public void makeHash(){
		
		String strInput = this.label+"-"+this.startline+"-"+this.endline;
	
		try{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			
			byte [] buffer = strInput.getBytes();
			md.update(buffer);
			
			byte[] digest = md.digest();
			// BigInteger reads the digest as a signed number, so the hex text starts with '-' when
			// the first byte's top bit is set, and leading zero digits are dropped, so its length
			// varies.
			BigInteger bi = new BigInteger(digest);
			hashValue = bi.toString(16);
			
		} catch (Exception e){
			// On failure the error is only logged, and hashValue keeps its previous value, which
			// is "" if no hash was ever made.
			logger.error(e.getMessage());
		}
	}
	
	public String getHashValue(){
		return this.hashValue;
	}


	
	public void setSnippet(List<String> snippet){
		this.snippet = snippet;
	}
	public List<String> getSnippet(){
		return this.snippet;
	}
	
	public void setHighlightWord(String hlword){
		this.highlightWord = hlword;
	}
	public String getHighlightWord(){
		return this.highlightWord;
	}
	
	public void setFilepath(String filepath){
		this.filepath = filepath;
	}
	public String getFilepath(){
		return this.filepath;
	}
	
	public void setPackageName(String packagename){
		this.packagename = packagename;
	}
	public String getPackageName(){
		return this.packagename;
	}
	
	public void setUri(String uri){
		this.uri = uri;
	}
	
	public void setKind(int kind){
		this.kind = kind;
	}
	
	public int getKind(){
		return this.kind;
	}
	
	
	public void setRelevance(float score){
		this.score = score;
	}
	public float getRelevance(){
		return this.score;
	}
	
	
	public void setStartline(int startline){
		this.startline = startline;
	}
	public int getStartline(){
		return this.startline;
	}
	
	public void setEndline(int endline){
		this.endline = endline;
	}
	public int getEndline(){
		return this.endline;
	}
	
	public boolean loadOnDemandPossible(){
		return this.containsMoreItems;
	}
	
	public void setLabel(String label){
		this.label = label;
	}

	public void setLanguage(String lang){
		this.language = lang;
	}
	public String getLanguage(){
		return this.language;
	}
	
	
}
