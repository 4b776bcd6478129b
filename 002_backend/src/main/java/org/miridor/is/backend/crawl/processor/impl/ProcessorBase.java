/*
 * Turns one crawled Aperture data object into an Indexable item; subclasses supply getData(),
 * which reads fields from the metadata that process() prepares. For a file, process() checks the
 * size limit, detects the mime type from the first bytes, keeps the file only if the repository's
 * extract list holds that type, runs the first matching stream or file extractor into the
 * metadata, optionally sub-crawls archives, and then builds the item through getData(). The
 * registries and archive flag are static, shared by every processor, and reconfigured when the
 * processor class or configuration object changes. Other non-folder data objects skip extraction.
 */
package org.miridor.is.backend.crawl.processor.impl;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.StringTokenizer;

import org.knallgrau.utils.textcat.TextCategorizer;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.FileDataObject;
import org.semanticdesktop.aperture.accessor.FolderDataObject;
import org.semanticdesktop.aperture.accessor.base.DataObjectBase;
import org.semanticdesktop.aperture.crawler.Crawler;
import org.semanticdesktop.aperture.extractor.Extractor;
import org.semanticdesktop.aperture.extractor.ExtractorException;
import org.semanticdesktop.aperture.extractor.ExtractorFactory;
import org.semanticdesktop.aperture.extractor.ExtractorRegistry;
import org.semanticdesktop.aperture.extractor.FileExtractor;
import org.semanticdesktop.aperture.extractor.FileExtractorFactory;
import org.semanticdesktop.aperture.extractor.excel.ExcelExtractorFactory;
import org.semanticdesktop.aperture.extractor.html.HtmlExtractorFactory;
import org.semanticdesktop.aperture.extractor.impl.ExtractorRegistryImpl;
import org.semanticdesktop.aperture.extractor.jpg.JpgExtractorFactory;
import org.semanticdesktop.aperture.extractor.mime.MimeExtractorFactory;
import org.semanticdesktop.aperture.extractor.mp3.MP3FileExtractorFactory;
import org.semanticdesktop.aperture.extractor.office.OfficeExtractorFactory;
import org.semanticdesktop.aperture.extractor.opendocument.OpenDocumentExtractorFactory;
import org.semanticdesktop.aperture.extractor.openxml.OpenXmlExtractorFactory;
import org.semanticdesktop.aperture.extractor.pdf.PdfExtractorFactory;
import org.semanticdesktop.aperture.extractor.plaintext.PlainTextExtractorFactory;
import org.semanticdesktop.aperture.extractor.powerpoint.PowerPointExtractorFactory;
import org.semanticdesktop.aperture.extractor.presentations.PresentationsExtractorFactory;
import org.semanticdesktop.aperture.extractor.publisher.PublisherExtractorFactory;
import org.semanticdesktop.aperture.extractor.quattro.QuattroExtractorFactory;
import org.semanticdesktop.aperture.extractor.rtf.RtfExtractorFactory;
import org.semanticdesktop.aperture.extractor.visio.VisioExtractorFactory;
import org.semanticdesktop.aperture.extractor.word.WordExtractorFactory;
import org.semanticdesktop.aperture.extractor.wordperfect.WordPerfectExtractorFactory;
import org.semanticdesktop.aperture.extractor.works.WorksExtractorFactory;
import org.semanticdesktop.aperture.extractor.xml.XmlExtractorFactory;
import org.semanticdesktop.aperture.mime.identifier.MimeTypeIdentifier;
import org.semanticdesktop.aperture.mime.identifier.magic.MagicMimeTypeIdentifier;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.subcrawler.SubCrawler;
import org.semanticdesktop.aperture.subcrawler.SubCrawlerFactory;
import org.semanticdesktop.aperture.subcrawler.SubCrawlerRegistry;
import org.semanticdesktop.aperture.subcrawler.bzip2.BZip2SubCrawlerFactory;
import org.semanticdesktop.aperture.subcrawler.gzip.GZipSubCrawlerFactory;
import org.semanticdesktop.aperture.subcrawler.impl.SubCrawlerRegistryImpl;
import org.semanticdesktop.aperture.subcrawler.tar.TarSubCrawlerFactory;
import org.semanticdesktop.aperture.subcrawler.zip.ZipSubCrawlerFactory;
import org.semanticdesktop.aperture.util.IOUtil;
import org.semanticdesktop.aperture.vocabulary.NIE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.api.osgi.RepositoryService;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;
import org.miridor.is.backend.crawl.aperture.extractor.JavaExtractorFactory;
import org.miridor.is.backend.crawl.processor.Processor;
import org.miridor.is.backend.crawl.processor.ProcessorException;

