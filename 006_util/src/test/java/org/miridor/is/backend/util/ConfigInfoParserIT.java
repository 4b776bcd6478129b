package org.miridor.is.backend.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shipped default config.xml is copied into the home and read from there.
 */
public class ConfigInfoParserIT {

	@Test
	public void readsShippedConfigFromHome() throws Exception {
		ConfigInfoParser config = ConfigInfoParser.getInstance();

		// These are the values of the shipped default config.xml; changing that default means
		// changing these asserts.
		assertTrue(config.isSecurityEnabled());
		assertFalse(config.isKissyEnabled());
		assertFalse(config.isCheckUser());
		// the search front end's default searchAuthKey
		assertEquals("YOUR_SEARCH_AUTH_KEY", config.getAuthKey());
	}
}
