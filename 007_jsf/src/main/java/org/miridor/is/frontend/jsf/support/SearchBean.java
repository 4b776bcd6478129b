/*
 * Backs the JSF search pages. Request parameters and form fields arrive through setters, then
 * execute() takes one of three paths: redirect to a hit and record the click, look up autocomplete
 * terms, or run a keyword search. Getters then give the view the results, paging links and option
 * lists. The search path builds a Query from fields defaulted by nullCheck, plus repository,
 * source and mimetype filters that getInputValues parses once from the request. Service failures
 * go to searchError, which stores the exception and its stack trace and raises the error flag
 * instead of throwing. Several getters load and cache data on first use, so they keep the state of
 * their first call.
 */
package org.miridor.is.frontend.jsf.support;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.QueryService;
import org.miridor.is.api.UpdateService;
import org.miridor.is.api.data.Query;
import org.miridor.is.api.data.ResultList2;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.osgi.IndexManagerService;
import org.miridor.is.frontend.jsf.util.GlobalSettings;

/**
 * Wrapper class to provide useful getter and setter as well as some logic to
 * display search results.
 * 
 */
public class SearchBean {

	private int maxFontsize = 150;
	private int minFontsize = 80;
	private String highlightStart = "<b>";
	private String highlightEnd = "</b>";

	private QueryService queryService;
	private UpdateService updateService;
	private IndexManagerService indexManagerService;
	private String searchString;
	private Integer count;
	private Integer start;
	/**
	 * Raised by searchError and never reset within this class, so one failure stays flagged for
	 * the rest of the bean's life.
	 */
	private boolean error = false;
	private String url;
	private String query;
	private String autocomplete;
	private Integer position;
	private Date dateBegin;
	private Date dateEnd;
	private Integer pageMin;
	private Integer pageMax;
	private Integer sizeMin;
	private Integer sizeMax;
	private Integer sizeFactor;
	private Integer sortType;
	private Boolean sortDesc;
	private Boolean advanced;
	/**
	 * Last result from executeKeywordQuery; the paging getters read its start, count and hit total
	 * only while result is true.
	 */
	private ResultList2 searchResult;
	/**
	 * Paging links, built once by getPages.
	 */
	private List<Page> pages = new ArrayList<Page>();
	private boolean result = false;
	private Exception exception;
	private List<String> stackTrace = new ArrayList<String>();
	/**
	 * Number of numbered page links shown on each side of the current page.
	 */
	private int pageOffset = GlobalSettings.getSearchPageOffset();
	private List<TermFreq> autocompleteTerms;
	/**
	 * advancedValues keeps the raw request values per parameter, and inputValues the same values
	 * after routing by an optional field prefix; getInputValues fills both together.
	 */
	private Map<String, List<String>> advancedValues;
	private Map<String, List<String>> inputValues;
	private Map<String, List<TermFreq>> attributeValuesAsMap;
    private List<TermFreq> attributeValuesLocalized;
	

	private static Logger logger = LoggerFactory.getLogger(SearchBean.class);

	public static Logger getLogger() {
		return logger;
	}

	public SearchBean() {
		logger.debug("SearchBean CONTRUCTOR CALL");
	}

	public String actionSearch() {
		return "search";
	}

	/**
	 * Only one path runs per call, in this priority: a set url wins, then an autocomplete text of
	 * at least three characters, otherwise a search.
	 */
	public void execute() {

		if (url != null) { // redirect into a search result
			callRedirect();
		} else if (autocomplete != null && autocomplete.length() > 2) { // autocomplete search string
			callAutocomplete();
		} else { // run a plain search
			callSearch();
		}
	}

	private void callAutocomplete() {
		autocomplete = utf8Encode(nullCheck(autocomplete, ""));
		logger.debug("AUTOCOMPLETE: " + autocomplete);
		try {
			autocompleteTerms = queryService.getAutoComplete(autocomplete, 10);
		} catch (Exception e) {
		}
	}

