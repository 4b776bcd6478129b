package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents a query object
 * 
 *
 */
public class Query implements Serializable
{
	private static final long serialVersionUID = -415184050365943003L;
	
	/**
	 * Constants that declare what to sort.
	 */
	public class Sort
	{
		/** Default sort (relevance). */
		public static final int RELEVANCE = 0;
		/** Sort by unique id. */
		public static final int ID = 1;
		/** Sort by label. */
		public static final int LABEL = 2;
		/** Sort by mime type. */
		public static final int MIMETYPE = 3;
		/** Sort by changed. */
		public static final int CHANGED = 4;
		/** Sort by source. */
		public static final int SOURCE = 5;
		/** Sort by repository. */
		public static final int REPOSITORY = 6;
		/** Sort by pages. */
		public static final int PAGES = 7;
		/** Sort by size. */
		public static final int SIZE = 8;
	}
	
	/**
	 * General search string
	 */
	private String searchString;
	
	/**
	 * Maximum count of refinements to create
	 */
	private int refinementsMax = 8;  

	/**
	 * A factor that returning refinements must reach::
	 * refinement.hits >= max-hits-of-all-refinements * refinements-weight-factor<br/><br/>
	 * The effects of this parameter:<br/>
	 * Increasing the value: The result hits that refinements return get
	 * more and more restricted. In an extreme case, no refinements will
	 * be shown, if the next restriction already shows no resulting hits.<br/>
	 * Decreasing the value: Produces more and more refinements, called 
	 * 'exotic' refinements, that get really restricted.
	 * Extremely decreasing the value may violate the max-hit-restriction.
	 */
	private float refinementsWeightFactor = 0.125f;
	/**
	 * Maximum count of fragments that the search engine shall return.
	 * ( Fragments are the surrounding headlines text around the found term.
	 * e.g. <div class="content-fragment"><b><i>knowledge</i></b> control <b><i>knowledge</i></b> (KC).</div> )
	 * Setting it to -1 disables the fragment function.
	 */
	private int contentMaxFragments = 9;
	
	/**
	 * A factor which must be reached of the [repetitions of the most frequent term within the found ksc-cores].
	 * If the occurence is lower, it shall not be highlighted. Set to high values for strict highlighting, to low
	 * values for 'loose' highlighting. An algorithm might increase (self optimized) the weight factor down to
	 * find at least min-count of terms.
	 * formula: 
	 * 	minimum occurence = maximum-occurence * content-highlight-weight-factor).
	 */
	private float contentHighlightMinWeightFactor = 0.5f;
	
	/**
	 * List of sources to query
	 */
	private List<String> sources = new ArrayList<String>();
	
	/**
	 * List of repositories to query
	 */
	private List<Integer> repositories = new ArrayList<Integer>();
	
	/**
	 * List of mimetypes to query
	 * NOTE: By inserting an '*' the result will get expanded to *all* available mimetypes that fit the pattern.<br/>
	 * e.g. text/* about all available text mimetypes.
	 */
	private List<String> mimetypes = new ArrayList<String>();
	
	/**
	 * Finds documents that are edited at this time of change or after.
	 */
	private Date changedMin = null;
	/**
	 * Finds documents that are edited before or at this time of change.
	 */
	private Date changedMax = null;

	/**
	 * Filter the result to the minimum of pages (paper sheets of a document)
	 */
	private int pagesMin = 0;
	/**
	 * Filter the result to the maximum of pages (paper sheets of a document)
	 */
	private int pagesMax = 0;

	/**
	 * Filter the result to the minimum file size
	 */
	private long sizeMin = 0;
	/**
	 * Filter the result to the maximum file size
	 */
	private long sizeMax = 0;

	/**
	 * Requested count of entries
	 */
	private int count = 10;
	/**
	 * Requested entries shall start from this value (whereby the first result is defined by 0)
	 */
	private int start = 0;
	
