package org.miridor.is.api.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This class represent an information need
 * 
 *
 */
public class InformationNeed extends TermFreq {
	/**
	 * Equality and ordering use only the need string, so two needs with the same string count as
	 * the same need, whatever their statistics.
	 */
	private static final long serialVersionUID = -5590063421115437887L;
	
	// unique
    private String needString;

    // queries that belong to the need
    private long needExecutions;
    private long needExecutionsWithoutResultClick;
    /**
     * Added to the day count of the last date in addRecency, so it is read on the same day scale.
     */
    private long recency;
	
    // resulting hits
	private long resultHits;
	
	// information overhead
	private float publicNDF;
	private float averageLocalNDF;
	private long sizeLocalNDFUsers;

	// user queries
	private Date firstDate;
	private Date lastDate;
	private long sizeQueryUsers;
	private List<String> publicQueryUsers;
	private long needExecutionsWithFurtherPages;
	private float needExecutionsWithFurtherPagesAveragePages;
	private long resultClicks;
	private long uniqueClickedResults;
	private float localNDF;

	// current context
	private List<String> relatedEditablePages;
	
	// ############################# CONSTANTS ################################
	
	public static final transient FewResultsNeedComparator FEW_RESULTS_NEED = new FewResultsNeedComparator();
	public static final transient MuchBrowsingNeedComparator MUCH_BROWSING_NEED = new MuchBrowsingNeedComparator();
	public static final transient ManyClicksNeedComparator MANY_CLICKS_NEED = new ManyClicksNeedComparator();
	public static final transient FewResultsGapComparator FEW_RESULTS_GAP = new FewResultsGapComparator();
	public static final transient MuchBrowsingGapComparator MUCH_BROWSING_GAP = new MuchBrowsingGapComparator();
	public static final transient ManyClicksGapComparator MANY_CLICKS_GAP = new ManyClicksGapComparator();
	
    
	public InformationNeed()
	{
		// Both lists start empty so the add methods work before any setter runs. The setters below
		// replace these lists outright, and the list getters return the live list.
		publicQueryUsers = new ArrayList<String>();
		relatedEditablePages = new ArrayList<String>();
				
	}
	
	/**
	 * Retrieve the Local NDF for this Information Need
	 * @return
	 */
	public float getLocalNDF() {
		
		// NDF was set! Just return it - no math here...
		return localNDF;
	}
	
	/**
	 * Set the Local NDF
	 * @param localNDF the Local NDF
	 */
	public void setLocalNDF(float localNDF) {
		
		this.localNDF = localNDF;
	}
	
	/**
	 * Retrieve the OIG from this Information Need
	 * @return
	 */
	public float getOIG() {
		
		// Calculate OIG
		// !!! Without wefac (weighting factor)
		
		return localNDF - publicNDF;
	}
	
    public String getNeedString() {
		return needString;
	}

	public void setNeedString(String needString) {
		this.needString = needString;
	}

	public long getNeedExecutions() {
		return needExecutions;
	}

	public void setNeedExecutions(long needExecutions) {
		this.needExecutions = needExecutions;
	}

	public long getNeedExecutionsWithoutResultClick() {
		return needExecutionsWithoutResultClick;
	}

	public void setNeedExecutionsWithoutResultClick(
			long needExecutionsWithoutResultClick) {
		this.needExecutionsWithoutResultClick = needExecutionsWithoutResultClick;
	}
	
	/**
	 * The share of executions that had no result click. For example, 4 of 10 gives 0.4. With no
	 * executions it returns 0 instead of dividing by zero.
	 */
	public float getNeedExecutionsWithoutResultClickRatio() {
		float res = 0f;
		float ne = (float)this.getNeedExecutions();
		float nc = (float)this.getNeedExecutionsWithoutResultClick();
		if(ne != 0f) res = nc/ne;
		return res;
	}

	public long getRecency() {
		return recency;
	}

	public void setRecency(long recency) {
		this.recency = recency;
	}

	public long getResultHits() {
		return resultHits;
	}

	public void setResultHits(long resultHits) {
		this.resultHits = resultHits;
	}
	
	public float getPublicNDF() {
		return publicNDF;
	}

	public void setPublicNDF(float publicNDF) {
		this.publicNDF = publicNDF;
	}

	public float getAverageLocalNDF() {
		return averageLocalNDF;
	}

	public void setAverageLocalNDF(float averageLocalNDF) {
		this.averageLocalNDF = averageLocalNDF;
	}

	public long getSizeLocalNDFUsers() {
		return sizeLocalNDFUsers;
	}

	public void setSizeLocalNDFUsers(long sizeLocalNDFUsers) {
		this.sizeLocalNDFUsers = sizeLocalNDFUsers;
	}

