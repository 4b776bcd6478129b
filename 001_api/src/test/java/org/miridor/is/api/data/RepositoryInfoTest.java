package org.miridor.is.api.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class RepositoryInfoTest {

	/**
	 * Repositories sort by id; a parameter given twice keeps both values, getParam the last one.
	 */
	@Test
	public void sortsByIdAndKeepsRepeatedParams() {
		RepositoryInfo a = new RepositoryInfo(), b = new RepositoryInfo(), c = new RepositoryInfo();
		a.setRepoId(10);
		b.setRepoId(9);
		// The expected order 9 before 10 shows that ids compare as numbers. Compared as text, "10"
		// would sort before "9".
		c.setRepoId(-1);
		List<RepositoryInfo> repos = Arrays.asList(a, b, c);
		Collections.sort(repos);
		assertEquals(Arrays.asList(c, b, a), repos);

		a.addParam("projectKey", "A");
		a.addParam("projectKey", "B");
		assertEquals(Arrays.asList("A", "B"), a.getParamValues("projectKey"));
		assertEquals("B", a.getParam("projectKey"));
	}

	/**
	 * A crawl started again after a stop runs from its new start up to now.
	 */
	@Test
	public void restartedCrawlRunsFromItsNewStart() throws Exception {
		CrawlInfo ci = new CrawlInfo();
		ci.setRunning(true);
		ci.setRunning(false);
		// Over one second, so a run time still counted from the first start would read at least 1
		// second.
		Thread.sleep(1100);
		ci.setRunning(true);
		assertEquals(0, ci.getRunTime().getSeconds());
	}

	/**
	 * Need values grow with a later last date, leave the date as it is, and count a need without one.
	 */
	@Test
	@SuppressWarnings("deprecation")
	public void needValuesWeighTheLastDate() {
		// The deprecated constructor takes the year minus 1900 and a zero-based month. The two
		// dates are five months apart.
		InformationNeed older = need(new Date(125, 0, 1)), newer = need(new Date(125, 5, 1));
		assertTrue(newer.getValueTooManyClicksNeed() > older.getValueTooManyClicksNeed());
		assertEquals(new Date(125, 5, 1), newer.getLastDate());
		assertTrue(need(null).getValueTooManyClicksNeed() < older.getValueTooManyClicksNeed());
	}

	private static InformationNeed need(Date lastDate) {
		InformationNeed in = new InformationNeed();
		// Every need gets the same counts, so only the last date can change the value.
		in.setNeedExecutions(10);
		in.setResultClicks(5);
		in.setSizeQueryUsers(3);
		in.setRecency(20000);
		in.setLastDate(lastDate);
		return in;
	}
}
