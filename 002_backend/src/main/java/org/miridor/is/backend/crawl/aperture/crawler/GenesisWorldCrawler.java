/*
 * Crawls a GenesisWorld server over DCOM and reports its Scrum projects, sprints and tasks as
 * Aperture data objects. crawlObjects takes the host and login from the data source and the
 * Windows and GenesisWorld domains from a properties file. It then logs in through a user service,
 * which stores the session ticket, and creates the SDK helper dispatch; every later query depends
 * on both fields. The walk is depth-first: main projects, their projects, then backlogs and
 * sprints, then tasks, then each task's user story. Each level opens its own data service session,
 * filters on the parent GGUID, reads rows by position and destroys the session. Each reported
 * record goes through createDataObject, which decides new, modified or unmodified from the stored
 * update timestamp.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;

import org.jinterop.dcom.common.JISystem;
import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JIClsid;
import org.jinterop.dcom.core.JIComServer;
import org.jinterop.dcom.core.JISession;
import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.win32.IJIDispatch;
import org.jinterop.dcom.win32.JIComFactory;
import org.jinterop.dcom.win32.JIDispatchImpl;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.accessor.base.DataObjectBase;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.semanticdesktop.aperture.datasource.config.ConfigurationUtil;
import org.semanticdesktop.aperture.datasource.web.WebDataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;
import org.miridor.is.backend.util.Path;

/**
 * Extends Aperture's CrawlerBase, which supplies accessData, source and the report methods used
 * below.
 */
public class GenesisWorldCrawler extends CrawlerBase {

	/** GenesisWorld Konfigurationsdaten */
	private String genesisURL;
	/**
	 * Set from the data source configuration at the start of each crawl; user and password are the
	 * LoginUser arguments, and genesisDomain comes from GW_DOMAIN in the properties file.
	 */
	private String genesisUser;
	private String genesisPass;
	private String genesisDomain;

	/** Windows Domäne bzw. Benutzer */
	private String winDomain = "";
	/**
	 * Windows credentials used for every JISession opened by makeDispatch. They start empty and
	 * are overwritten from the properties file, where a missing key yields null.
	 */
	private String winUser = "";
	private String winPass = "";

	/** Session Ticket von GenesisWorld für den Server */
	private String sessionTicket;

	/** CLSID des UserService von GenesisWorld Server */
	final private static String userServiceCLSID = "0F24863E-27D8-41C5-AF52-4D5A44B33C99";

	/** CLSID des DataService von GenesisWorld Server */
	final private static String dataServiceCLSID = "5E74F105-F6C3-40F6-AAF4-874B5BD8309F";

	/** CLSID Helper von GenesisWorld SDK */
	final private static String gwsdk = "F9AE37D5-85EE-11D3-8CD7-0050043E70AA";

	/** Zugriffspunkt auf die GenesisWorld SDK */
	private IJIDispatch dispatchsdk;

    /** Logger */
    private Logger logger = LoggerFactory.getLogger(getClass());