	public Date getFirstDate() {
		return firstDate;
	}

	public void setFirstDate(Date firstDate) {
		this.firstDate = firstDate;
	}

	public Date getLastDate() {
		return lastDate;
	}

	public void setLastDate(Date lastDate) {
		this.lastDate = lastDate;
	}

	public long getSizeQueryUsers() {
		return sizeQueryUsers;
	}

	public void setSizeQueryUsers(long sizeQueryUsers) {
		this.sizeQueryUsers = sizeQueryUsers;
	}

	public List<String> getPublicQueryUsers() {
		return publicQueryUsers;
	}
	
	public void addPublicQueryUser(String publicQueryUser) {
		publicQueryUsers.add(publicQueryUser);
	}

	public long getNeedExecutionsWithFurtherPages() {
		return needExecutionsWithFurtherPages;
	}

	public void setNeedExecutionsWithFurtherPages(
			long needExecutionsWithFurtherPages) {
		this.needExecutionsWithFurtherPages = needExecutionsWithFurtherPages;
	}
	
	/**
	 * The share of executions that opened further pages. For example, 3 of 12 gives 0.25. Zero
	 * executions gives 0.
	 */
	public float getNeedExecutionsWithFurtherPagesRatio() {
		float res = 0f;
		float ne = (float)this.getNeedExecutions();
		float fp = (float)this.getNeedExecutionsWithFurtherPages();
		if(ne != 0f) res = fp/ne;
		return res;
	}

	public float getNeedExecutionsWithFurtherPagesAveragePages() {
		return needExecutionsWithFurtherPagesAveragePages;
	}

	public void setNeedExecutionsWithFurtherPagesAveragePages(
			float needExecutionsWithFurtherPagesAveragePages) {
		this.needExecutionsWithFurtherPagesAveragePages = needExecutionsWithFurtherPagesAveragePages;
	}

	public long getResultClicks() {
		return resultClicks;
	}

	public void setResultClicks(long resultClicks) {
		this.resultClicks = resultClicks;
	}

	public long getUniqueClickedResults() {
		return uniqueClickedResults;
	}

	public void setUniqueClickedResults(long uniqueClickedResults) {
		this.uniqueClickedResults = uniqueClickedResults;
	}

	public List<String> getRelatedEditablePages() {
		return relatedEditablePages;
	}

	public void addRelatedEditablePage(String page) {
		relatedEditablePages.add(page);
	}

	public void setPublicQueryUsers(List<String> publicQueryUsers) {
		this.publicQueryUsers = publicQueryUsers;
	}

	public void setRelatedEditablePages(List<String> relatedEditablePages) {
		this.relatedEditablePages = relatedEditablePages;
	}	
	
	/**
	 * Can exceed 1 when executions average more than one click. For example, 15 clicks over 10
	 * executions gives 1.5.
	 */
	public float getClicksPerNeedExecutionRatio() {
		float res = 0f;
		float ne = (float)this.getNeedExecutions();
		float cl = (float)this.getResultClicks();
		if(ne != 0f) res = cl/ne;
		return res;
	}
	
	// #################################################### F o r m u l a s #################################################
	
	/**
	 * Value this need by this definition: 
	 * "Type 1 needs do not have the expected result but are bets on the long term."
	 * Patterns: (User executed search for this need but either saw no result or opened no result)
	 * => Bad results
	 * @return value > 0 : need does not fit; value < 0 : need fits well
	 */
	public float getValueFewHitsNeed() {
		// Stays -1 unless both conditions below hold, which marks a need that fits.
		float res = -1f;
		
		float value = getNeedExecutionsWithoutResultClickRatio();
		// The two terms can sum to more than 1. For example, a no-click ratio of 0.4 and a click
		// ratio of 0.3 give 0.4 + 0.7 = 1.1.
		value += (1f - getClicksPerNeedExecutionRatio()); // add this way, to bias even if #needwithoutclick is higher than #needexecutions

		if(
				(getNeedExecutionsWithoutResultClick()>0)&& // need was executed without a result click
				(getClicksPerNeedExecutionRatio()<1f) // if clicks per queries is >1 the query sets were averaged 
				){ 
			res = addRecency(value); // do it this way, to have a negative result (might be quit important)
		}		
		return res;

	}

	/**
	 * Value this need by this definition: 
	 * "Type 2 need: The result is reached within one click.
	 * Pattern - One result is clicked in most queries & this query is executed very often"
	 * => 1 result in most(avg?) query 
	 * -> noticeable improvement of working environments
	 * @return
	 */
	public float getValueTooManyClicksNeed() {
		float res = -1f;
		
		// Always scaled by addRecency. Unlike the other two need values, it has no -1 fallback.
		res = addRecency(getClicksPerNeedExecutionRatio());		
		
		return res;
	}