	/**
	 * Indicates how to sort (Sort.* constants)
	 */
	private int sortType = Sort.RELEVANCE;
	/**
	 * To sort in desc order i.e. revserse
	 */
	private boolean sortDesc = false;
	/**
	 * ID of document (core) that shall be excluded
	 */
	private String excludeId;

	public String getSearchString()
	{
		return searchString;
	}

	public void setSearchString(String searchString)
	{
		this.searchString = searchString;
	}

	public int getRefinementsMax()
	{
		return refinementsMax;
	}

	public void setRefinementsMax(int refinementsMax)
	{
		this.refinementsMax = refinementsMax;
	}

	public float getRefinementsWeightFactor()
	{
		return refinementsWeightFactor;
	}

	public void setRefinementsWeightFactor(float refinementsWeightFactor)
	{
		this.refinementsWeightFactor = refinementsWeightFactor;
	}

	public int getContentMaxFragments()
	{
		return contentMaxFragments;
	}

	public void setContentMaxFragments(int contentMaxFragments)
	{
		this.contentMaxFragments = contentMaxFragments;
	}

	public List<String> getSources()
	{
		// The setter accepts null, so this getter and the two list getters below recreate an empty
		// list, and callers never get null.
		if(sources == null)
		{
			sources = new ArrayList<String>();
		}
		return sources;
	}

	public void setSources(List<String> sources)
	{
		this.sources = sources;
	}

	public List<Integer> getRepositories()
	{
		if(repositories == null)
		{
			repositories = new ArrayList<Integer>();
		}
		return repositories;
	}

	public void setRepositories(List<Integer> repositories)
	{
		this.repositories = repositories;
	}

	public List<String> getMimetypes()
	{
		if(mimetypes == null)
		{
			mimetypes = new ArrayList<String>();
		}
		return mimetypes;
	}

	public void setMimetypes(List<String> mimetypes)
	{
		this.mimetypes = mimetypes;
	}

	public Date getChangedMin()
	{
		return changedMin;
	}

	public void setChangedMin(Date changedMin)
	{
		this.changedMin = changedMin;
	}

	public Date getChangedMax()
	{
		return changedMax;
	}

	public void setChangedMax(Date changedMax)
	{
		this.changedMax = changedMax;
	}

	public int getPagesMin()
	{
		return pagesMin;
	}

	public void setPagesMin(int pagesMin)
	{
		this.pagesMin = pagesMin;
	}

	public int getPagesMax()
	{
		return pagesMax;
	}

	public void setPagesMax(int pagesMax)
	{
		this.pagesMax = pagesMax;
	}

	public long getSizeMin()
	{
		return sizeMin;
	}

	public void setSizeMin(long sizeMin)
	{
		this.sizeMin = sizeMin;
	}

	public long getSizeMax()
	{
		return sizeMax;
	}

	public void setSizeMax(long sizeMax)
	{
		this.sizeMax = sizeMax;
	}

	public int getSortType()
	{
		return sortType;
	}

	/**
	 * Set the type of sorting
	 * @param sortType sort type to set (Sort.* constants)
	 */
	public void setSortType(int sortType)
	{
		this.sortType = sortType;
	}

	public boolean isSortDesc()
	{
		return sortDesc;
	}

	public void setSortDesc(boolean sortDesc)
	{
		this.sortDesc = sortDesc;
	}

	public String getExcludeId()
	{
		return excludeId;
	}

	public void setExcludeId(String excludeId)
	{
		this.excludeId = excludeId;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public int getStart()
	{
		return start;
	}

	public void setStart(int start)
	{
		this.start = start;
	}

	public float getContentHighlightMinWeightFactor() {
		return contentHighlightMinWeightFactor;
	}

	public void setContentHighlightMinWeightFactor(
			float contentHighlightMinWeightFactor) {
		this.contentHighlightMinWeightFactor = contentHighlightMinWeightFactor;
	}


}