	/**
	 * Any exception at any depth aborts the whole crawl with FATAL_ERROR. Objects reported before
	 * the failure remain reported.
	 */
	@Override
	protected ExitCode crawlObjects() {
		// Assumes the source is a WebDataSource. Its root URL is used both as the DCOM server host
		// and as the host part of every object URI.
		WebDataSource dataSource = (WebDataSource) getDataSource();
		RDFContainer cfg = dataSource.getConfiguration();

		// Genesis Server Einstellungen
		genesisURL = dataSource.getRootUrl();
		genesisUser = ConfigurationUtil.getUsername(cfg);
		genesisPass = ConfigurationUtil.getPassword(cfg);

     // j-interop Log Ausgaben ausschalten
        JISystem.getLogger().setLevel(Level.OFF);

		try
		{

			// Konfiguration-Optionen fuer die Verbindung zum GW Server
			Properties p = new Properties();

			// The file is read on every crawl, so changes to it take effect on the next run.
			String pfad = Path.getPath("userdata/conf/genesisworld.properties");
			logger.info("Reading property file " + pfad + " ...");

			File myFile = new File(pfad);
			InputStream is = new FileInputStream(myFile);
			p.load(is);

			// The property keys must match exactly. A missing key leaves the corresponding field
			// null.
			genesisDomain = p.getProperty("GW_DOMAIN");
			winDomain = p.getProperty("WINDOWS_DOMAIN");
			winUser = p.getProperty("WINDOWS_USER");
			winPass = p.getProperty("WINDOWS_PASSWORD");

			// Verbindung zum GW Server aufbauen
			IJIDispatch userService = createUserService();

			// Hilfsdienst (SDK) erstellen
			dispatchsdk = makeDispatch(gwsdk);

			// Projekte einlesen
			getMainProjects();

			// Hilfsdienst und Benutzerdienst beenden
			JISession.destroySession(dispatchsdk.getAssociatedSession());
			// The user service session is closed only after all queries have finished, because
			// every data service authenticates with the ticket obtained from its login.
			JISession.destroySession(userService.getAssociatedSession());

		} catch (Exception ex) {
			ex.printStackTrace();
			return ExitCode.FATAL_ERROR;
		}

		return ExitCode.COMPLETED;
	}

    /**
     * For each main project, reports it as "Hauptprojekt" and descends into getProjects before
     * moving to the next row. This query's session therefore stays open during all nested queries,
     * so one DCOM session is held open per depth level.
     */
    private void getMainProjects() throws Exception {

    	logger.info("Getting project bundles...");

    	// Datenabfragedienst anlegen
		IJIDispatch dataService = createDataService();

		// The selected columns must match the getField calls in the loop below; reading another
		// field requires adding its column here.
		String sql = "SELECT /* NoAdditionalQueryFields */ GGUID, InsertTimestamp, UpdateTimestamp, Keyword, ProjectOwner, ProjectDeputy " +
					 "FROM Project " +
					 "WHERE Category = 'Scrum-Hauptprojekt'";

		// Datenzeilen einlesen durch den Dispatcher
	    open(sql, dataService);

	    // Anzahl der gefundenen Datensätze
	    int count = dataService.get("RecordCount").getObjectAsInt();

	    // Rows are addressed by setting AbsolutePosition from 1 up to RecordCount inclusive. For
	    // example, a count of 3 visits positions 1, 2 and 3, and a count of 0 skips the loop.
	    for(int i=1; i <= count; i++)
		{
	    	dataService.put("AbsolutePosition", new JIVariant(i));

	    	String keyword = getFieldValueAsString("Keyword", dataService);
	    	Date insertTs = getFieldValueAsDate("InsertTimestamp", dataService);
	    	Date updateTs = getFieldValueAsDate("UpdateTimestamp", dataService);
	    	String owner = getFieldValueAsString("ProjectOwner", dataService);
	    	String deputy = getFieldValueAsString("ProjectDeputy", dataService);

	    	// GUID (Binary)
	    	String guid = getGGUIDasString(dataService);

	    	// The deputy goes into the description slot and the owner into the person slot. Main
	    	// projects have no story, so that slot is empty.
	    	createDataObject(guid, keyword, updateTs, insertTs, deputy, owner, "", "Hauptprojekt");

			// Hole nun die untergeordneten Projekte
			getProjects(guid);
		}

		// Datenabfragedienst beenden
	    JISession.destroySession(dataService.getAssociatedSession());
    }

