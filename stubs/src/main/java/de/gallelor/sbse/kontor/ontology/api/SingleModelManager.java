/* Stand-in for the kontor ontology API's SingleModelManager (not served by any registry here): written from its callers in 004_metadata; the model is an RDF2Go model kept in an RDF/XML file. */
package de.gallelor.sbse.kontor.ontology.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Syntax;

/**
 * Holds the one model of a knowledge base, read from and written to its file.
 */
public class SingleModelManager {

	private final File file;
	private final Model model;

	/**
	 * Opens the model of the file; a file that does not exist yet gives an empty model.
	 */
	public SingleModelManager(String fileName) throws IOException {
		this.file = new File(fileName);
		this.model = RDF2Go.getModelFactory().createModel();
		model.open();
		if (file.isFile()) {
			InputStream in = new FileInputStream(file);
			try {
				model.readFrom(in, Syntax.RdfXml);
			} finally {
				in.close();
			}
		}
	}

	public Model getModel() {
		return model;
	}

	/**
	 * The URI of the model file, the base of the names in it.
	 */
	public String getBaseURI() {
		return file.toURI().toString();
	}

	/**
	 * Writes the model to its file.
	 */
	public void flush() {
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				model.writeTo(out, Syntax.RdfXml);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not write " + file, e);
		}
	}

	/**
	 * Writes and closes the model; it must not be used afterwards.
	 */
	public void close() {
		flush();
		model.close();
	}
}
