package org.miridor.is.api.data;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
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
		c.setRepoId(-1);
		List<RepositoryInfo> repos = Arrays.asList(a, b, c);
		Collections.sort(repos);
		assertEquals(Arrays.asList(c, b, a), repos);

		a.addParam("projectKey", "A");
		a.addParam("projectKey", "B");
		assertEquals(Arrays.asList("A", "B"), a.getParamValues("projectKey"));
		assertEquals("B", a.getParam("projectKey"));
	}
}