    /**
     * The parent GUID string is concatenated directly into the WHERE clause. Each project found is
     * reported as "Projekt", then its backlog and then its sprints are crawled.
     */
    private void getProjects(String guidMain) throws Exception {

    	logger.info("Getting projects for the GGUID " + guidMain + " ...");

    	// Datenabfragedienst anlegen
		IJIDispatch dataService = createDataService();

		String sql = "SELECT /* NoAdditionalQueryFields */ GGUID, InsertTimestamp, UpdateTimestamp, Keyword, ProjectOwner, ProjectDeputy " +
					 "FROM ProjectOwnerHistoryProject " +
					 "WHERE Category = 'Scrum-Projekt' AND PROJECT.GGUID=" + guidMain;

		// Datenzeilen einlesen durch den Dispatcher
	    open(sql, dataService);

	    // Anzahl der gefundenen Datensätze
	    int count = dataService.get("RecordCount").getObjectAsInt();

	    for(int i=1; i <= count; i++)
		{
	    	dataService.put("AbsolutePosition", new JIVariant(i));

	    	String keyword = getFieldValueAsString("Keyword", dataService);
	    	Date insertTs = getFieldValueAsDate("InsertTimestamp", dataService);
	    	Date updateTs = getFieldValueAsDate("UpdateTimestamp", dataService);
	    	String owner = getFieldValueAsString("ProjectOwner", dataService);
	    	String deputy = getFieldValueAsString("ProjectDeputy", dataService);

	    	// GUID (Binary)
	    	String guid = getGGUIDasString(dataService);

			createDataObject(guid, keyword, updateTs, insertTs, deputy, owner, "", "Projekt");

	    	// Produkt-Backlog
	    	getBacklog(guid);

			// Sprint rufen
			getSprints(guid);
		}

		// Datenabfragedienst beenden
	    JISession.destroySession(dataService.getAssociatedSession());
    }

    /**
     * Backlogs are not reported as data objects themselves. Only their GGUIDs are collected, so
     * that their tasks can be fetched.
     */
    private void getBacklog(String guidMain) throws Exception {
    	// Datenabfragedienst anlegen
		IJIDispatch dataService = createDataService();

		// LIKE without wildcards here matches only the literal category text.
		String sql = "SELECT /* NoAdditionalQueryFields */ GGUID " +
	    		 "FROM ProjectOwnerHistoryProject " +
	    		 "WHERE Category LIKE 'Scrum-Backlog' AND PROJECT.GGUID=" + guidMain;

		// Datenzeilen einlesen durch den Dispatcher
	    open(sql, dataService);

	    // Anzahl der gefundenen Datensätze
	    int count = dataService.get("RecordCount").getObjectAsInt();

	    for(int i=1; i <= count; i++)
		{
	    	dataService.put("AbsolutePosition", new JIVariant(i));

	    	// GUID (Binary)
	    	String guid = getGGUIDasString(dataService);

	    	System.out.println(guid);

	    	// Hole Aufgaben von Produkt-Backlog
			getTasks(guid);
		}

		// Datenabfragedienst beenden
	    JISession.destroySession(dataService.getAssociatedSession());
    }

    /**
     * Each sprint is reported as "Sprint", and its tasks are crawled immediately afterwards.
     */
    private void getSprints(String guidMain) throws Exception {

    	logger.info("Getting sprints for the GGUID " + guidMain + " ...");

    	// Datenabfragedienst anlegen
		IJIDispatch dataService = createDataService();

		// The underscore in the pattern matches any single character, so a category such as
		// "Scrum-Sprint" qualifies.
		String sql = "SELECT /* NoAdditionalQueryFields */ GGUID, InsertTimestamp, UpdateTimestamp, Keyword, ProjectOwner, ProjectDeputy " +
	    		 "FROM ProjectOwnerHistoryProject " +
	    		 "WHERE Category LIKE 'Scrum-Spr_nt' AND PROJECT.GGUID=" + guidMain;

		// Datenzeilen einlesen durch den Dispatcher
	    open(sql, dataService);

	    // Anzahl der gefundenen Datensätze
	    int count = dataService.get("RecordCount").getObjectAsInt();

	    for(int i=1; i <= count; i++)
		{
	    	dataService.put("AbsolutePosition", new JIVariant(i));

		    String keyword = getFieldValueAsString("Keyword", dataService);
	    	Date insertTs = getFieldValueAsDate("InsertTimestamp", dataService);
	    	Date updateTs = getFieldValueAsDate("UpdateTimestamp", dataService);
	    	String owner = getFieldValueAsString("ProjectOwner", dataService);
	    	String deputy = getFieldValueAsString("ProjectDeputy", dataService);

			// GUID (Binary)
			String guid = getGGUIDasString(dataService);

			createDataObject(guid, keyword, updateTs, insertTs, deputy, owner, "", "Sprint");

			// Hole Aufgaben von einem Sprint
			getTasks(guid);
		}

		// Datenabfragedienst beenden
	    JISession.destroySession(dataService.getAssociatedSession());
    }

