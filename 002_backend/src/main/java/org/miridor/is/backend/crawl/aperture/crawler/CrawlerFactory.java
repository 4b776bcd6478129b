/*
 * Builds and configures Aperture crawlers for a repository description. The inner SAX handler
 * parses an XML setup file into a map from repository source type to crawler instance, creating
 * each crawler class by reflection. get looks up the crawler for a RepositoryInfo's source type
 * and clears the map, so the next call parses the file again and gets fresh instances. It then
 * dispatches on the crawler's exact class name to a setup method. Each setup method builds a
 * matching data source from an RDF configuration filled by getRDFContainer, attaches a
 * per-repository FileAccessData (skipped during connection tests for some types), and, except for
 * mbox, attaches a data accessor registry created once and shared statically by all factory
 * instances.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.semanticdesktop.aperture.accessor.AccessData;
import org.semanticdesktop.aperture.accessor.DataAccessorRegistry;
import org.semanticdesktop.aperture.accessor.base.FileAccessData;
import org.semanticdesktop.aperture.accessor.file.FileAccessorFactory;
import org.semanticdesktop.aperture.accessor.http.HttpAccessorFactory;
import org.semanticdesktop.aperture.accessor.impl.DataAccessorRegistryImpl;
import org.semanticdesktop.aperture.crawler.Crawler;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.semanticdesktop.aperture.crawler.filesystem.FileSystemCrawler;
import org.semanticdesktop.aperture.crawler.imap.ImapCrawler;
import org.semanticdesktop.aperture.crawler.imap.ImapCrawlerFactory;
import org.semanticdesktop.aperture.crawler.mbox.MboxCrawler;
import org.semanticdesktop.aperture.crawler.web.WebCrawler;
import org.semanticdesktop.aperture.datasource.config.ConfigurationUtil;
import org.semanticdesktop.aperture.datasource.config.DomainBoundaries;
import org.semanticdesktop.aperture.datasource.config.SubstringCondition;
import org.semanticdesktop.aperture.datasource.config.SubstringPattern;
import org.semanticdesktop.aperture.datasource.filesystem.FileSystemDataSource;
import org.semanticdesktop.aperture.datasource.imap.ImapDataSource;
import org.semanticdesktop.aperture.datasource.mbox.MboxDataSource;
import org.semanticdesktop.aperture.datasource.web.WebDataSource;
import org.semanticdesktop.aperture.hypertext.linkextractor.LinkExtractorRegistry;
import org.semanticdesktop.aperture.hypertext.linkextractor.html.HtmlLinkExtractorFactory;
import org.semanticdesktop.aperture.hypertext.linkextractor.impl.LinkExtractorRegistryImpl;
import org.semanticdesktop.aperture.mime.identifier.magic.MagicMimeTypeIdentifier;
import org.semanticdesktop.aperture.outlook.OutlookAccessorFactory;
import org.semanticdesktop.aperture.outlook.OutlookCrawler;
import org.semanticdesktop.aperture.outlook.OutlookDataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.rdf.impl.RDFContainerFactoryImpl;
import org.semanticdesktop.aperture.util.ResourceUtil;
import org.semanticdesktop.aperture.util.SimpleSAXAdapter;
import org.semanticdesktop.aperture.util.SimpleSAXParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.backend.crawl.TWISCrawlerFactory;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;
import org.miridor.is.backend.util.Path;
import org.xml.sax.SAXException;

/**     
 * This class is used to create different types
 * of Aperture {@link Crawler} instances. To create a Crawler
 * one has to hand over an instance of the {@link RepositoryInfo}
 * with the method {@link #get(RepositoryInfo)}.
 */
public class CrawlerFactory implements TWISCrawlerFactory {
    
    private static Logger logger = LoggerFactory.getLogger(CrawlerFactory.class);
    
