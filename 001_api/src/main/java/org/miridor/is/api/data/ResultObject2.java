package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultObject2 extends KnowledgeArtifact implements Serializable {
	private static final long serialVersionUID = -5867136299341625943L;

	private float relevance;
	private List<List<ContentFragment>> contentList;
	private List<TermFreq> tags;
	
	public ResultObject2() {
	}

	
	/**
	 * @return the relevance
	 */
	public float getRelevance() {
		return relevance;
	}

	/**
	 * @param relevance the relevance to set
	 */
	public void setRelevance(float relevance) {
		this.relevance = relevance;
	}
	
	/**
	 * @see org.miridor.is.api.data.KnowledgeArtifact#getContent()
	 */
	@Override
	public String getContent() {
		// The content is held in contentList, so this always returns an empty string and
		// setContent ignores its argument.
		return "";
	}

	/**
	 * @see org.miridor.is.api.data.KnowledgeArtifact#setContent(java.lang.String)
	 */
	@Override
	public void setContent(String content) {
	}

	/**
	 * @return the contentList
	 */
	public List<List<ContentFragment>> getContentList() {
		// Created lazily, so this getter never returns null unless setContentList was given null
		// after the first call.
		if( contentList == null ) contentList = new ArrayList<List<ContentFragment>>();
		return contentList;
	}

	/**
	 * @param contentList the contentList to set
	 */
	public void setContentList(List<List<ContentFragment>> contentList) {
		this.contentList = contentList;
	}


	/**
	 * @return the tags
	 */
	public List<TermFreq> getTags() {
		// Same lazy creation as the content list; callers may add to the returned list directly.
		if( tags == null ) tags = new ArrayList<TermFreq>();
		return tags;
	}


	/**
	 * @param tags the tags to set
	 */
	public void setTags(List<TermFreq> tags) {
		this.tags = tags;
	}
}