    /**
     * Serves both backlogs and sprints as parents. Notes becomes the description, Bearbeiter the
     * person, and the user story keyword the story name.
     */
    private void getTasks(String guidMain) throws Exception {
    	logger.info("Getting tasks for the GGUID " + guidMain + " ...");

    	// Datenabfragedienst anlegen
		IJIDispatch dataService = createDataService();

		String sql = "SELECT /* NoAdditionalQueryFields */ GGUID, InsertTimestamp, UpdateTimestamp, Keyword, Bearbeiter, Notes " +
					 "FROM TodoOwnerHistoryProject " +
					 "WHERE PROJECT.GGUID=" + guidMain;

		// Datenzeilen einlesen durch den Dispatcher
	    open(sql, dataService);

	    // Anzahl der gefundenen Datensätze
	    int count = dataService.get("RecordCount").getObjectAsInt();

	    for(int i=1; i <= count; i++)
		{
	    	dataService.put("AbsolutePosition", new JIVariant(i));

		    String keyword = getFieldValueAsString("Keyword", dataService);
	    	Date insertTs = getFieldValueAsDate("InsertTimestamp", dataService);
	    	Date updateTs = getFieldValueAsDate("UpdateTimestamp", dataService);
	    	// getUserstoryName opens one further DCOM session per task row, so the number of
	    	// sessions created grows with the number of tasks.
	    	String bearbeiter = getFieldValueAsString("Bearbeiter", dataService);
	    	String notes = getFieldValueAsString("Notes", dataService);

			// GUID (Binary)
			String guid = getGGUIDasString(dataService);

			// Hole den Userstory für die Aufgabe
			String guidUserstory = getUserstoryName(guid);

			// Dataobjekt kreiren
			createDataObject(guid, keyword, updateTs, insertTs, notes, bearbeiter, guidUserstory, "Aufgabe");
		}

		// Datenabfragedienst beenden
	    JISession.destroySession(dataService.getAssociatedSession());
    }

    /**
     * Returns the Keyword of the first linked record, not a GGUID, even though the caller stores
     * it as guidUserstory. Any further linked records are ignored.
     */
    private String getUserstoryName(String guid) throws Exception {

     // Datenabfragedienst anlegen
		IJIDispatch dataService = createDataService();

		String sql = "SELECT /* NoAdditionalQueryFields */ GGUID, Keyword " +
					 "FROM AnforderungenOwnerHistoryTodo " +
					 "WHERE TODO.GGUID=" + guid;

		// Datenzeilen einlesen durch den Dispatcher
	    open(sql, dataService);

	    // Anzahl der gefundenen Datensätze
	    int count = dataService.get("RecordCount").getObjectAsInt();

	    // With no linked record, the session is destroyed here before returning an empty string;
	    // the normal path destroys it further down.
	    if (count <= 0) {
	    	logger.warn("F\ufffdr die Aufgabe mit GGUID " + guid + " wurde kein UserStory ermittelt.");
	    	JISession.destroySession(dataService.getAssociatedSession());
	    	return "";
	    }

    	dataService.put("AbsolutePosition", new JIVariant(1));

		String keyword = getFieldValueAsString("Keyword", dataService);

		// Datenabfragedienst beenden
	    JISession.destroySession(dataService.getAssociatedSession());

		return keyword;
    }