    // class names of the known crawlers
    private static String APERTURE_FILESYSTEM_CRAWLER = "org.semanticdesktop.aperture.crawler.filesystem.FileSystemCrawler";
    /**
     * These names are compared with the crawler's exact runtime class name in setupCrawler, so a
     * subclass of one of these crawlers is not matched and falls through to the default
     * WebDataSource setup.
     */
    private static String APERTURE_IMAP_CRAWLER       = "org.semanticdesktop.aperture.crawler.imap.ImapCrawler";
    private static String APERTURE_OUTLOOK_CRAWLER    = "org.semanticdesktop.aperture.outlook.OutlookCrawler";
    private static String APERTURE_WEB_CRAWLER        = "org.semanticdesktop.aperture.crawler.web.WebCrawler";
    private static String APERTURE_MBOX_CRAWLER       = "org.semanticdesktop.aperture.crawler.mbox.MboxCrawler";
   
    //crawlers by repository type, read from the XML setup file
    private Map<String, Crawler> crawlerRegistry;
    /**
     * Location of the XML crawler setup file; null and the empty string both select the bundled
     * default file. It is kept so get can rebuild the registry after clearing it.
     */
    private String crawlerFactorySetupFile;

    /**
     * Relative prefix for per-repository access data folders: setupAccessData appends the
     * repository id, e.g. id 42 gives userdata/index/accessdata/42, which Path.getPath then
     * resolves. Each call creates a new FileAccessData, but calls for the same repository id point
     * at the same folder.
     */
    private static String ACCESS_DATA_FOLDER = "userdata/index/accessdata/";
    /**
     * Created lazily by getDataAccessorRegistry, then shared by every CrawlerFactory instance and
     * every crawler they configure.
     */
    private static DataAccessorRegistry dataAccessorRegistry;
    /**
     * Created lazily by getLinkExtractorRegistry and shared the same way; only web crawlers
     * receive it.
     */
    private static LinkExtractorRegistry linkExtractorRegistry;
    
    /**
     * A single {@link CrawlerFactory} instance can handly several
     * instances of the different Aperture-{@link Crawler}s.
     * The instance is set up upon creation. To do so
     * it executes {@link #setupCrawlerFactory(String, String)}.
     */
    public CrawlerFactory(String crawlerFactorySetupFile, String accessDataFolder) {
        this.crawlerFactorySetupFile = crawlerFactorySetupFile;
        // The setup file is parsed right away; a missing or malformed file is logged and leaves
        // the registry null, in which case get tries to build it again.
        this.crawlerRegistry = setupCrawlerFactory(this.crawlerFactorySetupFile, accessDataFolder);
    }
    
    /**
     * Uses the bundled default crawler file: the empty string selects it for the first build, and
     * the null stored in crawlerFactorySetupFile selects it again whenever get rebuilds the
     * registry.
     */
    public CrawlerFactory() {
        this.crawlerFactorySetupFile = null;
        this.crawlerRegistry = setupCrawlerFactory("", ACCESS_DATA_FOLDER);
    }
    
    private Map<String, Crawler> setupCrawlerFactory(String crawlerFactorySetupFile, String accessDataFolder) {
        return setupCrawlerRegistry(crawlerFactorySetupFile);
    }
    
    /**
     * Null and the empty string both fall back to the bundled defaultCrawlers.xml; any other value
     * is read through ResourceUtil as a resource location. A parse failure returns null instead of
     * throwing.
     */
    private Map<String, Crawler> setupCrawlerRegistry(String crawlerFactorySetupFile) {
        if(crawlerFactorySetupFile==null) {
            //use default crawlerFactorySetupFile file
            return new CrawlerParser().setupDefaultCrawlerMap();
        } else if(crawlerFactorySetupFile.equals("")) {
            //use default crawlerFactorySetupFile file
            return new CrawlerParser().setupDefaultCrawlerMap();
        } else {
            return new CrawlerParser().setupCrawlerMap(crawlerFactorySetupFile);
        }
    }
    
