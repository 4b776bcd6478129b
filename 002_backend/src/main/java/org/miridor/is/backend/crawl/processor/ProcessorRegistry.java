package org.miridor.is.backend.crawl.processor;

import java.util.Map;
import java.util.Set;

/**
 * Registry for {@link Processor}s to register for specific mime type 
 * {@link DataObject}.
 */
public interface ProcessorRegistry {
    
    /** 
     * Described processor is now available to process objects with this mime type.<br/>
     * Only last added Processor will be active. Added at add, removed at remove.
     * @param mimeType {@link DataObject} mime type this Processor was designed for.
     * @param processor the Processor to register. Must not be null. 
     */
    void add(String mimeType, Processor processor);
    
    /** 
     * Remove a processor from the mime type.<br/>
     * @param mimeType {@link DataObject} mime type this Processor was designed for.
     */
    void remove(String mimeType);
    
    /** 
     * Get the currently registered Processor for mime type.
     * @param mimeType {@link DataObject} mime type this Processor was designed for.
     */
    Processor get(String mimeType);
    
    /** 
     * Get all currently registered Processors.
     */
    Map<String, Processor> getAll();
    
    /** 
     * Get all registered mimeTypes. Should be the same Set of keys as from {@link #getAll()}.
     * @return mimeTypes of all currently registered Processors. 
     */
    Set<String> getKeys();
}