    /**
     * Builds the object URI from the host and the GGUID, then reports the object as unmodified,
     * modified or new.
     */
    private void createDataObject(String gguid, String taskName, Date taskLastUpdate,
			Date taskCreatedDate, String taskDescription, String personName,
			String storyName, String taskType) {

		// object ids are of the form:
		// http://<server>/genesisworld/gwweb.dll/bcproject/bcproject/form?command=edit&guid=<GGUID>

		URI id = null;
		try {
			// If genesisURL or gguid yields a URI that URIImpl rejects, the record is skipped with
			// only an error log entry.
			id = new URIImpl("http://" + genesisURL
					+ "/genesisworld/gwweb.dll/bcproject/bcproject/form?command=edit&guid=" + gguid);
		} catch (Exception e) {
			logger.error("unable to set the id for an Task!");
			return;
		}

		reportAccessingObject(id.toString());
		// This check must come before get(), because get() stores a date entry for this id.
		// Checking afterwards would no longer distinguish new objects from modified ones.
		boolean knownObject = accessData == null
				? false
				: accessData.isKnownId(id.toString());

		RDFContainerFactory containerFactory = getRDFContainerFactory(id
				.toString());
		RDFContainer container = containerFactory.getRDFContainer(id);

		DataObject data = null;

		data = get(container, id, gguid, taskName, taskLastUpdate, taskCreatedDate,
				taskDescription, personName, storyName, taskType);

		// A null result from get() means the stored timestamp matched. Otherwise the earlier
		// isKnownId result chooses between modified and new.
		if (data == null) {
			// the object did not really change
			reportUnmodifiedDataObject(id.toString());
		} else if (knownObject) {
			// report the changed object
			reportModifiedDataObject(data);
		} else {
			// report the new object
			reportNewDataObject(data);
		}

	}

	/**
	 * Detects changes by comparing the update timestamp in milliseconds with the decimal string
	 * stored under "date". For example, a stored "1000" with lastModified 1000 returns null;
	 * lastModified 2000 stores "2000" and builds the object. Without accessData, an object is
	 * always built.
	 */
	private DataObject get(RDFContainer container, URI id, String gguid, String taskName,
			Date taskLastUpdate, Date taskCreatedDate, String taskDescription,
			String personName, String storyName, String taskType) {

		// Same prefix as the id URI, so the URL metadata equals the object's id string.
		String webURL = "http://" + genesisURL
		+ "/genesisworld/gwweb.dll/bcproject/bcproject/form?command=edit&guid=";

		// check the cache first
		if (accessData != null) {
			// A NULL UpdateTimestamp becomes Date(0), giving 0 here. Such records count as
			// unchanged on every run after the first.
			long lastModified = taskLastUpdate.getTime();
			String value = accessData.get(id.toString(), "date");
			if (value != null) {
				try {
					long registeredDate = Long.parseLong(value);
					if (registeredDate == lastModified) {
						// skipping an object that has not changed
						return null;
					}
				} catch (NumberFormatException e) {
					// An unparseable stored value is only logged. It is then overwritten by the
					// put below, and the object is treated as changed.
					logger.error("illegal long: " + value, e);
				}
			}
			// store the new date
			accessData.put(id.toString(), "date", String.valueOf(lastModified));
		}

		// source is the data source field inherited from CrawlerBase.
		DataObject data = new DataObjectBase(id, source, container);

		// set data's metadata according to the TWIS crawl vocabulary
		data.getMetadata().add(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.TYPE, taskType);
		data.getMetadata().add(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.ID, gguid);
		data.getMetadata().add(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.NAME, taskName);
		data.getMetadata().add(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.MODIFIED, taskLastUpdate);
		data.getMetadata().add(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.CREATED, taskCreatedDate);
		data.getMetadata().add(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.DESCRIPTION, taskDescription);
		data.getMetadata().add(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.PERSON_NAME, personName);
		data.getMetadata().add(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.STORY_NAME, storyName);

		data.getMetadata().add(TWIS_CRAWL_NS.GENESIS_WORLD.TASK.URL, webURL + gguid);

		return data;
	}