    /**
     * Depending on the {@link RepositoryInfo} this returns
     * the {@link Crawler}. 
     * 
     * @param ri {@link RepositoryInfo} 
     * @return Aperture {@link Crawler}
     */
    public Crawler get(RepositoryInfo ri) {
      
        // Each registry serves exactly one lookup and is then discarded, so this factory never
        // hands out the same crawler object twice. A source type with no entry yields null, and no
        // setup is done.
        Crawler crawler = null;
        
        if(this.crawlerRegistry!=null) {
           crawler = this.crawlerRegistry.get(ri.getSrcType());
        } else {
            this.crawlerRegistry = setupCrawlerRegistry(this.crawlerFactorySetupFile);
            crawler = this.crawlerRegistry.get(ri.getSrcType());
        }
        // Clearing the map makes the next call parse the setup file again and instantiate new
        // crawlers, at the cost of one XML parse per call.
        this.crawlerRegistry = null; 
        //if all is correct  crawler is set up
        if(crawler != null) {
            crawler = setupCrawler(crawler,ri);
        }
        return crawler;
    }
    
    private Crawler setupCrawler(Crawler crawler, RepositoryInfo ri) {
        
        // Dispatch is by exact class name, not instanceof. For example, a class extending
        // WebCrawler goes to setupDefaultCrawler, whose cast requires every configured crawler
        // class to extend CrawlerBase.
        String crawlerName = crawler.getClass().getName();
        
        if(crawlerName.equals(APERTURE_FILESYSTEM_CRAWLER)) {
            crawler = setupFilesystemCrawler(crawler,ri);
        } else if(crawlerName.equals(APERTURE_OUTLOOK_CRAWLER)) {
            crawler = setupOutlookCrawler(crawler,ri);
        } else if(crawlerName.equals(APERTURE_WEB_CRAWLER)) {
            crawler = setupWebCrawler(crawler,ri);
        } else if(crawlerName.equals(APERTURE_IMAP_CRAWLER)) {
            crawler = setupImapCrawler(crawler,ri);
        } else if(crawlerName.equals(APERTURE_MBOX_CRAWLER)) {
            crawler = setupMboxCrawler(crawler,ri);
        }
        else {
            //any other crawler is set up with a WebDataSource
            crawler = setupDefaultCrawler(crawler,ri);
        }
        
        return crawler;
    }
    
    
    private Crawler setupMboxCrawler(Crawler crawler, RepositoryInfo ri) {
        // The mbox path comes from the repository's connect URL, and unlike most other setups no
        // data accessor registry is attached. For a connection test no access data is set, so no
        // per-repository access data folder is involved.
        MboxCrawler mc = (MboxCrawler) crawler;
        //add Mbox content handler
        MboxDataSource mds = new MboxDataSource();    
        RDFContainer configuration = getRDFContainer(ri);
        
        mds.setConfiguration(configuration);
        mds.setMboxPath(ri.getConnectURL());
        
        mc.setDataSource(mds);
        
        //a connection test needs no AccessData
        if(!ri.isConnectionTest()) {
            try {
                mc.setAccessData(setupAccessData(ri));
            } catch (FileException e) {
                logger.warn("Problems when trying to setup AccessData for the ImapCrawler");
            }
        }
        return mc;
    }
    
    private Crawler setupImapCrawler(Crawler crawler, RepositoryInfo ri) {
        ImapCrawler ic = (ImapCrawler) crawler;
        //add Imap content handler
        ImapDataSource ids = new ImapDataSource();    
        RDFContainer configuration = getRDFContainer(ri);
        
        ids.setConfiguration(configuration);
        // For IMAP the connect URL holds the host name and the link path holds the base folder
        // path. User and password are passed through the data source's own setters rather than
        // through ConfigurationUtil as for web sources.
        ids.setHostname(ri.getConnectURL());
        ids.setBasepath(ri.getLinkPath());
        ids.setUsername(ri.getUser());
        ids.setPassword(ri.getPass());
        //set connection security
        String connectType = ri.getConnectType().toLowerCase();
        // Connection security is chosen case-insensitively from the connect type. For example,
        // "SSL" is lowered to "ssl" and selects SSL, and "SSL_NO_CERT" selects SSL_NO_CERT. Any
        // other value, such as "tls" or an empty string, falls back to PLAIN.
        if(connectType.equals("ssl_no_cert")) {
            ids.setConnectionSecurity(ImapDataSource.ConnectionSecurity.SSL_NO_CERT);
        } else if(connectType.equals("ssl")) {
             ids.setConnectionSecurity(ImapDataSource.ConnectionSecurity.SSL);
        } else {
            ids.setConnectionSecurity(ImapDataSource.ConnectionSecurity.PLAIN);
        }
        
        ic.setDataSource(ids);
        ic.setDataAccessorRegistry(getDataAccessorRegistry());
        
        //a connection test needs no AccessData
        if(!ri.isConnectionTest()) {
            try {
                ic.setAccessData(setupAccessData(ri));
            } catch (FileException e) {
                logger.warn("Problems when trying to setup AccessData for the ImapCrawler");
            }
        }
        return ic;
    }
    
