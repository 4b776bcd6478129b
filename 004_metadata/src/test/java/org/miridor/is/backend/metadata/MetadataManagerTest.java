/*
 * Writes one issue individual through MetadataManager, then reads the whole model file from the
 * home into a fresh RDF2Go model as RDF/XML. It checks the triples for the issue's subject: its
 * rdf:type, its label as a title literal and its project as a resource link. A random number in
 * the subject keeps this run's individual apart from others in the same reused file.
 */
package org.miridor.is.backend.metadata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Random;

import org.junit.Test;
import org.miridor.is.api.data.domain.XIssue;
import org.miridor.is.backend.util.Path;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Syntax;
import org.ontoware.rdf2go.model.node.Variable;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.ontoware.rdf2go.vocabulary.RDF;

/**
 * Individuals written by the MetadataManager land in its model file in the home.
 */
public class MetadataManagerTest {

	@Test
	public void addItemWritesTheIndividualsTypeLabelAndLinks() throws Exception {
		String uri = "http://example.org/issue/" + new Random().nextInt(1000000);
		XIssue issue = new XIssue(uri);
		issue.setLabel("Search forgets the last page");
		issue.setProject("http://example.org/project/search");
		new MetadataManager().addItem(issue);

		Model model = RDF2Go.getModelFactory().createModel();
		model.open();
		// The file is read after addItem returns, so the manager must have written it to disk by
		// then.
		InputStream in = new FileInputStream(Path.getPath("userdata/metadata/wavesIS.owl"));
		model.readFrom(in, Syntax.RdfXml);
		in.close();
		URIImpl s = new URIImpl(uri);
		String team = "http://www.team-project.eu/ontologies/team.owl#";
		// The type is checked in the ka namespace, while the link properties use the team
		// namespace.
		assertTrue(model.contains(s, RDF.type, new URIImpl("http://www.team-project.eu/ontologies/ka.owl#Issue")));
		assertTrue(model.contains(s, new URIImpl("http://www.team-project.eu/ontologies/query.owl#hasTitle"),
				"Search forgets the last page"));
		// The project is written as a URI node, not as a literal, so the expected object is a
		// URIImpl.
		assertTrue(model.contains(s, new URIImpl(team + "hasProject"), new URIImpl("http://example.org/project/search")));
		// no reporter was set, so none is written
		assertFalse(model.contains(s, new URIImpl(team + "hasReporter"), Variable.ANY));
		model.close();
	}
}