/**
 * The abstract base class for all processors, capable of parsing data from an
 * aperture crawler.
 */
public abstract class ProcessorBase implements Processor {

	/**
	 * Created with getClass(), so log entries carry the concrete subclass name rather than
	 * ProcessorBase.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Shared across all instances: records which processor class, and for which repository
	 * configuration, last configured the static extractor registry and mime-type settings in
	 * process().
	 */
	private static Class<?> checkClazz = Object.class;

	/**
	 * Compared by reference with the current configuration, so a different RDFContainer object
	 * triggers reconfiguration even if its contents are equal; it starts as null.
	 */
	private static RDFContainer checkConfiguration;

	/**
	 * Static, so factories added by setUpExtractors() are seen by every processor instance of
	 * every class.
	 */
	private static ExtractorRegistry extractorRegistry = new ExtractorRegistryImpl();

	private static SubCrawlerRegistry subCrawlerRegistry = new SubCrawlerRegistryImpl();

	/**
	 * Created once in the static initializer and never replaced; getMimeType() reads
	 * getMinArrayLength() bytes for it.
	 */
	private static MimeTypeIdentifier mimeTypeIdentifier;

	// holds the URI of the (parsed) item
	private URI id;

	/**
	 * Data source configuration of the crawler from the latest process() call; the size limit,
	 * mime-type settings and initItem() read from it.
	 */
	private RDFContainer configuration;

	/** Set together with the shared marker above, so it is shared too. */
	private static boolean extractArchiveContents = false;

	/**
	 * Space-separated mime types from the configuration's add setting, filled only when the shared
	 * settings are rebuilt.
	 */
	private String[] extraMimeTypes = null;

	/**
	 * Metadata of the current data object; the getString/getLong/getInt/getDate helpers read from
	 * it, so getData() only gives meaningful results after process() has set it.
	 */
	private RDFContainer metadata;

	/**
	 * One categorizer per processor instance, used only by guessLanguage().
	 */
	private TextCategorizer languageGuesser = new TextCategorizer();

	static {
		// Fills the registries at class load. Because checkClazz starts as Object.class, which no
		// processor's class equals, the first file handled by any processor calls
		// setUpExtractors() again.
		setUpExtractors();
		mimeTypeIdentifier = new MagicMimeTypeIdentifier();
	}

	/**
	 * Fills the shared registries. It runs again each time the processor class or repository
	 * changes, so factories are added repeatedly to the same registries, and JpgExtractorFactory is added
	 * twice within one call.
	 */
	private static void setUpExtractors() {

		// join the Aperture ExtractorFactories um set up the extractor registry

		// // Currently supported (text) extractors ////

		extractorRegistry.add(new ExcelExtractorFactory());

		extractorRegistry.add(new HtmlExtractorFactory());

		extractorRegistry.add(new JpgExtractorFactory());

		extractorRegistry.add(new MimeExtractorFactory());

		extractorRegistry.add(new OfficeExtractorFactory());

		extractorRegistry.add(new OpenDocumentExtractorFactory());

		extractorRegistry.add(new OpenXmlExtractorFactory());

		extractorRegistry.add(new PdfExtractorFactory());

		extractorRegistry.add(new PlainTextExtractorFactory());

		extractorRegistry.add(new PowerPointExtractorFactory());

		extractorRegistry.add(new PresentationsExtractorFactory());

		extractorRegistry.add(new PublisherExtractorFactory());

		extractorRegistry.add(new QuattroExtractorFactory());

		extractorRegistry.add(new RtfExtractorFactory());

		extractorRegistry.add(new VisioExtractorFactory());

		extractorRegistry.add(new WordExtractorFactory());

		extractorRegistry.add(new WordPerfectExtractorFactory());

		extractorRegistry.add(new WorksExtractorFactory());

		extractorRegistry.add(new XmlExtractorFactory());

		extractorRegistry.add(new MP3FileExtractorFactory());

		extractorRegistry.add(new JpgExtractorFactory());

		extractorRegistry.add(new JavaExtractorFactory());

		// Sub-crawlers are consulted only when extractArchiveContents is true.
		subCrawlerRegistry.add(new ZipSubCrawlerFactory());

		subCrawlerRegistry.add(new GZipSubCrawlerFactory());

		subCrawlerRegistry.add(new TarSubCrawlerFactory());

		subCrawlerRegistry.add(new BZip2SubCrawlerFactory());

	}