    private Crawler setupWebCrawler(Crawler crawler, RepositoryInfo ri) {
        
        WebCrawler wc = (WebCrawler) crawler;
        WebDataSource wds = new WebDataSource();
        
        // User and password are written into the same RDF configuration that the data source then
        // uses for its settings.
        RDFContainer configuration = getRDFContainer(ri);
        ConfigurationUtil.setUsername(ri.getUser(), configuration);
        ConfigurationUtil.setPassword(ri.getPass(), configuration);
        wds.setConfiguration(configuration);
        
        //TODO:make me parameterizable maybe
        wds.setMaximumDepth(7);
        
        // The crawl starts at the connect URL, follows links at most 7 levels deep, and also
        // fetches embedded resources.
        String baseURL = ri.getConnectURL();
        wds.setRootUrl(baseURL);
        wds.setIncludeEmbeddedResources(true);
        
        try {
            // The boundaries keep the crawl under the directory of the root URL. If building them
            // throws, the error is logged and the data source is used without them.
            wds.setDomainBoundaries(getDomainBoundaries(baseURL));  
        } catch (Exception e) {
            logger.error("Could not Setup DomainBoundaries for WebCrawler",e);
        }    
       
        wc.setDataSource(wds);
        wc.setDataAccessorRegistry(getDataAccessorRegistry());
        //provide a magic type identifier
        wc.setMimeTypeIdentifier(new MagicMimeTypeIdentifier());
        // This registry holds only the HTML link extractor factory, so links are taken from HTML
        // documents.
        wc.setLinkExtractorRegistry(getLinkExtractorRegistry());

       if(!ri.isConnectionTest()) {
            try {
                wc.setAccessData(setupAccessData(ri));
            } catch (FileException e) {
                logger.warn("Problems when trying to setup AccessData for the WebCrawler");
            }
        }

        return wc;
    }
    
    private Crawler setupOutlookCrawler(Crawler crawler, RepositoryInfo ri) {
        OutlookCrawler oc = (OutlookCrawler) crawler;
            
        try {
            // Unlike the filesystem, web, IMAP and mbox setups, access data is attached here even
            // for a connection test.
            oc.setAccessData(setupAccessData(ri));
        } catch (FileException e) {
            logger.warn("Problems when trying to setup AccessData for the OutlookCrawler");
        }

        RDFContainer configuration = getRDFContainer(ri);
        OutlookDataSource ods = new OutlookDataSource();
        ods.setConfiguration(configuration);
        // The root URL is a fixed value rather than anything from the repository info, so every
        // OutlookCrawler configured here uses the same root.
        ods.setRootUrl("twis:outlook://"); 

        oc.setDataSource(ods);
        oc.setDataAccessorRegistry(getDataAccessorRegistry());
        return oc;
    }

    private Crawler setupFilesystemCrawler(Crawler crawler, RepositoryInfo ri) {
        FileSystemCrawler fc = (FileSystemCrawler)crawler;
        //add allUser accessdata
        if(!ri.isConnectionTest()) {
            try {
                fc.setAccessData(setupAccessData(ri));
            } catch (FileException e) {
                logger.warn("Problems when trying to setup AccessData for the FileSystemCrawler");
            }
        }
       
        FileSystemDataSource fsds = new FileSystemDataSource();
        RDFContainer configuration = getRDFContainer(ri);
        fsds.setConfiguration(configuration);
        // For a filesystem repository the connect URL is used as the root folder path and the link
        // path as the data source name.
        fsds.setRootFolder(ri.getConnectURL());
        fsds.setName(ri.getLinkPath());
        fc.setDataSource(fsds);
        fc.setDataAccessorRegistry(getDataAccessorRegistry());
        
        return fc;
    }