	/**
	 * Records a click on a hit at the given result position and, unless hidden redirects are on,
	 * also sends the browser to the url; url and query are re-encoded only on the visible path.
	 */
	private void callRedirect() {
		position = nullCheck(position, 0);
		url = nullCheck(url, "");
		query = nullCheck(query, "");
		// Keeps the unencoded url for the index lookup and the redirect, since url itself is
		// re-encoded below.
		String redirectUrl = url;
		logger.debug("REDIRECT URL: " + redirectUrl + " QUERY: " + query);

		if (!isHiddenRedirect()) {
			url = utf8Encode(url);
			query = utf8Encode(query);
			FacesContext context = FacesContext.getCurrentInstance();
			try {
				// only to the address of an indexed item, as the result list links it
				if (indexManagerService.docFreq("uri", redirectUrl) > 0)
					context.getExternalContext().redirect(redirectUrl);
			} catch (Exception e) {
				searchError(e);
			}
		}
		logger.debug("REDIRECT STORE: " + url + " QUERY: " + query);
		// Runs even when the index check finds nothing or the redirect throws, so every call
		// stores the click.
		updateService.addClick(GlobalSettings.getServiceParams(), position, url, query);
	}

	private void callSearch() {

		// Cleared first, so a search that throws or matches nothing leaves result false.
		result = false;
		logger.info("___searching for '" + searchString + "'");
		// These locals shadow the fields; only count and start are written back, so their getters
		// show the defaults that were used.
		String searchString = nullCheck(this.searchString, "");
		int pageMin = nullCheck(this.pageMin, 0);
		int pageMax = nullCheck(this.pageMax, 0);
		int sizeMin = nullCheck(this.sizeMin, 0);
		int sizeMax = nullCheck(this.sizeMax, 0);
		int sizeFactor = nullCheck(this.sizeFactor, 0);
		count = nullCheck(count, GlobalSettings.getSearchDefaultCount());
		start = nullCheck(start, 0);
		int sortType = nullCheck(this.sortType, 0);
		boolean sortDesc = nullCheck(this.sortDesc, false);
		// Filter lists come from request parameters rather than setters; each repository value
		// must parse as an int, or toIntList throws.
		List<String> sources = getInputValues().get("source");
		List<Integer> repositories = toIntList(getInputValues().get("repository"));
		List<String> mimetypes = getInputValues().get("mimetype");

		// A query runs only if at least one criterion is given; otherwise searchResult keeps its
		// value and result stays false.
		if (searchString.length() > 0 || pageMin > 0 || pageMax > 0 || sizeMin > 0 || sizeMax > 0 || dateBegin != null
				|| dateEnd != null || sources.size() > 0 || repositories.size() > 0 || mimetypes.size() > 0) {
			Query q = new Query();
			q.setSearchString(searchString);
			q.setSources(sources);
			q.setRepositories(repositories);
			q.setMimetypes(mimetypes);
			q.setChangedMin(dateBegin);
			q.setChangedMax(dateEnd);
			q.setPagesMin(pageMin);
			q.setPagesMax(pageMax);
			// Scales by the chosen unit, where sizeFactor 0, 1, 2 or 3 matches Byte, KB, MB or GB
			// in getSizeFactorList; for example, sizeMin 5 with factor 2 gives 5 × 1048576 =
			// 5242880 bytes.
			q.setSizeMin(sizeMin * Math.round(Math.pow(1024, sizeFactor)));
			q.setSizeMax(sizeMax * Math.round(Math.pow(1024, sizeFactor)));
			q.setCount(count);
			q.setStart(start);
			q.setSortType(sortType);
			q.setSortDesc(sortDesc);
			q.setContentMaxFragments(3);

			try {
				searchResult = queryService.executeKeywordQuery(GlobalSettings.getServiceParams(), q);
				logger.info("MIMETYPES: " + searchResult.getMimeTypes().size());
				logger.info("REPOS: " + searchResult.getRepos().size());
			} catch (Exception e) {
				searchError(e);
			}

			// If the query threw, searchResult keeps its earlier value, which is null on a new
			// bean, and result follows that value.
			if (searchResult != null && searchResult.getCount() > 0) {
				result = true;
			} else {
				result = false;
			}
		}

	}

