package org.miridor.is.api.data;

import java.util.Arrays;
import java.util.List;

/**
 * The MiriDor IS own mimetypes ("twis/..."), given to files by their extension (TeX, BibTeX, C,
 * C++, header, Pascal, text, CSV, Java source).
 */
public class MiriDorISMimeTypes {

	/**
	 * The own mimetypes extracted by default.
	 */
	public static List<String> getDefaultsAsList() {
		// Each call builds a new fixed-size list. Entries can be set but not added or removed.
		return Arrays.asList("twis/tex", "twis/bib", "twis/cpp", "twis/c", "twis/h", "twis/pascal",
				"twis/twis", "twis/csv", "twis/java");
	}
}