    private Crawler setupDefaultCrawler(Crawler crawler, RepositoryInfo ri) {
        // Fallback for configured crawler classes that are none of the five known ones. Access
        // data is set even for a connection test, and a failure to create it is printed to
        // standard error instead of logged.
        CrawlerBase cb = (CrawlerBase) crawler;
        //add WebDataSource
        WebDataSource ds = new WebDataSource();
        RDFContainer configuration = getRDFContainer(ri);
        ConfigurationUtil.setUsername(ri.getUser(), configuration);
        ConfigurationUtil.setPassword(ri.getPass(), configuration);
        ds.setConfiguration(configuration);
        ds.setRootUrl(ri.getConnectURL());
        cb.setDataSource(ds);
        cb.setDataAccessorRegistry(getDataAccessorRegistry());
        try {
            cb.setAccessData(setupAccessData(ri));
        } catch (FileException e) {
            e.printStackTrace();
        }
        return cb;
    }
       
    private RDFContainer getRDFContainer(RepositoryInfo ri) {
        RDFContainerFactoryImpl factory = new RDFContainerFactoryImpl();
        // The container identifier is the source type namespace plus the source type, e.g. type
        // web gives SOURCE_TYPE + "/web", so repositories of the same type get the same
        // identifier.
        RDFContainer configuration = factory.newInstance(TWIS_CRAWL_NS.CONF.REPO.SOURCE_TYPE+"/"+ri.getSrcType());
        
        configuration.add(TWIS_CRAWL_NS.CONF.REPO.SOURCE_TYPE, ri.getSrcType());
        configuration.add(TWIS_CRAWL_NS.CONF.REPO.ID, ri.getRepoId());
        configuration.add(TWIS_CRAWL_NS.CONF.REPO.SCOPE,ri.getGroup()); 
        configuration.add(TWIS_CRAWL_NS.CONF.REPO.FILE_SIZE_MAX_BYTE,ri.getMaxSizeBytes());
        configuration.add(TWIS_CRAWL_NS.CONF.REPO.LINK_PATH,ri.getLinkPath());
        
        // Mime types are joined with a space before each entry: text/plain and text/html give "
        // text/plain text/html", and an empty list gives the empty string.
        String mt2String = "";
        for(String mimeType : ri.getMimeTypes2Add()) {
            mt2String += " " + mimeType;
        }
        configuration.add(TWIS_CRAWL_NS.CONF.REPO.MIMETYPE_ADD, mt2String);
        
        mt2String = "";
        for(String mimeType : ri.getMimeTypes2Remove()) {
            mt2String += " " + mimeType;
        }
        configuration.add(TWIS_CRAWL_NS.CONF.REPO.MIMETYPE_REMOVE, mt2String);
        
        
                    //HACK: this fixes the problem with JIRA Custom-Params-Logic
                    String jp = TWIS_CRAWL_NS.getLastSubPath(TWIS_CRAWL_NS.CONF.REPO.JIRA_PROJECT_KEY);
                    // Parameter keys are the last path segment of the namespace constants, so the
                    // repository's custom parameters are looked up by these short names.
                    String ea = TWIS_CRAWL_NS.getLastSubPath(TWIS_CRAWL_NS.CONF.REPO.EXTRACT_ARCHIVE_CONTENTS);
                    String d  = TWIS_CRAWL_NS.getLastSubPath(TWIS_CRAWL_NS.CONF.REPO.DOMAIN);
                    
                    // Only one of the three parameters is copied, checked in order. A present
                    // JIRA_PROJECT_KEY parameter, even an empty one, stops the archive and domain
                    // parameters from being read. Project keys each get a trailing semicolon, e.g.
                    // values A and B give "A;B;". A domain is copied even when it is empty.
                    if(ri.getParam(jp) != null) {
                        if(!ri.getParam(jp).equals("")) { 
                            String ps = "";
                            for(String pk: ri.getParamValues(jp)) {
                                ps += pk+";";
                            }
                            configuration.add(TWIS_CRAWL_NS.CONF.REPO.JIRA_PROJECT_KEY, ps);
                        }
                    } else if(ri.getParam(ea) != null) {
                        if(!ri.getParam(ea).equals("")) {
                            configuration.add(TWIS_CRAWL_NS.CONF.REPO.EXTRACT_ARCHIVE_CONTENTS,ri.getParam(ea));
                        }
                    } else if(ri.getParam(d) != null) {
                        configuration.add(TWIS_CRAWL_NS.CONF.REPO.DOMAIN,ri.getParam(d));
                    }
                    
        
        return configuration;
    }
    