	/**
	 * Returns def only when in is null; empty strings and zero pass through unchanged.
	 */
	private <T> T nullCheck(T in, T def) {
		if (in == null) {
			return def;
		} else {
			return in;
		}
	}

	/**
	 * Encodes the string with the platform default charset and decodes those bytes as UTF-8; if
	 * the charset name is rejected, the input comes back as it was.
	 */
	private String utf8Encode(String in) {
		try {
			in = new String(in.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {

		}
		return in;
	}

	/**
	 * Keeps the exception and its frames as strings for the error view, logs it and sets error;
	 * clear drops earlier frames, so only the latest failure is listed.
	 */
	private void searchError(Exception e) {
		exception = e;
		stackTrace.clear();
		for (StackTraceElement ste : e.getStackTrace()) {
			stackTrace.add(ste.toString());
		}
		logger.error(e.getMessage(), e);
		error = true;
	}

	/**
	 * Every entry must be a decimal int; a bad one throws NumberFormatException out to the caller.
	 */
	private List<Integer> toIntList(List<String> inList) {
		List<Integer> outList = new ArrayList<Integer>();
		for (String in : inList) {
			outList.add(Integer.parseInt(in));
		}
		return outList;
	}

	public Boolean getAdvanced() {
		return advanced;
	}

	public void setAdvanced(Boolean advanced) {
		this.advanced = advanced;
	}

	public Map<String, List<String>> getAdvancedValues() {
		// advancedValues is created only inside getInputValues, which is why that call must come
		// first.
		if (advancedValues == null) {

			// necessary side effect
			getInputValues();
		}
		return advancedValues;
	}

	/**
	 * Loaded once; on failure the error is recorded and an empty map is cached, so later calls do
	 * not retry.
	 */
	public Map<String, List<TermFreq>> getAdvancedValuesMap() {
		if (attributeValuesAsMap == null) {
			try {
				attributeValuesAsMap = queryService.getAttributeValuesAsMap();
			} catch (Exception e) {
				searchError(e);
				attributeValuesAsMap = new HashMap<String, List<TermFreq>>(); 
			}
		}
		return attributeValuesAsMap;
	}

	public void setAutocomplete(String autocomplete) {
		this.autocomplete = autocomplete;
	}

	public List<TermFreq> getAutocompleteTerms() {
		return autocompleteTerms;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Date getCurrentTime() {
		return new Date();
	}

	public Date getDateBegin() {
		return dateBegin;
	}

	public void setDateBegin(Date dateBegin) {
		this.dateBegin = dateBegin;
	}

	public Date getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(Date dateEnd) {
		this.dateEnd = dateEnd;
	}

	public boolean isError() {
		return error;
	}

	public Exception getException() {
		return exception;
	}

	public GlobalSettings getGlobalSettings() {
		return new GlobalSettings();
	}

	public boolean isHiddenRedirect() {
		return GlobalSettings.isSearchHiddenRedirect();
	}

	public String getHighlightStart() {
		return this.highlightStart;
	}

	public String getHighlightEnd() {
		return this.highlightEnd;
	}

	/**
	 * Parses the repository, source and mimetype request parameters once per bean. Each raw value
	 * is kept in advancedValues under its own parameter. For inputValues, a value of the form
	 * prefix:rest goes to the list named by prefix if that prefix is one of the three fields, and
	 * a value without a colon stays under its own field. For example, source=mimetype:text/plain
	 * adds text/plain to the mimetype list, while source=foo:bar is kept only in advancedValues.
	 */
	private Map<String, List<String>> getInputValues() {
		if (inputValues == null) {
			advancedValues = new HashMap<String, List<String>>();
			inputValues = new HashMap<String, List<String>>();
			ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
			Map<String, String[]> paramMap = externalContext.getRequestParameterValuesMap();
			String[] fields = { "repository", "source", "mimetype" };
			for (String f : fields) {
				advancedValues.put(f, new ArrayList<String>());
				inputValues.put(f, new ArrayList<String>());
				if (paramMap.containsKey(f)) {
					String[] values = paramMap.get(f);
					for (int i = 0; i < values.length; i++) {
						System.out.println("SOURCEPARAM: " + f + ": " + values[i]);
						advancedValues.get(f).add(values[i]);
						// The limit of 2 splits only at the first colon, so a rest that contains
						// colons stays whole.
						String[] parts = values[i].split(":", 2);
						if (parts.length == 2 && inputValues.containsKey(parts[0])) {
							inputValues.get(parts[0]).add(parts[1]);
							System.out.println("PARAM: " + parts[0] + "=" + parts[1]);
						} else if (parts.length == 1) {
							inputValues.get(f).add(parts[0]);
							System.out.println("PARAM: " + f + "=" + parts[0]);
						}
					}
				}
			}

		}

		return inputValues;
	}

	/**
	 * Mimetype values are fetched once and cached; a failure records the error and caches an empty
	 * list.
	 */
	public List<TermFreq> getMimetypes() {  
        if (attributeValuesLocalized == null) {
            try {
                attributeValuesLocalized = queryService.getAttributeValues(GlobalSettings.getServiceParams(), "mimetype");
            }
            catch (Exception e) {
                searchError(e);
                attributeValuesLocalized = new ArrayList<TermFreq>(); 
            }
        }
		return attributeValuesLocalized;
	}

	public int getMaxFontsize() {
		return maxFontsize;
	}

	public int getMinFontsize() {
		return minFontsize;
	}

	public String getPageMax() {
		return pageMax == null ? "" : pageMax.toString();
	}

	/**
	 * Non-numeric input, including an empty field, is ignored and leaves the previous value in
	 * place.
	 */
	public void setPageMax(String pageMax) {
		try {
			this.pageMax = Integer.parseInt(pageMax);
		} catch (NumberFormatException e) {
			// nothing to worry about
		}
	}

	public String getPageMin() {
		return pageMin == null ? "" : pageMin.toString();
	}

	public void setPageMin(String pageMin) {
		try {
			this.pageMin = Integer.parseInt(pageMin);
		} catch (NumberFormatException e) {
			// nothing to worry about
		}
	}

	/**
	 * One-based page of the current result: start 20 with count 10 gives page 3, and the page is 0
	 * when there is no result.
	 */
	public int getPageNo() {
		if (result) {
			return (int) (searchResult.getStart() / searchResult.getCount()) + 1;
		} else {
			return 0;
		}
	}

	/**
	 * Built only on the first call after a successful search, then cached. For example, with start
	 * 20, count 10, 95 hits and pageOffset 2, the current page is 3 of 10, the numbered links run
	 * from 1 to 5, '<' targets start 10, '>' start 30 and '>>' start 90.
	 */
	public List<Page> getPages() {
		if (pages.size() == 0 && result) {

			boolean hasLink;
			// '<<' and '<' are disabled on the first page, where start is below count.
			if (searchResult.getStart() < searchResult.getCount()) {
				hasLink = false;
			} else {
				hasLink = true;
			}
			pages.add(new Page("<<", 0, hasLink));
			pages.add(new Page("<", (int) ((searchResult.getStart() / searchResult.getCount() - 1) * searchResult
					.getCount()), hasLink));

			int pageFirst = 1;
			int pageLast = getPageTotal();
			int pageNo = getPageNo();


			// Limits the numbered links to pageOffset pages on each side of the current one, never
			// below 1 or above the total.
			if (pageNo > 1 + pageOffset) {
				pageFirst = pageNo - pageOffset;
			}
			if (pageNo < getPageTotal() - pageOffset) {
				pageLast = pageNo + pageOffset;
			}

			for (int i = pageFirst; i <= pageLast; i++) {
				if (i == pageNo) {
					hasLink = false;
				} else {
					hasLink = true;
				}
				pages.add(new Page(String.valueOf(i), (int) (searchResult.getCount() * (i - 1)), hasLink));
			}


			// '>' reuses hasLink from the last numbered link, so it is disabled only when the last
			// page shown is the current one.
			pages.add(new Page(">", (int) (pageNo * searchResult.getCount()), hasLink));

			if (pageNo == getPageTotal()) {
				hasLink = false;
			} else {
				hasLink = true;
			}
			pages.add(new Page(">>", (int) ((getPageTotal() - 1) * searchResult.getCount()), hasLink));
		}

		return pages;
	}

	/**
	 * Rounds hits over count upward: 95 hits at 10 per page gives (94/10)+1 = 10, and 100 hits
	 * also gives 10.
	 */
	public int getPageTotal() {
		if (result) {
			return (int) ((searchResult.getNumHits() - 1) / searchResult.getCount()) + 1;
		} else {
			return 0;
		}
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setQueryService(QueryService qs) {
		logger.debug("__QUERYSERVICE SET TO " + qs);
		queryService = qs;
	}

	public boolean isRefinementsAsTagCloud() {
		return GlobalSettings.isSearchRefinementsAsTagCloud();
	}

	public String getVersion() {
		return GlobalSettings.getVersion();
	}

	public boolean isResult() {
		return result;
	}

	public boolean isSearchPage() {
		HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext()
				.getRequest();
		return request.getRequestURL().toString().endsWith("search.jsf");
	}

	public ResultList2 getSearchResult() {
		return this.searchResult;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public String getSizeFactor() {
		return sizeFactor == null ? "" : sizeFactor.toString();
	}

	public void setSizeFactor(String sizeFactor) {
		try {
			this.sizeFactor = Integer.parseInt(sizeFactor);
		} catch (NumberFormatException e) {
			// nothing to worry about
		}
	}

	/**
	 * Option values are the powers of 1024 that callSearch applies; the empty value for Byte fails
	 * to parse, leaving sizeFactor unset, which callSearch treats as 0.
	 */
	public List<SelectItem> getSizeFactorList() {
		List<SelectItem> sizeFactors = new ArrayList<SelectItem>();
		sizeFactors.add(new SelectItem("", "Byte"));
		sizeFactors.add(new SelectItem("1", "KB"));
		sizeFactors.add(new SelectItem("2", "MB"));
		sizeFactors.add(new SelectItem("3", "GB"));
		return sizeFactors;
	}

	public String getSizeMax() {
		return sizeMax == null ? "" : sizeMax.toString();
	}

	public void setSizeMax(String sizeMax) {
		try {
			this.sizeMax = Integer.parseInt(sizeMax);
		} catch (NumberFormatException e) {
			// nothing to worry about
		}
	}

	public String getSizeMin() {
		return sizeMin == null ? "" : sizeMin.toString();
	}

	public void setSizeMin(String sizeMin) {
		try {
			this.sizeMin = Integer.parseInt(sizeMin);
		} catch (NumberFormatException e) {
			// nothing to worry about
		}
	}

	public Boolean getSortDesc() {
		return sortDesc;
	}

	public void setSortDesc(Boolean sortDesc) {
		this.sortDesc = sortDesc;
	}

	/**
	 * Each option's value is the key's index, except that the first key gets an empty value, and
	 * callSearch treats an unset sortType as 0; if the service throws, the error is recorded and
	 * an empty or partial list is returned.
	 */
	public List<SelectItem> getSortTypeList() {
		List<SelectItem> sortList = new ArrayList<SelectItem>();
		try {
			List<String> keyList = queryService.getSortKeys();
			for (int i = 0; i < keyList.size(); i++) {
				sortList.add(new SelectItem(i==0?"":Integer.toString(i), keyList.get(i)));
			}
		} catch (Exception e) {
			searchError(e);
		}
		return sortList;
	}

	public Integer getSortType() {
		return sortType;
	}

	public void setSortType(Integer sortType) {
		this.sortType = sortType;
	}

	public List<String> getStackTrace() {
		return stackTrace;
	}

	/**
	 * One-based for display; start must already be set, by the setter or by callSearch, or
	 * unboxing throws NullPointerException.
	 */
	public Integer getStart() {
		return start + 1;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

	public void setUpdateService(UpdateService updateService) {
		this.updateService = updateService;
	}

	public void setIndexManagerService(IndexManagerService indexManagerService) {
		this.indexManagerService = indexManagerService;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
