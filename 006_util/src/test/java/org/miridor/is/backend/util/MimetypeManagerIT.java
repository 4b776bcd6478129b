package org.miridor.is.backend.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Locale;

import org.junit.Test;

/**
 * The shipped default mimetypes.xml is copied into the home and read from there.
 */
public class MimetypeManagerIT {

	@Test
	public void readsShippedMimetypesFromHome() throws Exception {
		MimetypeManager manager = MimetypeManager.getInstance();

		assertTrue(new File(Path.getPath(Configuration.MIMETYPES_CONFIG_FILE_PATH)).isFile());
		// 10 is the number of categories in the shipped mimetypes.xml; it changes with that file.
		assertEquals(10, manager.getMimetypeCategories().size());
		assertEquals("PDF document", manager.getMimetypeLocalized("application/pdf", Locale.ENGLISH, Locale.ENGLISH));
		// no German label: the default locale's label is taken
		assertEquals("Java source", manager.getMimetypeLocalized("twis/java", Locale.GERMAN, Locale.ENGLISH));
		// unknown mimetypes are shown as they are
		assertEquals("foo/bar", manager.getMimetypeLocalized("foo/bar", Locale.ENGLISH, Locale.ENGLISH));
	}
}