    // IMORTANT: this has to be stateless
    private AccessData setupAccessData(RepositoryInfo ri) throws FileException {
        //TODO: move me to a general place 
        //TODO: get accessData folder from system parameters
        return new FileAccessData(new File(Path.getPath(ACCESS_DATA_FOLDER+ri.getRepoId())));
    }
 
    /**
     * Builds one registry with file, Outlook, HTTP and IMAP accessor factories on first use and
     * keeps it in the static field, so all later crawlers of every factory reuse that instance.
     */
    private DataAccessorRegistry getDataAccessorRegistry() {
        if(CrawlerFactory.dataAccessorRegistry == null) {
            CrawlerFactory.dataAccessorRegistry = new DataAccessorRegistryImpl();         
            CrawlerFactory.dataAccessorRegistry.add(new FileAccessorFactory());
            CrawlerFactory.dataAccessorRegistry.add(new OutlookAccessorFactory());
            CrawlerFactory.dataAccessorRegistry.add(new HttpAccessorFactory());
            CrawlerFactory.dataAccessorRegistry.add(new ImapCrawlerFactory());
        }
        return CrawlerFactory.dataAccessorRegistry;
    }
    
    private LinkExtractorRegistry getLinkExtractorRegistry() {
        // Same lazy pattern as the data accessor registry, with only the HTML link extractor
        // factory registered.
        if(CrawlerFactory.linkExtractorRegistry == null) {
            CrawlerFactory.linkExtractorRegistry = new LinkExtractorRegistryImpl();
            CrawlerFactory.linkExtractorRegistry.add(new HtmlLinkExtractorFactory());
        }
        return CrawlerFactory.linkExtractorRegistry;
    }

    private  DomainBoundaries getDomainBoundaries(String baseURL) {
        DomainBoundaries boundaries = new DomainBoundaries();
        if (boundaries.getIncludePatterns().isEmpty() && boundaries.getExcludePatterns().isEmpty()) {
            
            String includePath = baseURL;

            // Backslashes also count as path separators. A root that does not start with http or
            // file: is used whole as the prefix, and if either URL construction throws, the
            // warning is logged and the unmodified root is used.
            if (includePath.startsWith("http") || includePath.startsWith("https") || includePath.startsWith("file:")) {
                try {
                    URL url = new URL(includePath);
                    String path = url.getPath();
                    int lastPathSep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));

                    if (lastPathSep >= 0) {
                        path = path.substring(0, lastPathSep + 1);
                    }

                    includePath = new URL(url, path).toExternalForm();

                } catch (MalformedURLException e) {
                    logger.warn(e.getMessage(), e);

                } catch (Exception e) {
                    logger.warn(e.getMessage(), e);
                }
            }