	/**
	 * Implemented by subclasses to build the item from the current metadata through the typed
	 * getters; getItem() then validates the result.
	 */
	protected abstract Indexable getData();

	/**
	 * Rejects the subclass item when label, content or URI is null. The message shows at most the
	 * first 10 characters of content, e.g. "Hello world!" becomes "Hello worl".
	 */
	private Indexable getItem() throws ProcessorException {
		Indexable item = getData();

		if (item.getLabel() == null || item.getContent() == null
				|| item.getUri() == null) {
			String content = item.getContent();
			if (content != null)
				content = content.substring(0,
						Math.min(content.length(), 10));

			throw new ProcessorException("Could not create item "
					+ item.getId() + " Label: " + item.getLabel() + " URI: "
					+ item.getUri() + " Content: " + content);
		}

		return item;
	}

	/**
	 * Returns "unknown" for null content; otherwise the categorizer's answer for the whole text.
	 */
	protected String guessLanguage(String content) {

		if (content != null)
			return languageGuesser.categorize(content);

		return "unknown";

	}

	/**
	 * Any exception thrown while reading the value is logged at info level and yields the empty
	 * string instead of propagating.
	 */
	protected String getString(URI key) {
		String result;
		try {
			result = metadata.getString(key);
		} catch (Exception e) {
			logger.info("Error getting value for " + key.toSPARQL(), e);
			result = "";
		}
		return result;
	}

	/**
	 * Each String overload wraps the key in a URIImpl and delegates to its URI version.
	 */
	protected String getString(String key) {
		return getString(new URIImpl(key));
	}

	/**
	 * Returns 0 both when no value is stored and when reading fails, so callers cannot tell an
	 * absent value from a real 0.
	 */
	protected long getLong(URI key) {
		long result;
		try {
			Long longValue = metadata.getLong(key);
			if (longValue == null) {
				result = 0;
			} else {
				result = longValue.longValue();
			}

		} catch (Exception e) {
			logger.debug("Error getting value for " + key.toSPARQL(), e);
			result = 0;
		}
		return result;
	}

	protected long getLong(String key) {
		return getLong(new URIImpl(key));
	}

	/**
	 * Same contract as getLong for int values: a null value or a failed read gives 0.
	 */
	protected int getInt(URI key) {
		int result;
		try {
			Integer intValue = metadata.getInteger(key);
			if (intValue == null) {
				result = 0;
			} else {
				result = intValue.intValue();
			}

		} catch (Exception e) {
			logger.debug("Error getting value for " + key.toSPARQL(), e);
			result = 0;
		}
		return result;
	}

	protected int getInt(String key) {
		return getInt(new URIImpl(key));
	}

	/**
	 * Returns null when reading fails; the error is logged only at debug level.
	 */
	protected Date getDate(URI key) {
		Date result;
		try {
			result = metadata.getDate(key);
		} catch (Exception e) {
			logger.debug("Error getting value for " + key.toSPARQL(), e);
			result = null;
		}
		return result;
	}

	protected Date getDate(String key) {
		return getDate(new URIImpl(key));
	}

