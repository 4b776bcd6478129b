/*
 * Parses a small mimetypes file written to a temporary folder and checks that categories and
 * mimetypes keep their document order, and that labels resolve by locale with the id as fallback.
 */
package org.miridor.is.backend.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.miridor.is.api.data.MimetypeCategory;
import org.miridor.is.api.data.MimetypeInfo;

public class MimetypeInfoParserIT {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Labels are taken trimmed and only with a language; every mimetype lands in its own category.
	 */
	@Test
	public void parsesCategoriesAndLabelsByLanguage() throws Exception {
		File file = tmp.newFile("mimetypes.xml");
		FileOutputStream out = new FileOutputStream(file);
		// The English label is wrapped in a newline and spaces to test trimming; the label without
		// a language must be ignored.
		out.write(("<mimetypes><mimetypeCategory><catId>a</catId>"
				+ "<mimetype><mimeId>text/plain</mimeId><mimeLabel language=\"en\">\n  Text\n</mimeLabel>"
				+ "<mimeLabel>no language</mimeLabel></mimetype>"
				+ "<mimetype><mimeId>text/csv</mimeId></mimetype></mimetypeCategory>"
				+ "<mimetypeCategory><catId>b</catId><mimetype><mimeId>image/png</mimeId></mimetype></mimetypeCategory>"
				+ "</mimetypes>").getBytes("UTF-8"));
		out.close();

		List<MimetypeCategory> categories = MimetypeInfoParser.parse(file.getPath());

		assertEquals(2, categories.size());
		List<MimetypeInfo> first = categories.get(0).getMimetypes();
		assertEquals(2, first.size());
		assertEquals("Text", first.get(0).getLabel(Locale.ENGLISH, Locale.ENGLISH));
		// text/csv has no label, so its id is returned.
		assertEquals("text/csv", first.get(1).getLabel(Locale.ENGLISH, Locale.ENGLISH));
		assertEquals("image/png", categories.get(1).getMimetypes().get(0).getId());
	}
}