            boundaries.addIncludePattern(new SubstringPattern(includePath, SubstringCondition.STARTS_WITH));
        }

        return boundaries;
    }
    
    //inner helper class to set up the Crawlers from XML
    private class CrawlerParser extends  SimpleSAXAdapter {
        
        /**
         * Resource path of the bundled crawler list, used when no setup file is given.
         */
        private  String DEFAULT_FILE =
            "org/miridor/is/backend/crawl/aperture/crawler/defaultCrawlers.xml";
        //XML tags
        private String CrawlerTag = "crawler";
        private String CrawlerImplTag = "crawlerImpl";
        private String RepoTypeTag = "repoType";
        
        /**
         * Filled while parsing: each repository type maps to a crawler instance created for that
         * entry. A later entry with the same repository type replaces the earlier one.
         */
        private Map<String,Crawler> crawlerMap = new HashMap<String,Crawler>();
        
        /**
         * These fields hold the state of the crawler element being parsed. Both the crawler and
         * the repository type must be set before an entry is stored.
         */
        private boolean insideCrawlerTag = false;
        
        private Crawler crawler2add = null;
        private String repoType2add = null;
        
        @Override
        public void startDocument() throws SAXException { }
        @Override
        public void endDocument() throws SAXException { }

        /**
         * Handles crawlerImpl and repoType, in either order, only inside a crawler element, and
         * stores the entry as soon as both are known. For example, a crawler element with repoType
         * web and crawlerImpl naming WebCrawler maps "web" to a new WebCrawler. If the class
         * cannot be created, crawler2add stays null and the element adds nothing.
         */
        public void startTag(String tagName, Map atts, String text)
                throws SAXException {
            if(tagName.equals(CrawlerTag)) {
                insideCrawlerTag = true;
            }
            //TODO:next thing is extract group from atts
            if(insideCrawlerTag) {
                if(tagName.equals(CrawlerImplTag)) {
                    crawler2add = createCrawler(text);
                } else if (tagName.equals(RepoTypeTag)) {
                    repoType2add = text;
                }
                if(crawler2add!=null && repoType2add!= null) {
                    crawlerMap.put(repoType2add, crawler2add);
                }
            }
        }

        /**
         * Closing a crawler element resets the pending pair, so values never carry over into the
         * next element and tags outside a crawler element are ignored.
         */
        @Override
        public void endTag(String tagName) throws SAXException {
            if(tagName.equals(CrawlerTag)) {
                crawler2add = null;
                repoType2add = null;
                insideCrawlerTag = false;
            }
        }
        
        private Map<String, Crawler> getCrawlerMap() {
            return crawlerMap;
        }

        /**
         * Instantiates the named class through its no-argument constructor. Any failure, including
         * a class that does not implement Crawler, is logged and returns null.
         */
        private Crawler createCrawler(String CrawlerClazzName) {
            try {
                Class<?> clazz = Class.forName(CrawlerClazzName);
                Object instance = clazz.newInstance();
                return (Crawler)instance;
            } catch (Exception e) {
                logger.error("Could NOT setup the Crawler: '"+CrawlerClazzName+"'", e);
                return null;
            }
        }
        
        //set up map of allready existing crawler for Aperture
        public Map<String,Crawler> setupDefaultCrawlerMap() {
            return setupCrawlerMap(DEFAULT_FILE);
        }
        
        /**
         * Parses with a fresh CrawlerParser as listener, so the returned map belongs to that
         * parser rather than this one; the file is found through ResourceUtil relative to
         * CrawlerFactory. Any failure, such as a missing file or bad XML, is logged and returns
         * null instead of a partial map.
         */
        public Map<String,Crawler> setupCrawlerMap(String crawlerFileLocation) {
            try {
                //load and parse crawler xml
                SimpleSAXParser parser = new SimpleSAXParser();
                CrawlerParser cp = new CrawlerParser();
                parser.setListener(cp);
                InputStream stream = ResourceUtil.getInputStream(crawlerFileLocation, CrawlerFactory.class);
                BufferedInputStream buffer = new BufferedInputStream(stream);
                parser.parse(buffer);
                return cp.getCrawlerMap();
            } catch (Exception e){
                logger.error(e.getMessage(), e);
                return null;
            }
        }
    }

    /**
     * Returns the relative access data prefix that setupAccessData combines with a repository id.
     */
    public static String getACCESS_DATA_FOLDER() {
        return ACCESS_DATA_FOLDER;
    }
}