	/**
	 * Process a DataObject and convert it to an item. This method only
	 * identifies the correct Extractor to apply to the DataObject, via its
	 * detected mime-type, and hands it off to the actual processor
	 * implementation.
	 * 
	 * @param crawler
	 * @param dataObject
	 * @param repositoryService
	 * @return the processed item
	 * @throws ProcessorException
	 */
	public Indexable process(Crawler crawler, DataObject dataObject,
			RepositoryService repositoryService) throws ProcessorException {

		// id and configuration are stored before anything else because getMimeType(), initItem(),
		// getId() and the error messages read them. Each call overwrites them, so one instance
		// handles one data object at a time.
		this.id = dataObject.getID();

		this.configuration = crawler.getDataSource().getConfiguration();

		if (dataObject instanceof FileDataObject) {

			FileDataObject fdo = (FileDataObject) dataObject;
			InputStream contentIS = null;
			try {
				int limit = 10000000;
				// The configured byte maximum is the limit actually compared; a failure reading it
				// or opening the stream is wrapped in a ProcessorException by the catch below.
				limit = configuration
						.getInteger(TWIS_CRAWL_NS.CONF.REPO.FILE_SIZE_MAX_BYTE);

				contentIS = fdo.getContent();
				// The size is the stream's available() count; with a limit of 1000 and 1500
				// available bytes the object is rejected. The ProcessorException thrown here is
				// caught below and wrapped again.
				int size = contentIS.available();

				if (size > limit) {
					throw new ProcessorException("size of '" + fdo.getID()
							+ "' is greater than the limit '" + limit
							+ "' bytes!");
				}
			} catch (Exception e) {

				throw new ProcessorException(e);
			}

			// re-init the extractor-set whenever the processor class or the repository changes
			if (checkClazz != this.getClass() || checkConfiguration != configuration) {
				checkClazz = this.getClass();
				checkConfiguration = configuration;

				setUpExtractors();
				// Order matters: defaults first, then removals from MIMETYPE_REMOVE, then
				// additions from MIMETYPE_ADD, so a type listed in both settings ends up
				// extracted.
				repositoryService.initDefaultMimeTypesToExtract();
				for (String mimeType : getStrings(configuration
						.getString(TWIS_CRAWL_NS.CONF.REPO.MIMETYPE_REMOVE))) {
					repositoryService.removeMimeTypeFromDefaults(mimeType);
				}

				extraMimeTypes = getStrings(configuration
						.getString(TWIS_CRAWL_NS.CONF.REPO.MIMETYPE_ADD));
				repositoryService.getDefaultMimeTypesToExtract().addAll(Arrays.asList(extraMimeTypes));
				String extractArchiveSetting = null;
				try {
					extractArchiveSetting = configuration
							.getString(TWIS_CRAWL_NS.CONF.REPO.EXTRACT_ARCHIVE_CONTENTS);
				} catch (Exception e) {
					throw new ProcessorException(e);
				}
				// When the setting is absent, archive contents are not extracted.
				if (extractArchiveSetting != null) {
					try {
						// parseBoolean gives true only for "true" in any letter case; any other
						// text, e.g. "yes", gives false.
						extractArchiveContents = Boolean.parseBoolean(extractArchiveSetting);
					} catch (Exception e) {
						logger.error("Problems when parsing value for '"
								+ TWIS_CRAWL_NS.CONF.REPO.EXTRACT_ARCHIVE_CONTENTS
										.toString() + "' ", e.getMessage());
					}
				} else {
					logger.debug("EXTRACT_ARCHIVE_CONTENTS is null !");
					extractArchiveContents = false;
				}
			}

			// // init extraction

			int minimumArrayLength = mimeTypeIdentifier.getMinArrayLength();

			// Never smaller than the identifier needs: a minimum of 1024 gives 8192, a minimum of
			// 10000 gives 10000.
			int bufferSize = Math.max(minimumArrayLength, 8192);

			// Buffering lets getMimeType() read the header and reset, so the stream extractor
			// still reads from the start.
			BufferedInputStream buffer = new BufferedInputStream(contentIS,
					bufferSize);

			// // determine the mime-type

			String mimeType = getMimeType(buffer, bufferSize,
					minimumArrayLength);

			// Extract only mimetypes which has in the configuration file

			if ((mimeType != null)
					&& repositoryService.getDefaultMimeTypesToExtract()
							.contains(mimeType)) {

				// Reached only when a type was detected and the repository's extract list contains
				// it; otherwise the else branch rejects the object.
				logger.debug("MimeType for '" + getId() + "' is '" + mimeType
						+ "'");

				// // setup metadata

				metadata = fdo.getMetadata();

				// get identified mimetypes if they are not part of the
				// factory supported mime-types
				metadata.add(NIE.mimeType, mimeType);

				// // lookup matching extractors in the registry, retrieve
				// Extractor for the given mime-type

				Set<?> extractors = extractorRegistry
						.getExtractorFactories(mimeType);

				// Only the first factory from the set is used; with several matches, which one
				// comes first depends on the set's iteration order.
				if (!extractors.isEmpty()) {

					ExtractorFactory factory = (ExtractorFactory) extractors
							.iterator().next();

					Extractor extractor = factory.get();

					// // do the actual extraction

					try {

						// TODO check: can this charset(UTF-8) be identified in
						// Aperture?!

						extractor.extract(id, buffer, Charset.forName("UTF-8"),
								mimeType, metadata);

					} catch (ExtractorException e) {

						// Failures reported as ExtractorException are only logged, so the item is
						// still built from whatever metadata exists; any other Throwable aborts
						// this object.
						logger.error(e.getMessage(), e);

					} catch (Throwable e) {

						logger.error(e.getMessage(), e);

						// Here the Throwable is logged before it is wrapped; the file-extractor
						// branch below wraps it without logging.
						throw new ProcessorException(e);

					}

				} else {

					// look for Extractors extraction classes
					Set<?> fileExtractors = extractorRegistry
							.getFileExtractorFactories(mimeType);

					// File extractors are tried only when no stream extractor matches the type.
					if (!fileExtractors.isEmpty()) {

						FileExtractorFactory efactory = (FileExtractorFactory) fileExtractors
								.iterator().next();

						FileExtractor fileExtractor = efactory.get();

						// do the actual extraction

						try {

							// TODO check how can this charset(UTF-8) be
							// identified in Aperture!

							logger.info("Extracting file " + fdo.getFile()
									+ " with "
									+ fileExtractor.toString());

							// A file extractor reads the file from fdo.getFile(), not the buffered
							// stream.
							fileExtractor.extract(id, fdo.getFile(),
									Charset.forName("UTF-8"), mimeType,
									metadata);

						} catch (ExtractorException e) {

							logger.error(e.getMessage(), e);

						} catch (Throwable e) {

							throw new ProcessorException(e);

						}

					}
				}

				// Shared static flag, set by whichever configuration last triggered the rebuild.
				if (extractArchiveContents) {

					Set<?> subCrawlers = subCrawlerRegistry.get(mimeType);

					if (!subCrawlers.isEmpty()) {

						SubCrawlerFactory factory = (SubCrawlerFactory) subCrawlers
								.iterator().next();
						SubCrawler subCrawler = factory.get();
						logger.debug("|sc:" + subCrawler.getClass().getName());

						try {

							// The sub-crawler receives the parent data object and the same buffer
							// the stream extractor was given, after that extraction ran.
							crawler.runSubCrawler(subCrawler,
									dataObject, buffer, null, mimeType);

						} catch (Throwable e) {

							throw new ProcessorException(e);

						}

					}

				}

				// Plain text goes through checkExtension(), which narrows the type by file suffix;
				// every other type is validated and returned by getItem().
				if ("text/plain".equals(metadata.getString(NIE.mimeType))) {

					return checkExtension(repositoryService);
					
				} else {
					return getItem();
				}

			} else {
				/*
				 * If the mimetype is not in the default mimetypes of the
				 * configuration, this item is going to be abondoned
				 */

				throw new ProcessorException(
						"Could NOT detect MimeType DataObject: "
								+ dataObject.getID());
			}

			// any other DataObject type
		} else if (dataObject instanceof DataObjectBase) {

			// Folders are rejected; other DataObjectBase objects skip the size check, mime
			// detection and extraction, and their existing metadata is used as it is.
			if (dataObject instanceof FolderDataObject) {

				throw new ProcessorException("DataObject: " + getId()
						+ " is a Folder");

			} else {

				metadata = dataObject.getMetadata();

				return getItem();

			}

		} else {

			throw new ProcessorException("Could NOT process DataObject: "
					+ dataObject.getID());
		}

	}

