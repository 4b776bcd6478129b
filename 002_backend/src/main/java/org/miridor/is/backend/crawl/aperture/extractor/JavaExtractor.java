package org.miridor.is.backend.crawl.aperture.extractor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.extractor.Extractor;
import org.semanticdesktop.aperture.extractor.ExtractorException;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.util.IOUtil;
import org.semanticdesktop.aperture.vocabulary.NIE;

/**
 * Extracts Java source ("twis/java"): the source as the text (NIE plainTextContent), its package
 * (urn:java:package), its imports and the names of its declared methods (urn:java:import,
 * urn:java:method, each one value, space separated), as GenericFileProcessor reads them.
 */
public class JavaExtractor implements Extractor {

	private static final URI PACKAGE = new URIImpl("urn:java:package");
	private static final URI IMPORT = new URIImpl("urn:java:import");
	private static final URI METHOD = new URIImpl("urn:java:method");

	/**
	 * Only the first package declaration is used. A file without one leaves the property unset.
	 */
	private static final Pattern PACKAGE_PATTERN = Pattern.compile("(?m)^\\s*package\\s+([\\w.]+)\\s*;");
	/**
	 * For a static import the member is part of the name, e.g. java.util.Collections.sort.
	 */
	private static final Pattern IMPORT_PATTERN = Pattern.compile("(?m)^\\s*import\\s+(?:static\\s+)?([\\w.*]+)\\s*;");
	/** A name after a type (not "new") and before a parameter list that opens a body: "void run() {". */
	private static final Pattern METHOD_PATTERN = Pattern
			.compile("[\\w>\\]](?<!\\bnew)\\s+(\\w+)\\s*\\([^()]*\\)\\s*(?:throws\\s+[\\w.,\\s]+)?\\{");
	/**
	 * matches() has to cover the whole name, so names such as "iff" or "format" still count as
	 * methods. The listed words are dropped because "else if (x) {" has the method shape.
	 */
	private static final Pattern KEYWORDS = Pattern.compile("if|for|while|switch|catch|synchronized|return");

	/**
	 * Reads the whole source in the given charset.
	 */
	public void extract(URI id, InputStream stream, Charset charset, String mimeType, RDFContainer result)
			throws ExtractorException {
		String source;
		try {
			// Integer.MAX_VALUE sets no size limit, so the whole source is held in memory.
			source = new String(IOUtil.readBytes(stream, Integer.MAX_VALUE), charset);
		} catch (IOException e) {
			throw new ExtractorException(e);
		}
		result.put(NIE.plainTextContent, source);
		Matcher m = PACKAGE_PATTERN.matcher(source);
		if (m.find()) {
			result.put(PACKAGE, m.group(1));
		}
		// The property is always put, as an empty string when there are no imports.
		result.put(IMPORT, join(IMPORT_PATTERN.matcher(source)));
		// A parameter list that itself holds parentheses, such as an annotation with arguments,
		// does not match, so that method is left out.
		result.put(METHOD, join(METHOD_PATTERN.matcher(source)));
	}

	private String join(Matcher m) {
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			if (!KEYWORDS.matcher(m.group(1)).matches()) {
				// Names are joined by single spaces, in source order, with duplicates kept.
				sb.append(sb.length() == 0 ? "" : " ").append(m.group(1));
			}
		}
		return sb.toString();
	}
}