	/**
	 * Value this need by this definition: 
	 * "Type 3: Users are searching far too much for fulfilling the task.
	 * Pattern: (more than ~20% of queries)"
	 * => several pages are opened per need execution
	 * -> remove top results and make ranking explicit (show facets)
	 * @return
	 */
	public float getValueTooMuchBrowsingNeed() {
		float res = -1f;
		
		// The browsing ratio weighted by the average number of pages. For example, a ratio of 0.5
		// with 4 pages gives 2.0.
		float value = getNeedExecutionsWithFurtherPagesRatio();
		value *= getNeedExecutionsWithFurtherPagesAveragePages();
		
		// The threshold is strictly greater than 0.2, so a ratio of exactly 0.2 still returns -1.
		if(getNeedExecutionsWithFurtherPagesRatio()>0.2f){
			res = addRecency(value);
		}	
		
		return res;
	}

	/**
	 * Value this need by this definition: 
	 * Quantify the reduction of costs per information need which are associated with noticing that relevant data exist.
	 * @return
	 */
	public float getValueFewHitsGap() {
		// Multiplies the OIG by the need value. When the need value is the -1 fallback, the result
		// is just the negated OIG.
		return getOIG()*getValueFewHitsNeed();
	}

	/**
	 * Value this need by this definition: 
	 * Quantify the reduction of costs per information need which are associated with seeing relevant data.
	 * @return
	 */
	public float getValueTooManyClicksGap() {
		return getOIG()*getValueTooManyClicksNeed();
	}

	/**
	 * Value this need by this definition: 
	 * Quantify the reduction of costs per information need which are associated with finding exactly relevant data.
	 * @return
	 */
	public float getValueTooMuchBrowsingGap() {
		return getOIG()*getValueTooMuchBrowsingNeed();
	}
	
	// ############################### O t h e r   F o r m u l a   M e m b e r s ###########################
	
	
	private float addRecency(float f) {
		
		// The sum is halved and divided by 10000 as a float. For example, a sum of 19000 gives
		// 9500 / 10000 = 0.95.
		float g1 = (getRecency()+getDays(getLastDate()))/2f/10000f;
		// The user count divided by 3, times the natural log of the execution count. One execution
		// gives log 1 = 0, so the factor is 0. Zero executions gives negative infinity.
		float g2 = (float)((getSizeQueryUsers()/3f)*Math.log(getNeedExecutions()));
		
		float g = g1 * g2;
		// If either factor is 0, the result is 0, whatever the value of f.
		float res = f * g;
		
		return res;
	}
	
	/**
	 * Get normalized days, by using the milliseconds.
	 * @param milliseconds
	 * @return
	 */
	private static long getDays(long milliseconds) {
		
		// Whole days since the epoch. Integer division drops any partial day.
		return milliseconds / 1000 / 60 / 60 / 24;
	}

	/**
	 * Get normalized days, by using a Date. 
	 * @param d Date
	 * @return
	 */
	private static long getDays(Date d) {
		// A need whose last date was never set counts 0 days.
		if(d == null) return 0;
		Calendar c = Calendar.getInstance();
		// Turns a year offset from 1900 into the full year; the passed Date stays as it is.
		int year = d.getYear();
		if(year<1970) year += 1900; // Java API year = gregorian yearnumber - 1900
		// Only the year, month and day are set. The time of day stays from the Calendar instance,
		// so it comes from the current moment.
		c.set(year, d.getMonth(), d.getDate());
		return getDays(c.getTimeInMillis());
	}
	
	/**
	 * Get the normalized days of current date (now).
	 * @return
	 */
	private static long getDays() {		
		return getDays(System.currentTimeMillis());
	}

	
	// ==================================================== Inherited =============================================
	
	@Override
	public String getName()
	{
		return getNeedString();
	}

	@Override
	public void setName(String name)
	{
		setNeedString(name);
	}

	@Override
	public int getFreq()
	{
		// The count is narrowed from long to int, so values above Integer.MAX_VALUE wrap around.
		return (int)getNeedExecutions();
	}

	@Override
	public void setFreq(int freq)
	{
		// Widened back to long. Frequency and execution count are the same field.
		setNeedExecutions(freq);
	}
	
	@Override
	public boolean equals(Object o) {
		
		InformationNeed in = (InformationNeed)o;
		
		return getNeedString().equals(in.getNeedString());
	}

	public int compareTo(InformationNeed in) {
		
		return getNeedString().compareTo(in.getNeedString());
	}


}