	/**
	 * Default item type; subclasses can override this to return another Indexable.
	 */
	protected Indexable createItem() {
		return new KnowledgeArtifact();
	}

	/**
	 * Copies the data object's id and the repository's source type, numeric id and scope onto the
	 * item. The configured ID must be a decimal integer, or Integer.parseInt throws
	 * NumberFormatException.
	 */
	protected void initItem(Indexable item) {

		item.setId(id.toString());

		// store the type of source (MAIL, WEB, WFS, etc.)
		item.setSource(configuration
				.getString(TWIS_CRAWL_NS.CONF.REPO.SOURCE_TYPE));

		// store the current id of the datasource
		item.setRepository(Integer.parseInt(configuration
				.getString(TWIS_CRAWL_NS.CONF.REPO.ID)));

		// store the scope of the crawl (PPO/PUB)
		item.setScope(configuration.getString(TWIS_CRAWL_NS.CONF.REPO.SCOPE));

	}

	/**
	 * For each given mime type, removes every extractor factory the shared registry returns for it
	 * and logs the types each removed factory supports.
	 */
	@SuppressWarnings("unused")
	private void removeExtractorFactories(String[] mimeTypes) {

		logger.debug("Setting Up Extractors for " + this);

		for (String mimeType : mimeTypes) {

			// Retrieve Set of Extractor Factories:
			Set<ExtractorFactory> factories2remove = extractorRegistry
					.getExtractorFactories(mimeType);

			for (ExtractorFactory factory : factories2remove) {

				logger.debug("removing factory for mime-types: "
						+ factory.getSupportedMimeTypes());
				extractorRegistry.remove(factory);

			}

		}

	}

