/*
 * Keeps one Processor per crawler name in a map that is filled at construction from an XML
 * resource on the classpath. The constructor hands the resource to parse, whose SAX listener
 * ProcessorParser creates each named processor class by reflection and registers it through add. A
 * later entry with the same crawler name replaces an earlier one, and the other methods read or
 * change the same map directly.
 */
package org.miridor.is.backend.crawl.processor.impl;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.semanticdesktop.aperture.util.ResourceUtil;
import org.semanticdesktop.aperture.util.SimpleSAXAdapter;
import org.semanticdesktop.aperture.util.SimpleSAXParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.backend.crawl.processor.Processor;
import org.miridor.is.backend.crawl.processor.ProcessorRegistry;
import org.xml.sax.SAXException;

/**
 * Processoren abhängig vom Crawler. Ist wohl xml impl.
 * 
 *
 */
public class DefaultProcessorRegistry implements ProcessorRegistry {
	
	private static final String DEFAULT_FILE = "org/miridor/is/backend/crawl/processor/impl/defaults.xml";
	private static final String PROCESSOR_TAG = "processor";
	private static final String NAME_TAG = "name";
	private static final String CRAWLER_NAME = "crawlerName";
	
	/**
	 * Keyed by crawler name; a HashMap holds one Processor per name and has no iteration order.
	 */
	private Map<String, Processor> processors = new HashMap<String, Processor>();
	
	
	public DefaultProcessorRegistry(){
		try {
			InputStream stream = ResourceUtil.getInputStream(DEFAULT_FILE, DefaultProcessorRegistry.class);
			BufferedInputStream buffer = new BufferedInputStream(stream);
			parse(buffer);
			buffer.close();
		} catch (IOException e) {
			// Failures from the read and from parse, which arrive already wrapped as IOException,
			// end construction here, so no registry object is returned after a failed load.
			throw new RuntimeException("unable to parse " + DEFAULT_FILE, e);
		}
	}
	
	@Override
	public void add(String crawlerName, Processor processor) {
		processors.put(crawlerName, processor);
		
	}

	@Override
	public Processor get(String crawlerName) {
		return processors.get(crawlerName);
	}

	/**
	 * Returns the live map, not a copy, so changes made by callers show up in the registry.
	 */
	@Override
	public Map<String, Processor> getAll() {
		return this.processors;
	}

	@Override
	public void remove(String crawlerName) {
		processors.remove(crawlerName);
		
	}

	/**
	 * The key set is a view backed by the map, so later add and remove calls change it.
	 */
	@Override
	public Set<String> getKeys() {
		return processors.keySet();
	}
	

	/**
	 * Parser setup and SAX errors are both rethrown as IOException with the original as cause, so
	 * the constructor needs only one catch.
	 */
	private void parse(InputStream stream) throws IOException {
		try {
			// do a simple SAX parse and use a listener that will add eventual 
			// Processors found in the stream
			SimpleSAXParser parser = new SimpleSAXParser();
			parser.setListener(new ProcessorParser());
			parser.parse(stream);
		} catch (ParserConfigurationException e) {
			IOException ie = new IOException(e.getMessage());
			ie.initCause(e);
			throw ie;
		} catch (SAXException e) {
			IOException ie = new IOException(e.getMessage());
			ie.initCause(e);
			throw ie;
		}
	}
	
	/**
	 * Creates a processor from a processor element in the defaults file
	 *
	 */
	private class ProcessorParser extends SimpleSAXAdapter {
		
		private Logger logger = LoggerFactory.getLogger(getClass());

		/**
		 * Set by a processor start tag and cleared, with processor and crawlerName, by its end
		 * tag, so child tags outside such an element are ignored and values never carry into the
		 * next element.
		 */
		private boolean insideProcessorElement = false;
		private Processor processor = null;
		private String crawlerName = null;
		
		/**
		 * The name and crawlerName children may come in either order; the pair is registered on
		 * whichever start tag completes it. If the class could not be created, processor stays
		 * null and that element registers nothing.
		 */
		@Override
		public void startTag(String tagName, Map atts, String text) throws SAXException {
			if(PROCESSOR_TAG.equals(tagName)) {
				insideProcessorElement = true;
			} else if(NAME_TAG.equals(tagName) && insideProcessorElement && text != null) {
				processor = processClassName(text);
			} else if( CRAWLER_NAME.equals(tagName) && insideProcessorElement && text != null){
				crawlerName = text;
			}
			if( processor != null && crawlerName != null && insideProcessorElement ){
				add(crawlerName, processor);
			}
		}
		
		@Override
		public void endTag(String tagName) {
			if(PROCESSOR_TAG.equals(tagName)) {
				insideProcessorElement = false;
				processor = null;
				crawlerName = null;
			} 
		} 

		/**
		 * Trims the text, loads the class and creates it with its no-argument constructor; blank
		 * text, a missing class, failed creation, access errors and an instance that is not a
		 * Processor are all logged and give null.
		 */
		private Processor processClassName(String className) {
			className = className.trim();
			if (!className.equals("")) {
				try {
					Class<?> clazz = Class.forName(className);
					Object instance = clazz.newInstance();
					return (Processor) instance;
				} catch (ClassNotFoundException e) {
					logger.warn("unable to find class " + className + ", ignoring", e);
				} catch (InstantiationException e) {
					logger.warn("unable to instantiate class " + className + ", ignoring", e);
				} catch (IllegalAccessException e) {
					logger.warn("unable to access class " + className + ", ignoring", e);
				} catch (ClassCastException e) {
					logger.warn("unable to cast instance to " + Processor.class.getName() + ", ignoring", e);
				}
			}
			else {
				logger.warn("Could no create a Procesor for Class Name: {}", className);
			}
			
			return null;
		}

}


}
