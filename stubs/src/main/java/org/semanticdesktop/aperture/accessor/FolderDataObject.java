/* Stand-in for the Aperture framework's FolderDataObject (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.accessor;

/**
 * A crawled object that contains other objects (a folder).
 */
public interface FolderDataObject extends DataObject {
}
