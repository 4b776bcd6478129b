/*
 * Maps a crawled task record to an item, choosing its searchable content by the record's type
 * while label, URI and dates come from fixed fields.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.miridor.is.api.data.Indexable;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

public class GenesisWorldProcessor extends ProcessorBase {
	
	
	@Override
	protected Indexable getData() {
		Indexable item = super.createItem();
		super.initItem(item);
		
		String type = getString(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.TYPE);
		String content = "";
		
		// "Aufgabe" gets description, story name and person; "Sprint", "Hauptprojekt" and
		// "Projekt" get person then description after a leading space; any other type keeps empty
		// content, so language guessing sees an empty string.
		if(type.equals("Aufgabe")){
			content = getString(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.DESCRIPTION);
			content += " " + getString(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.STORY_NAME);
			content += " " + getString(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.PERSON_NAME);
		}else if(type.equals("Sprint") || type.equals("Hauptprojekt") || type.equals("Projekt")){
			content = " " + getString(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.PERSON_NAME);
			
			content += " " + getString(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.DESCRIPTION);
		}
		
		
		
		
		item.setLabel(getString(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.NAME));
		item.setContent(content);
		item.setLanguage(guessLanguage(item.getContent()));
		item.setUri(getString(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.URL));
		item.setMimetype("twis/gw");
		item.setCreated(getDate(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.CREATED));
		item.setChanged(getDate(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.MODIFIED));
		
	    return item;
	}
}
