package org.miridor.is.backend.crawl.processor.impl;

import org.semanticdesktop.aperture.crawler.Crawler;
import org.miridor.is.backend.crawl.processor.Processor;
import org.miridor.is.backend.crawl.processor.ProcessorRegistry;

/**
 * Returns one processor per crawler class, looked up by the crawler's fully qualified class name
 * in a shared static registry.
 */
public class ProcessorFactory {
	
	//Prepare the processor registry
	private static ProcessorRegistry pr = new DefaultProcessorRegistry();

	
	/**
	 * Retreive the appropriate processor of the crawler 
	 * @param crawler
	 * @return the processor, or null if none could be found
	 */
	public static Processor getProcessor(Crawler crawler) {
		Processor processor;
		try {
			// Any lookup failure gives null, so callers must check for null.
			processor = pr.get(crawler.getClass().getName());
		}
		catch (Exception e) {
			processor = null;
		}
		return processor;
	}
	
}
