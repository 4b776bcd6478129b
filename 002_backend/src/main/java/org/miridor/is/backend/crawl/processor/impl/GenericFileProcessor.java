/*
 * Supplies file processors with the item to fill: a default item, or for the "twis/java" mime type
 * an XJavaFile built from the given URI with its Java package set.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.semanticdesktop.aperture.vocabulary.NIE;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.api.data.domain.XJavaFile;

/**
 * Generic Processor that differs between Java Files and other types of Files
 *
 */
public abstract class GenericFileProcessor extends ProcessorBase {

  protected Indexable getData(String uri) {
    Indexable item = super.createItem();
    super.initItem(item);

    if (getString(NIE.mimeType).equals("twis/java")) {
      XJavaFile javafile = new XJavaFile(uri);
      super.initItem(javafile);

      KnowledgeArtifact ximport = new KnowledgeArtifact();
      ximport.setUri(getString("urn:java:import"));

      KnowledgeArtifact xmeth = new KnowledgeArtifact();
      xmeth.setUri(getString("urn:java:method"));

      javafile.setJavapackage(getString("urn:java:package"));
      // The default item made above is dropped here; callers then set label, content and the other
      // fields on whichever item comes back.
      item = javafile;
    }

    return item;
  }
}