    /**
     * Must run before any createDataService, since it stores the ticket that those services send.
     * The first element of the LoginUser result is taken as the ticket string.
     */
    private IJIDispatch createUserService()
     throws Exception
     {
    	 // Benutzerdienst anlegen
    	 IJIDispatch userService = makeDispatch(userServiceCLSID);

    	 // Beim GW Server anmelden
    	 JIVariant[] args = new JIVariant[3];
    	 args[0] = new JIVariant(genesisUser);
    	 args[1] = new JIVariant(genesisPass);
    	 args[2] = new JIVariant(genesisDomain);
    	 JIVariant[] result = userService.callMethodA("LoginUser", args);

    	 // SessionTicket abspeichern für den Server
    	 sessionTicket = result[0].getObjectAsString().getString();

    	return userService;
     }


    /**
     * Each data service is a new dispatch on its own session. It authenticates by setting the
     * SessionTicket property rather than logging in again.
     */
    private IJIDispatch createDataService()
			throws Exception
    {
		// Erstelle ein Datenabfragedienst
		IJIDispatch dataDienst = makeDispatch(dataServiceCLSID);

		// Melde es mit dem vorher angelegten SessionTicket beim Server an
		dataDienst.put("SessionTicket", new JIVariant(sessionTicket));

		return dataDienst;
	}


    /**
     * Opens a new JISession with the Windows credentials on every call and connects to the given
     * class at the genesisURL host. The caller owns the session and closes it through
     * getAssociatedSession.
     */
    private IJIDispatch makeDispatch(String dispCLSID)
    		throws Exception
    {

    	JISession session = JISession.createSession(winDomain, winUser, winPass);
		JIComServer comServer = new JIComServer(JIClsid.valueOf(dispCLSID), genesisURL, session);

		IJIComObject unknown = comServer.createInstance();

		JIComFactory.createCOMInstance("00020400-0000-0000-c000-000000000046", unknown);

		return new JIDispatchImpl( JIComFactory.createCOMInstance("00020400-0000-0000-c000-000000000046", unknown));
	}


    /**
     * Every query method calls this before reading RecordCount, so the statement and its second
     * argument determine the rows that the positions address.
     */
    private void open(String statement, IJIDispatch dataService)
	      throws Exception
	  {
	    JIVariant[] args = new JIVariant[2];
	    args[0] = new JIVariant(statement);
	    args[1] = new JIVariant(true);

	    dataService.callMethodA("Open", args);
	  }

    /**
     * The GGUID field is binary and is converted to text by the SDK helper, so dispatchsdk must
     * already be created. A NULL value returns null without calling the helper.
     */
    private String getGGUIDasString(IJIDispatch dataService)
		     throws Exception
		 {
		   // Abfrage GUID bei GenesisWorld Server
		   JIVariant[] args = new JIVariant[1];
		   args[0] = new JIVariant("GGUID");
		   JIVariant result =  dataService.get("FieldValue", args)[0];

		   // Leeren Wert (VT_NULL) abfangen
		   if (result.getType() == JIVariant.VT_NULL) {
			   return null;
		   }

		   // Wenn Daten vorliegen, dann in der String-Format transformieren
		   args[0] = result;
		   result = dispatchsdk.callMethodA("BinaryToGUIDStr", args)[0];

		   // String abspeichern
		   String value = result.getObjectAsString().getString();

		    return value;
		 }

    /**
     * Maps NULL to an empty string, so the metadata values passed on are never null.
     */
    private String getFieldValueAsString(String field, IJIDispatch dataService)
		     throws Exception
		 {
		   JIVariant[] args = new JIVariant[1];
		   args[0] = new JIVariant(field);
		   JIVariant result =  dataService.get("FieldValue", args)[0];

		   if (result.getType() == JIVariant.VT_NULL)
		   {
		      return "";
		   }
		   return result.getObjectAsString().getString();
		 }

    /**
     * Maps NULL to the epoch, Date(0), which also feeds the change detection in get().
     */
    private Date getFieldValueAsDate(String field, IJIDispatch dataService)
			     throws Exception
			 {
			   JIVariant[] args = new JIVariant[1];
			   args[0] = new JIVariant(field);
			   JIVariant result =  dataService.get("FieldValue", args)[0];

			   if (result.getType() == JIVariant.VT_NULL)
			   {
			      return new Date(0);
			   }
			   return result.getObjectAsDate();
			 }
}
