/* Stand-in for the Aperture framework's WebCrawler (not served by any registry here): written from its callers in 002_backend (CrawlerFactory, WebProcessor); pages are fetched through the accessor registry and their links found through the link extractor registry. */
package org.semanticdesktop.aperture.crawler.web;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.FileDataObject;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.semanticdesktop.aperture.datasource.config.DomainBoundaries;
import org.semanticdesktop.aperture.datasource.web.WebDataSource;
import org.semanticdesktop.aperture.hypertext.linkextractor.LinkExtractorFactory;
import org.semanticdesktop.aperture.hypertext.linkextractor.LinkExtractorRegistry;
import org.semanticdesktop.aperture.mime.identifier.MimeTypeIdentifier;
import org.semanticdesktop.aperture.util.IOUtil;
import org.semanticdesktop.aperture.vocabulary.NIE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Crawls a web site from the root URL of its WebDataSource, breadth first. Each page is fetched
 * through the registry's accessor for its scheme ("http": a conditional GET) and reported as new,
 * changed (its id is known) or unchanged. The links of a page whose MIME type the link extractor
 * registry knows are followed when they lie inside the domain boundaries and the page is less than
 * the maximum depth away from the root (depth 0); they are resolved against the address the page
 * was finally read from (its NIE.url, after redirects), else its URL. Ids are the URLs without their
 * #fragment, with the characters that URIs do not allow percent-encoded; links to schemes no
 * accessor reads (such as mailto:) are dropped. The links of each page are kept in the access data
 * ("links"), so those of an unchanged page are followed again. A page that cannot be fetched is
 * skipped, so a known one is reported removed; a root URL that cannot be fetched ends the crawl with
 * FATAL_ERROR.
 */
public class WebCrawler extends CrawlerBase {

	private static Logger logger = LoggerFactory.getLogger(WebCrawler.class);

	private MimeTypeIdentifier mimeTypeIdentifier;
	private LinkExtractorRegistry linkExtractorRegistry;

	public void setMimeTypeIdentifier(MimeTypeIdentifier mimeTypeIdentifier) {
		this.mimeTypeIdentifier = mimeTypeIdentifier;
	}

	public void setLinkExtractorRegistry(LinkExtractorRegistry linkExtractorRegistry) {
		this.linkExtractorRegistry = linkExtractorRegistry;
	}

	@Override
	protected ExitCode crawlObjects() {
		WebDataSource webSource = (WebDataSource) getDataSource();
		DomainBoundaries boundaries = webSource.getDomainBoundaries();
		Integer maximumDepth = webSource.getMaximumDepth();
		boolean embedded = Boolean.TRUE.equals(webSource.getIncludeEmbeddedResources());
		String root = webSource.getRootUrl() == null ? null : normalize(webSource.getRootUrl());
		if (root == null) {
			logger.error("Root URL " + webSource.getRootUrl() + " is no URL this crawler can read");
			return ExitCode.FATAL_ERROR;
		}
		List<String> level = Collections.singletonList(root);
		Set<String> queued = new HashSet<String>(level);
		for (int depth = 0; !level.isEmpty(); depth++) {
			List<String> nextLevel = new ArrayList<String>();
			for (String url : level) {
				if (isStopRequested()) {
					return ExitCode.STOP_REQUESTED;
				}
				List<String> links;
				try {
					links = crawlPage(url, embedded);
				} catch (IOException e) {
					if (depth == 0) {
						logger.error("Cannot fetch the root URL " + url, e);
						return ExitCode.FATAL_ERROR;
					}
					logger.warn("Cannot fetch " + url + ": " + e);
					continue;
				}
				for (String link : links) {
					if ((maximumDepth == null || depth < maximumDepth)
							&& (boundaries == null || boundaries.inDomain(link)) && queued.add(link)) {
						nextLevel.add(link);
					}
				}
			}
			level = nextLevel;
		}
		return ExitCode.COMPLETED;
	}

	/** Fetches and reports the page and gives its links. */
	private List<String> crawlPage(String url, boolean embedded) throws IOException {
		boolean known = accessData != null && accessData.isKnownId(url);
		DataObject object = accessorRegistry.get(URI.create(url).getScheme()).iterator().next().get()
				.getDataObjectIfModified(url, source, accessData, null, getRDFContainerFactory(url));
		reportAccessingObject(url);
		if (object == null) {
			reportUnmodifiedDataObject(url);
			String links = accessData.get(url, "links");
			return links == null || links.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(links.split("\n"));
		}
		List<String> links = new ArrayList<String>();
		InputStream content = ((FileDataObject) object).getContent();
		content.mark(Integer.MAX_VALUE);
		byte[] firstBytes = IOUtil.readBytes(content, mimeTypeIdentifier.getMinArrayLength());
		content.reset();
		Set<LinkExtractorFactory> factories = linkExtractorRegistry
				.get(mimeTypeIdentifier.identify(firstBytes, null, object.getID()));
		if (!factories.isEmpty()) {
			String base = object.getMetadata().getString(NIE.url);
			try {
				for (String link : factories.iterator().next().get().extractLinks(content, base == null ? url : base, embedded)) {
					link = normalize(link);
					if (link != null) {
						links.add(link);
					}
				}
			} catch (IOException e) {
				logger.warn("Cannot read the links of " + url + ": " + e);
			}
			content.reset();
		}
		if (accessData != null) {
			accessData.put(url, "links", String.join("\n", links));
		}
		if (known) {
			reportModifiedDataObject(object);
		} else {
			reportNewDataObject(object);
		}
		return links;
	}

	/** The link as an id, or null if it is no URI or no accessor reads its scheme. */
	private String normalize(String link) {
		int fragment = link.indexOf('#');
		StringBuilder id = new StringBuilder();
		for (byte b : (fragment < 0 ? link : link.substring(0, fragment)).trim().getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
				id.append(String.format("%%%02X", c));
			} else {
				id.append((char) c);
			}
		}
		try {
			URI uri = new URI(id.toString()).normalize();
			return uri.getScheme() == null || accessorRegistry.get(uri.getScheme()).isEmpty() ? null : uri.toString();
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
