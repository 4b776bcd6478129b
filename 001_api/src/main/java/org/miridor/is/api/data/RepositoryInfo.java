package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class which is used to create a new repository of different types.
 */
public class RepositoryInfo implements Serializable, Comparable<RepositoryInfo> {

	private static final long serialVersionUID = 2290031900761628509L;
	
	/**
	 * -1 means no repository id has been assigned yet.
	 */
	private int repoId = -1;
	/**
	 * The name for the repository.
	 */
	private String repoName = "";
	/**
	 * The type of the repository. (e.g. JDBC, Metis)
	 */
	private String srcType = "";
	/**
	 * The version of the repository type. (e.g. 1.6)
	 */
	private String srcVersion = "";
	/**
	 * The URL to connect to the repository.
	 */
	private String connectURL = "";
	/**
	 * The connection type which is used to connect to the repository. (e.g. SQL2003, WebDav)
	 */
	private String connectType = "";
	/**
	 * The username for the repository (if required).
	 */
	private String user = "";
	/**
	 * The password for the repository (if required).
	 */
	private String pass = "";
	/**
	 * All string settings default to an empty string, not null, so readers need not check for
	 * null.
	 */
	private String group = "";
	private String linkPath = "";
	
	/**
	 * The contribution URL of the Repository.
	 */
	private String contributionURL = "";
	
	/**
	 * The incoming file folder where the indexer searches the filesystem for contribution of new files and for deletion of old files.
	 */
	private String incomingFilePath = "";
	
	/**
	 * Created in the constructor; setParam(Map) may replace it with null, after which getParam and
	 * setParam(key, value) throw.
	 */
	private Map<String, String> params;

	/**
	 * The Contributor list of mimetypes that should be indexed. 
	 */
	private List<String> MimeTypes2Add;
	/**
	 * The Contributor list of mimetypes that should be removed from the indexer. 
	 */
	private List<String> MimeTypes2Remove;

	/**
	 * The Contributor parameter for the max size of the represented items in bytes
	 */
	private int maxSizeBytes = 10000000;
	
	/**
	 * Flag that marks this info as being for a connection test only.
	 */
	private boolean connectionTest = false;
	
	/**
	 * Every value given to addParam, per parameter name, in reading order.
	 */
	private Map<String, List<String>> paramValues;

	/**
	 * Optional settings: null when repo_config.xml does not name them.
	 */
	private Boolean pushIndexEnabled;
	private String pushIndexAuthKey;
	private Boolean cacheFulltext;

	public RepositoryInfo(){
		params = new HashMap<String,String>();
		paramValues = new HashMap<String, List<String>>();
		MimeTypes2Add = new ArrayList<String>();
		MimeTypes2Remove = new ArrayList<String>();
	}
	
	public String getConnectType() {
		return connectType;
	}	

	public String getConnectURL() {
		return connectURL;
	}
	
	public String getGroup() {
		return group;
	}
	
	public String getLinkPath() {
		return linkPath;
	}
	
	public String getParam(String key) {
		return params.get(key);
	}
	
	public String getPass() {
		return pass;
	}
	
	public int getRepoId() {
		return repoId;
	}
	
	public String getRepoName() {
		return repoName;
	}
	
	public String getSrcType() {
		return srcType;
	}
	
	public String getSrcVersion() {
		return srcVersion;
	}
	
	public String getUser() {
		return user;
	}

	public Map<String, String> getParams() {
		return params;
	}
	
	public void setConnectType(String connectType) {
		this.connectType = connectType;
	}
	
	public void setConnectURL(String connectURL) {
		this.connectURL = connectURL;
	}
	
	public void setGroup(String group) {
		this.group = group;
	}
	
	public void setLinkPath(String linkPath) {
		this.linkPath = linkPath;
	}
	
	public void setParam(Map<String, String> params) {
		this.params = params;
	}
	
	public void setParam(String key, String value) {
		this.params.put(key, value);
	}
	
	/**
	 * Adds a value of a parameter that may be given more than once; getParam then returns the
	 * last value, getParamValues all of them.
	 */
	public void addParam(String key, String value) {
		this.params.put(key, value);
		List<String> values = paramValues.get(key);
		if (values == null) {
			values = new ArrayList<String>();
			paramValues.put(key, values);
		}
		values.add(value);
	}

	/**
	 * All values added for the parameter, or null if none was added.
	 */
	public List<String> getParamValues(String key) {
		return paramValues.get(key);
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
	
	public void setRepoId(int repoId) {
		this.repoId = repoId;
	}
	
	public void setRepoName(String repoName) {
		this.repoName = repoName;
	}
	
	public void setSrcType(String srcType) {
		this.srcType = srcType;
	}
	
	public void setSrcVersion(String srcVersion) {
		this.srcVersion = srcVersion;
	}
	
	public void setUser(String user) {
		this.user = user;
	}	

	public boolean isConnectionTest() {
		return connectionTest;
	}

	public void setConnectionTest(boolean connectionTest) {
		this.connectionTest = connectionTest;
	}

	public List<String> getMimeTypes2Add() {
		return MimeTypes2Add;
	}

	public void setMimeTypes2Add(List<String> mimeTypes2Add) {
		MimeTypes2Add = mimeTypes2Add;
	}
	
	public void addMimeType2Add(String mimeType) {
		MimeTypes2Add.add(mimeType);
	}

	public List<String> getMimeTypes2Remove() {
		return MimeTypes2Remove;
	}

	public void setMimeTypes2Remove(List<String> mimeTypes2Remove) {
		MimeTypes2Remove = mimeTypes2Remove;
	}
	
	public void addMimeType2Remove(String mimeType) {
		MimeTypes2Remove.add(mimeType);
	}
	
	public int getMaxSizeBytes() {
		return maxSizeBytes;
	}

	public void setMaxSizeBytes(int maxSizeBytes) {
		this.maxSizeBytes = maxSizeBytes;
	}

	public Boolean isPushIndexEnabled() {
		return pushIndexEnabled;
	}

	public void setPushIndexEnabled(Boolean pushIndexEnabled) {
		this.pushIndexEnabled = pushIndexEnabled;
	}

	public String getPushIndexAuthKey() {
		return pushIndexAuthKey;
	}

	public void setPushIndexAuthKey(String pushIndexAuthKey) {
		this.pushIndexAuthKey = pushIndexAuthKey;
	}

	public Boolean isCacheFulltext() {
		return cacheFulltext;
	}

	public void setCacheFulltext(Boolean cacheFulltext) {
		this.cacheFulltext = cacheFulltext;
	}

	/**
	 * Orders repositories by id.
	 */
	public int compareTo(RepositoryInfo o) {
		return repoId < o.getRepoId() ? -1 : (repoId == o.getRepoId() ? 0 : 1);
	}

	@Override
	public String toString(){
		return "\nRepositoryID: " + getRepoId() +"\n"
			+ "RepositoryName: " + getRepoName()+"\n"
			+ "RepositorySrcType: " + getSrcType()+"\n";
	}

	public String getContributionURL() {
		return contributionURL;
	}

	public void setContributionURL(String contributionURL) {
		this.contributionURL = contributionURL;
	}

	public String getIncomingFilePath() {
		return incomingFilePath;
	}

	public void setIncomingFilePath(String incomingFilePath) {
		this.incomingFilePath = incomingFilePath;
	}
	
	
}
