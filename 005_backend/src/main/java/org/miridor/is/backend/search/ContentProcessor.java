package org.miridor.is.backend.search;

import org.miridor.is.api.data.Attribute;
import org.miridor.is.api.data.QueryInfo;

/**
 * Reduces the content of an attribute for a query; currently always returns an empty string.
 * TODO: split into several different ContentProcessors with one interface and factory
 * */
public class ContentProcessor {

	/**
	 * Ignores both arguments and returns an empty string on every call, so callers never get null
	 * back.
	 */
	public static String cut(QueryInfo queryInfo, Attribute attribute) {
		return "";
	}

}
