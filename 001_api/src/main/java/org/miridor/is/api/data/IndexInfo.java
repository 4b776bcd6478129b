/*
 * Carries facts about an index: its size, the date of its last update, a version number, and two
 * term-frequency lists, one for mime types and one for repositories. The accessors do no checks;
 * the date and the lists are stored and returned as given and stay null until set.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class IndexInfo implements Serializable{

	private static final long serialVersionUID = 1879793616455186362L;
	
	private long indexSize;
	private Date indexUpdate;
	private long version;
	private List<TermFreq> mimeTypeInfo;
	private List<TermFreq> repoInfo;
	
	public long getIndexSize() {
		return indexSize;
	}
	public void setIndexSize(long indexSize) {
		this.indexSize = indexSize;
	}
	public Date getIndexUpdate() {
		return indexUpdate;
	}
	public void setIndexUpdate(Date indexUpdate) {
		this.indexUpdate = indexUpdate;
	}
	public long getVersion() {
		return version;
	}
	public void setVersion(long version) {
		this.version = version;
	}
	public List<TermFreq> getMimeTypeInfo() {
		return mimeTypeInfo;
	}
	public void setMimeTypeInfo(List<TermFreq> mimeTypeInfo) {
		this.mimeTypeInfo = mimeTypeInfo;
	}
	public List<TermFreq> getRepoInfo() {
		return repoInfo;
	}
	public void setRepoInfo(List<TermFreq> repoInfo) {
		this.repoInfo = repoInfo;
	}
}
