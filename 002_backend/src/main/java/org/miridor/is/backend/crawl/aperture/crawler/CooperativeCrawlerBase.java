package org.miridor.is.backend.crawl.aperture.crawler;

import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.semanticdesktop.aperture.datasource.config.ConfigurationUtil;
import org.semanticdesktop.aperture.datasource.web.WebDataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an extension to the current crawler base to support kissy tokens. This
 * extends the crawler base and supports crawlForKissy(...) method to be called
 * to crawl sources.
 * 
 * 
 */
public abstract class CooperativeCrawlerBase extends CrawlerBase {
	/**
	 * The Logger
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Credentials and root URL are copied here from the data source configuration by crawlObjects
	 * just before doCrawl runs, so subclasses read these fields rather than the configuration.
	 */
	protected String userName;
	protected String passWord;
	protected String sourceUrl;
	/**
	 * Once set by crawlForKissy this stays true for later plain crawl() calls on the same
	 * instance, because nothing here resets it.
	 */
	protected boolean isKissy = false;
	/**
	 * Cut-off timestamp in milliseconds used in kissy mode: objects whose last change is at or
	 * before this value are skipped.
	 */
	protected long lastModded;

	protected CooperativeCrawlerBase() {

	}

	/**
	 * crawl for the kissy identity.
	 * 
	 * @param user
	 * @param pass
	 * @param url
	 */
	public void crawlForKissy(String user, String pass, String url,
			long lastModded) {
		// Must be stored before the delegated call, since that call starts the crawl and the
		// subclass reads the cut-off during it.
		this.lastModded = lastModded;
		crawlForKissy(user, pass, url);
	}

	/**
	 * standard crawl but it will deviate to kissy mode.
	 * 
	 * @param user
	 * @param pass
	 * @param url
	 */
	public void crawlForKissy(String user, String pass, String url) {
		// Set before crawl() so that change checks and unmodified reporting already follow kissy
		// rules for this run.
		this.isKissy = true;

		// Assumes the configured data source is a WebDataSource; any other source type throws
		// ClassCastException here.
		WebDataSource source = (WebDataSource) getDataSource();
		RDFContainer configuration = source.getConfiguration();
		ConfigurationUtil.setUsername(user, configuration);
		ConfigurationUtil.setPassword(pass, configuration);
		source.setRootUrl(url);
		// Credentials and URL are written into the source configuration first, because
		// crawlObjects reads them back from there.
		crawl();
	}

	@Override
	protected ExitCode crawlObjects() {
		try {
			// Any failure while reading the configuration, including a non-web data source, ends
			// the crawl with FATAL_ERROR before doCrawl is reached.
			WebDataSource source = (WebDataSource) getDataSource();

			RDFContainer configuration = source.getConfiguration();
			userName = ConfigurationUtil.getUsername(configuration);
			passWord = ConfigurationUtil.getPassword(configuration);
			sourceUrl = source.getRootUrl();
		} catch (Exception e1) {
			logger.error(e1.getMessage());
			return ExitCode.FATAL_ERROR;
		}

		return doCrawl();
	}

	/**
	 * Simply just a common Create Object function for others.
	 * 
	 * @param data
	 * @param knownObject
	 * @param url
	 */
	protected void createObject(DataObject data, boolean knownObject, String url) {

		// A null object means the subclass found no change; in kissy mode it is only logged, not
		// reported as unmodified.
		if (data == null) {
			// object has not been changed
			if (!this.isKissy) {
				reportUnmodifiedDataObject(url);
			} else if (isKissy) {
				logger.info("The object at " + url + " is unmodified.");
			}

		} else {
			// Known ids are reported as modified and unknown ids as new; the object is disposed
			// afterwards, so it must not be used after this call.
			if (knownObject) {
				reportModifiedDataObject(data);
			} else {
				reportNewDataObject(data);
			}
			data.dispose();
		}

	}

	/**
	 * Begin the crawling. All required parameters are set.
	 * 
	 * @return
	 */
	protected abstract ExitCode doCrawl();
}