	/**
	 * Covert a String of values separated by space into string array
	 * 
	 * @param content
	 * @return the separated values
	 */
	private String[] getStrings(String content) {

		// Splits on spaces, and runs of spaces count as one separator: "a  b c" gives
		// {"a","b","c"}, and an empty string gives an empty array.
		StringTokenizer st = new StringTokenizer(content, " ");

		int tc = st.countTokens();

		String[] strings = new String[tc];

		for (int i = 0; i < tc; i++) {

			if (st.hasMoreTokens())
				strings[i] = st.nextToken();

		}

		return (strings);

	}

	/**
	 * Identify mimetype
	 * 
	 * @param buffer
	 * @param bufferSize
	 * @param minimumArrayLength
	 * @return the identified mimetype, or null
	 */
	private String getMimeType(BufferedInputStream buffer, int bufferSize,
			int minimumArrayLength) {
		String mimeType = null;
		try {
			// The read limit is larger than the number of bytes read below, so reset() can return
			// to the start of the stream.
			buffer.mark(minimumArrayLength + 10);
			byte[] bytes = IOUtil.readBytes(buffer, minimumArrayLength);

			// Detection uses only the header bytes and the id; the file name argument is null.
			mimeType = mimeTypeIdentifier.identify(bytes, null, id);

			// Without this reset the extractor would start reading after the header bytes.
			buffer.reset();

		} catch (IOException e) {
			// After an IOException the reset is skipped and null is returned, which process()
			// rejects as an undetected type.
			logger.warn("problems with file " + id + " : ", e);
		}
		return mimeType;
	}

	/**
	 * Appends the path part of the current id to the prefix, e.g. id "file:/data/docs/a.txt" with
	 * prefix "/repo" gives "/repo/data/docs/a.txt". Returns null when the id is not a valid
	 * java.net.URI or has no path, as with an opaque URI such as "urn:x:y".
	 */
	protected String createLinkPath(String basePathPrefix) {
        String javaNetUriPath = null;
		try {
			java.net.URI javaNetUri = new java.net.URI(getId().toString());
			javaNetUriPath = javaNetUri.getPath();
		} catch (URISyntaxException e) {
			logger.warn("Problems when trying to set up the linkpath for "
					+ getId().toString());
		}
		if (javaNetUriPath != null) {
			return basePathPrefix + javaNetUriPath;
		}
		return javaNetUriPath;
	}
	
