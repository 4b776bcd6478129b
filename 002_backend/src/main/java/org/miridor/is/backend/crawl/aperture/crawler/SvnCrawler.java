/*
 * Crawls a Subversion location and reports each file it finds to the crawler base as a new,
 * modified or unmodified data object. After crawlObjects fills in the user name, password and root
 * URL, doCrawl runs setup to build the client adapter and then crawlSVN to walk the tree.
 * crawlSingleFile turns one entry into an id and passes it to get. get compares the entry's
 * last-changed date with the stored date, or with lastModded in kissy mode, and only reads content
 * when the entry is newer. The svnClient field built in setup is what every later call uses, so
 * setup must run first.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Date;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.accessor.base.FileDataObjectBase;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.slf4j.Logger;
import org.miridor.is.backend.crawl.logging.CrawlLogger;
import org.tigris.subversion.svnclientadapter.ISVNClientAdapter;
import org.tigris.subversion.svnclientadapter.ISVNDirEntry;
import org.tigris.subversion.svnclientadapter.ISVNInfo;
import org.tigris.subversion.svnclientadapter.SVNClientAdapterFactory;
import org.tigris.subversion.svnclientadapter.SVNClientException;
import org.tigris.subversion.svnclientadapter.SVNNodeKind;
import org.tigris.subversion.svnclientadapter.SVNRevision;
import org.tigris.subversion.svnclientadapter.SVNUrl;
import org.tigris.subversion.svnclientadapter.commandline.CmdLineClientAdapterFactory;
import org.tigris.subversion.svnclientadapter.javahl.JhlClientAdapterFactory;
import org.tigris.subversion.svnclientadapter.svnkit.SvnKitClientAdapterFactory;

public class SvnCrawler extends CooperativeCrawlerBase {

	/**
	 * The Logger
	 */
	protected Logger logger = CrawlLogger.getLogger(this.getClass());
	/**
	 * Created in setup with the crawl's credentials and used by crawlSVN and get; it stays null
	 * until setup has run.
	 */
	protected ISVNClientAdapter svnClient;

	/**
	 * Prefix for both object ids and metadata property URIs, so an id is this prefix followed by
	 * the file's full SVN URL.
	 */
	public static String SVN_DEFAULT_NS = "urn:svn:";

	@Override
	protected ExitCode doCrawl() {

		// add a / so it can go somewhere.
		if (!sourceUrl.endsWith("/"))
			sourceUrl += "/";

		// Must come before crawlSVN, because crawlSVN and get both call svnClient.
		try {
			setup();
		} catch (Exception e) {
			logger.error("Unable to Setup the SvnCrawler!");
			logger.error(e.getMessage(), e);
			return ExitCode.FATAL_ERROR;
		}

		try {
			crawlSVN();
		} catch (Exception e1) {
			logger.error("Unable to Crawl SVN @ " + sourceUrl);
			logger.error("With user name: " + userName);
			logger.error(e1.getMessage(), e1);
			return ExitCode.FATAL_ERROR;
		}

		// crawlSVN returns normally when a stop is requested, so this check is what tells a
		// stopped crawl apart from a finished one.
		if (isStopRequested())
			return ExitCode.STOP_REQUESTED;

		return ExitCode.COMPLETED;
	}

	/**
	 * setup the SvnCrawler using one of three modes.
	 * 
	 * @throws SVNClientException
	 */
	private void setup() throws SVNClientException {
		if (isStopRequested())
			return;

		// Client factories are tried in order (SVNKit, then JavaHL, then command line), and each
		// later one only when every earlier one failed; the command line result is not recorded.
		boolean libraryloadsuccess = false;

		try {
			logger.info("Trying to setup SvnClientAdapter with Svn Kit");
			SvnKitClientAdapterFactory.setup();
			libraryloadsuccess = true;
		} catch (SVNClientException e) {
			logger.error("unable to setup SvnClientAdapter! ", e);
		}

		if (!libraryloadsuccess) {
			try {
				logger.info("Trying to setup SvnClientAdapter with Javahl client");
				JhlClientAdapterFactory.setup();
				libraryloadsuccess = true;
			} catch (SVNClientException e) {
				logger.error("unable to setup SvnClientAdapter! ", e);
			}
		}

		if (!libraryloadsuccess) {
			try {
				logger.info("Trying to setup SvnClientAdapter with Command line client");
				CmdLineClientAdapterFactory.setup();

			} catch (SVNClientException e) {
				logger.warn("unable to setup SvnClientAdapter! ", e);
			}
		}

		// use the preferred client among those set up above.
		String bestClientType = SVNClientAdapterFactory
				.getPreferredSVNClientType();

		logger.info("Using '" + bestClientType + "' for handling Svn");
		// The credentials come from the data source configuration that crawlObjects read.
		svnClient = SVNClientAdapterFactory.createSVNClient(bestClientType);
		svnClient.setUsername(userName);
		svnClient.setPassword(passWord);

	}

	/**
	 * @throws MalformedURLException
	 * @throws SVNClientException
	 * 
	 */
	private void crawlSVN() throws MalformedURLException, SVNClientException {

		if (isStopRequested())
			return;

		ISVNDirEntry[] entries;
		ISVNInfo info = svnClient.getInfo(new SVNUrl(sourceUrl));

		// A directory is listed and each file in it is crawled; anything else is treated as a
		// single file.
		if (info.getNodeKind().equals(SVNNodeKind.DIR)) {

			// With the recursive flag set, the whole subtree at HEAD comes back in one list; only
			// FILE entries are crawled and directories are skipped.
			entries = svnClient.getList(new SVNUrl(sourceUrl),
					SVNRevision.HEAD, true);

			logger.info("Found entries: " + entries.length);

			for (ISVNDirEntry ivd : entries) {
				if (isStopRequested())
					break;

				if (ivd.getNodeKind().equals(SVNNodeKind.FILE))
					try {
						crawlSingleFile(svnClient.getInfo(new SVNUrl(
								sourceUrl + ivd.getPath())));
					} catch (Exception e) {
						// A failing file is logged and the loop goes on with the next entry.
						logger.warn("Error with file " + sourceUrl + " : "
								+ ivd.getPath(), e);
					}
			}

		} else {
			crawlSingleFile(info);
		}
	}

	private void crawlSingleFile(final ISVNInfo info) {
		DataObject data = null;
		try {

			String svnURLString = info.getUrlString();

			URI id = null;


			// An entry without a URL string is not reported at all.
			if (svnURLString == null) {
				return;
			}

			try {

				id = new URIImpl(SVN_DEFAULT_NS + svnURLString);

			} catch (Exception e) {
				logger.error("unable to set the id for an Task!");
			}

			reportAccessingObject(id.toString());
			// Decides whether createObject reports the object as modified or as new; without
			// access data every file counts as new.
			boolean knownObject = (accessData == null) ? false : accessData
					.isKnownId(id.toString());

			RDFContainerFactory containerFactory = getRDFContainerFactory(id
					.toString());
			RDFContainer container = containerFactory.getRDFContainer(id);

			data = get(container, id, info);

			// In normal mode an unmodified file is reported here; in kissy mode a null result goes
			// to createObject, which only logs it.
			if (data == null && !isKissy) {
				logger.info("object not modified");
				reportUnmodifiedDataObject(id.toString());
			} else {
				createObject(data, knownObject, id.toString());
			}

		} catch (SVNClientException e) {
			logger.warn("An exception occured while getting remote file : ", e);
		}

	}

	/**
	 * Returns null when the entry is not newer than the registered date. For example, with a
	 * stored "1000" and a change time of 1000, 1000 >= 1000 gives null; with a change time of 1500
	 * the file is read and "1500" is stored. In kissy mode lastModded replaces the stored value.
	 */
	private DataObject get(RDFContainer container, URI id, ISVNInfo nfo)
			throws SVNClientException {
		// Get its location and check to see if it has changed.
		SVNUrl svnURL = nfo.getUrl();
		// A file without a commit date takes the current time, so it is read at every crawl.
		Date changed = (nfo.getLastChangedDate() == null) ? new Date() : nfo.getLastChangedDate();

		if (accessData != null) {
			long lastModified = changed.getTime();
			String value = accessData.get(id.toString(), "date");
			// if lastModified is earlier than what we have saved,
			// don't bother to crawl it.
			if (value != null) {
				try {
					long registeredDate = (isKissy) ? lastModded : Long
							.parseLong(value);
					if (registeredDate >= lastModified) {
						return null;
					}
				} catch (NumberFormatException e) {
					logger.error("illegal long: " + value, e);
				}
			}

			// The new date is saved before the content is read; if the read fails, the catch below
			// sets it back to "0".
			accessData.put(id.toString(), "date", String.valueOf(lastModified));
		}

		// Compares against lastModded even when no access data or stored date exists.
		if (isKissy) {
			long lastModified = changed.getTime();
			long registeredDate = lastModded;
			if (registeredDate >= lastModified) {
				return null;
			}
		}

		// new or modified, but we cannot tell which
		InputStream in = null;
		try {
			in = svnClient.getContent(svnURL, SVNRevision.HEAD);
		} catch (Throwable t) {
			logger.warn("Content of " + svnURL + " could not be read!", t);
			// The stored date is set back to 0, so the next crawl reads the file again.
			if (accessData != null) {
				accessData.put(id.toString(), "date", "0");
			}
		}
		// The stream is null if the content could not be read, and the object is still built and
		// reported.
		DataObject data = new FileDataObjectBase(id, source, container, in);

		data.getMetadata().add(
				new URIImpl(SVN_DEFAULT_NS + "url"),
				svnURL.toString());

		// other information.
		data.getMetadata().add(
				new URIImpl(SVN_DEFAULT_NS + "revision"),
				nfo.getRevision().getNumber());

		data.getMetadata().add(
				new URIImpl(SVN_DEFAULT_NS + "changed"),
				changed);

		data.getMetadata().add(
				new URIImpl(SVN_DEFAULT_NS + "lastauthor"),
				nfo.getLastCommitAuthor());

		data.getMetadata().add(
				new URIImpl(SVN_DEFAULT_NS + "uuid"),
				nfo.getUuid());

		return data;
	}

}
