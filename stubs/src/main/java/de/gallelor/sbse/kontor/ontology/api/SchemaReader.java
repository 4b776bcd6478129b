/* Stand-in for the kontor ontology API's SchemaReader (not served by any registry here): written from its callers in 001_api and 004_metadata (type only; no member is called). */
package de.gallelor.sbse.kontor.ontology.api;

/**
 * Reads the schema (classes, properties) of a knowledge base.
 */
public interface SchemaReader {
}