	/**
	 * Returns the id from the latest process() call; it is null before the first call.
	 */
	public URI getId() {
		return this.id;
	}

	public RDFContainer getConfiguration() {
		return configuration;
	}

	/**
	 * Maps a text/plain file to a repository-specific type by the suffix of its id and builds the
	 * item only if that type is in the extract list; otherwise it throws a ProcessorException
	 * naming the type. Suffix tests are case-sensitive, so "notes.TXT" falls through to the final
	 * else and is rejected.
	 */
	private Indexable checkExtension(RepositoryService repositoryService)
			throws ProcessorException {

		String idAsString = this.getId().asJavaURI().toString();

		if (idAsString != null) {

			if (idAsString.endsWith(".tex") || idAsString.endsWith(".latex")) {

				if (repositoryService.getDefaultMimeTypesToExtract().contains(
						"twis/tex")) {
					metadata.put(NIE.mimeType, "twis/tex");

					return getItem();
				}

				throw new ProcessorException(
						getErrorMessageForMimetype("twis/tex"));

			} else if (idAsString.endsWith(".bib")) {

				if (repositoryService.getDefaultMimeTypesToExtract().contains(
						"twis/bib")) {

					metadata.put(NIE.mimeType, "twis/bib");

					return getItem();
				}

				throw new ProcessorException(
						getErrorMessageForMimetype("twis/bib"));

			} else if (idAsString.endsWith(".cpp")) {

				if (repositoryService.getDefaultMimeTypesToExtract().contains(
						"twis/cpp")) {

					metadata.put(NIE.mimeType, "twis/cpp");

					return getItem();
				}

				throw new ProcessorException(
						getErrorMessageForMimetype("twis/cpp"));

			} else if (idAsString.endsWith(".c")) {

				if (repositoryService.getDefaultMimeTypesToExtract().contains(
						"twis/c")) {

					metadata.put(NIE.mimeType, "twis/c");

					return getItem();

				}

				throw new ProcessorException(getErrorMessageForMimetype("twis/c"));

			} else if (idAsString.endsWith(".h")) {

				if (repositoryService.getDefaultMimeTypesToExtract().contains(
						"twis/h")) {

					metadata.put(NIE.mimeType, "twis/h");

					return getItem();
				}

				throw new ProcessorException(getErrorMessageForMimetype("twis/h"));

			} else if (idAsString.endsWith(".pas")) {

				if (repositoryService.getDefaultMimeTypesToExtract().contains(
						"twis/pascal")) {

					metadata.put(NIE.mimeType, "twis/pascal");

					return getItem();
				}

				throw new ProcessorException(
						getErrorMessageForMimetype("twis/pascal"));

			} else if (idAsString.endsWith(".txt")) {

				if (repositoryService.getDefaultMimeTypesToExtract().contains(
						"twis/twis")) {
					metadata.put(NIE.mimeType, "twis/twis");

					return getItem();
				}

				throw new ProcessorException(
						getErrorMessageForMimetype("twis/twis"));

			} else if (idAsString.endsWith(".csv")) {

				if (repositoryService.getDefaultMimeTypesToExtract().contains(
						"twis/csv")) {

					metadata.put(NIE.mimeType, "twis/csv");

					return getItem();
				}

				throw new ProcessorException(
						getErrorMessageForMimetype("twis/csv"));

			} else {
				// Any other suffix, e.g. ".md", means plain text is not indexed.
				throw new ProcessorException("MimeType for '" + getId()
						+ "' is Excluded from Indexing");
			}
		} else {
			throw new ProcessorException("Indexables knowledgeArtefact Id == null");
		}
	}

	/**
	 * Builds the rejection message for a suffix-derived type that is missing from the extract
	 * list.
	 */
	private String getErrorMessageForMimetype(String mimeType) {
		return "Did not add item '" + getId() + "' to the index because "
				+ "its MimeType '" + mimeType + "' is ecluded from Indexing";
	}
}
