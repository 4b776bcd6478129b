/*
 * Stands in for the search backend with generated data and no index. Keyword searches build count
 * result objects from the requested attributes and fill each output with text derived from the
 * query, the result number, the attribute key and the output name. Five ranked refinements and an
 * inflated hit total are added. The sorting and input-map variants delegate to that generator.
 * Many other methods return null, and the Query-object searches do too.
 */
package org.miridor.is.backend.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.miridor.is.api.Callable;
import org.miridor.is.api.QueryService;
import org.miridor.is.api.data.Attribute;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.Query;
import org.miridor.is.api.data.QueryInfo;
import org.miridor.is.api.data.ResultList;
import org.miridor.is.api.data.ResultList2;
import org.miridor.is.api.data.ResultObject;
import org.miridor.is.api.data.ResultParams;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.data.UserInfo;
import org.miridor.is.api.exception.AttributeNotFoundException;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.api.exception.SearchException;

/** Dummy query service that returns generated results for testing purposes */
public class QueryServiceDummyImpl implements
QueryService {

	@Override
	public ResultList2 executeKeywordQuery2(ClientInfo ci, Query q)
			throws SearchException, IndexException {

		// Delegates to the Query-based overload, so it also returns null.
		return executeKeywordQuery(ci, q);
	}

	@Override
	public ResultList2 executeKeywordQuery(ClientInfo ci, Query q)
			throws SearchException, IndexException {
		return null;
	}

	@Override
	public String echo(String txt) {

		// No separator is inserted, so echo("x") gives "returningx".
		return "returning" + txt;
	}

	@Override
	public ResultList executePrototypeQuery(ResultObject resultObject) {
		return null;
	}

	@Override
	public ResultList executeSPARQLQuery(String query, int count, int start,
			Attribute sortBy) {
		return null;
	}

	@Override
	public ResultList executeKeywordQueryCallbackTest(Callable sb,
			ClientInfo ci, String query, int count, int start,
			ResultParams rp) throws SearchException, IndexException {
		// The callback is not used, and the request goes straight to the generator.
		return executeKeywordQuery(ci, query, count, start, rp);
	}

	@Override
	public ResultList executeKeywordQuery(ClientInfo ci, String query,
			int count, int start, ResultParams rp, String sortBy, boolean sortAsc)
					throws SearchException, IndexException {
		// The sortBy and sortAsc arguments are ignored, so results come back in generation order.
		return executeKeywordQuery(ci, query, count, start, rp);
	}

	@Override
	public ResultList executeKeywordQuery(ClientInfo ci,
			String query, int count, int start, ResultParams rp)
					throws SearchException, IndexException {

		List<ResultObject> ros = new ArrayList<ResultObject>();
		// Results are numbered from start + 1 to start + count. For example, start 10 and count 2
		// give items 11 and 12. A count of 0 or less produces an empty list.
		for (int i = start + 1; i <= start + count; i++) {
			// The attributes are cloned for each result, so setting output values on one result
			// leaves the others and rp unchanged.
			ResultObject ro = new ResultObject(Attribute.cloneList(rp
					.getAttributes()), 1f);

			for (Attribute a : ro.getAttributes()) {
				for (Attribute.Output o : a.getOutputs()) {
					o.setValid(true);
					// Each value concatenates the query, the result number, the attribute key and
					// the output name. For example, "cat", 11, key "source" and output "name" give
					// "cat11sourcename".
					o.setValue(query + i + a.getKey() + o.getName());
				}
			}
			ros.add(ro);
		}

		List<TermFreq> refinements = new ArrayList<TermFreq>();
		{
			for (int i = 1; i <= 5; i++) {
				// Refinement frequencies step down by 100: 500, 400, 300, 200, 100.
				refinements.add(new TermFreq(query + "refinement" + i,
						500 - (i - 1) * 100));
			}
		}
		QueryInfo qi = new QueryInfo(query, refinements);

		// total hits:
		int numHits = start + count + 321;
		ResultList rl = new ResultList(count, start, numHits, qi, ros);

		return rl;
	}

	@Override
	public ResultList executeKeywordQueryInputSort(ClientInfo ci, String query, int count, int start,
			Map<String, String> inputValues, String sortBy, boolean sortAsc) throws SearchException,
			IndexException {
		return executeKeywordQueryInput(ci, query, count, start, inputValues);
	}

	@Override
	public ResultList executeKeywordQueryInput(ClientInfo ci, String query, int count, int start,
			Map<String, String> inputValues) throws SearchException, IndexException {
		// figure out what to do here!
		ResultParams rp = new ResultParams();
		// The input map only supplies the ResultParams defaults, and the result is then generated
		// as for any keyword query.
		rp.setDefaults(inputValues);
		return executeKeywordQuery(ci, query, count, start, rp);
	}

	@Override
	public List<String> getAttributeKeys() {
		List<String> attributeKeys = new ArrayList<String>();
		attributeKeys.add("source");
		attributeKeys.add("mimetype");
		return attributeKeys;
	}

	@Override
	public List<TermFreq> getAttributeValues(ClientInfo ci, String key)
			throws AttributeNotFoundException, FileException, IndexException {
		return null;
	}

	@Override
	public Map<String, List<TermFreq>> getAttributeValuesAsMap()
			throws FileException, IndexException {
		return null;
	}

	@Override
	public List<TermFreq> getAutoComplete(String s, int count)
			throws SearchException, IndexException {
		List<TermFreq> autoComplete = new ArrayList<TermFreq>();
		for (int i = 1; i <= count; i++) {
			// Frequencies fall from 100*count to 100 in steps of 100. For example, count 3 gives
			// s1:300, s2:200 and s3:100.
			autoComplete.add(new TermFreq(s + i, 100 * count - (i - 1) * 100));
		}
		return autoComplete;
	}

	@Override
	public List<String> getSortKeys() {
		return null;
	}

	@Override
	public List<UserInfo> getExperts(String query) {
		List<UserInfo> ui = new ArrayList<UserInfo>();
		// Returns a list holding a single default-constructed UserInfo, whatever the query.
		ui.add(new UserInfo());
		return ui;
	}

}
