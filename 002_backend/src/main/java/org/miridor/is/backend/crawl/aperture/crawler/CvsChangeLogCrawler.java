/*
 * Crawls a CVS module's history by running a cvs log against the configured repository root,
 * parsing the captured standard output into change-log entries and reporting each entry as one
 * data object. crawlCvsModule is the entry point, and createCvsModuleChangeLog owns the connection
 * for the whole run. crawlChangeLogEntry derives an id and chooses between new, modified and
 * unmodified, while get compares and updates the stored date before filling the metadata. The stop
 * flag is checked before any work and again before each entry, so a stopped crawl closes the
 * connection and returns early.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.Client;
import org.netbeans.lib.cvsclient.admin.StandardAdminHandler;
import org.netbeans.lib.cvsclient.command.Command;
import org.netbeans.lib.cvsclient.command.CommandException;
import org.netbeans.lib.cvsclient.command.GlobalOptions;
import org.netbeans.lib.cvsclient.command.log.LogCommand;
import org.netbeans.lib.cvsclient.connection.AuthenticationException;
import org.netbeans.lib.cvsclient.connection.Connection;
import org.netbeans.lib.cvsclient.connection.ConnectionFactory;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.accessor.base.DataObjectBase;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;
import org.miridor.is.backend.crawl.util.changelog.ChangeLogEntry;
import org.miridor.is.backend.crawl.util.changelog.ChangeLogFile;
import org.miridor.is.backend.crawl.util.changelog.ChangeLogParser;
import org.miridor.is.backend.crawl.util.cvs.CvsChangeLogParser;
import org.miridor.is.backend.crawl.util.cvs.CvsLogListener;

public class CvsChangeLogCrawler extends AbstractCvsCrawler{
	
	@Override
	protected void crawlCvsModule() throws AuthenticationException, 
			CommandException ,	IOException{
		if (isStopRequested()) {
			return;
		}	
		createCvsModuleChangeLog();
	}
	

	private void createCvsModuleChangeLog() throws AuthenticationException,
	CommandException, IOException {

		if (isStopRequested()) {
			return;
		}
		
		
		logger.info("Module '"+module+"' should be updated trying to get the ChangeLog(s)");
		

		GlobalOptions globalOptions = new GlobalOptions();

		// The configured connect path is passed as the -d global option, and the CVS root, and
		// with it the connection, is built from that option.
		globalOptions.setCVSCommand('d',cvsConnectPath);

		CVSRoot cvsRoot = CVSRoot.parse(globalOptions.getCVSRoot());

		Connection connection = ConnectionFactory.getConnection(cvsRoot);

		Command command = new LogCommand();

		// Credentials are set before open() so the connection already has them when it is opened;
		// an AuthenticationException propagates to the caller.
		setupConnectionPassword(connection, cvsRoot);

		connection.open();

		Client client = new Client(connection,
				new StandardAdminHandler());

		// The client's local path is the module's directory under the local CVS storage path; the
		// log command, given no files, works relative to it.
		client.setLocalPath(getLocalCvsStoragePath() + module);

		// The listener collects the server's standard output while the command runs, so it must be
		// registered before executeCommand or the log text is not captured.
		CvsLogListener cvsLogListener = new CvsLogListener();

		client.getEventManager().addCVSListener(cvsLogListener);

		// A failed log (e.g. a wrong CVS root) ends the crawl, so that its entries are not reported
		// removed.
		if (!client.executeCommand(command, globalOptions)) {
			connection.close();
			throw new CommandException("cvs log failed", "cvs log failed");
		}
		
		ChangeLogParser clParser = new CvsChangeLogParser();
		
		// The whole captured log is turned into bytes with the platform default charset and parsed
		// in one pass into entries.
		Collection<ChangeLogEntry> ce = clParser.parse(new ByteArrayInputStream(cvsLogListener.getStdout().toString().getBytes()));
		 
		
		Iterator<ChangeLogEntry> ceIterator = ce.iterator(); 
		while (ceIterator.hasNext()) {
			// A stop between entries closes the connection and leaves the remaining entries
			// unreported.
			if (isStopRequested()) {
				connection.close();
				return;
			}
			crawlChangeLogEntry(ceIterator.next());
		}

		connection.close();
	}

	

	/**
	 * Entries without a date are skipped, because the id is the formatted date and time joined by
	 * an underscore; two entries with the same date and time therefore share one id.
	 */
	private void crawlChangeLogEntry(ChangeLogEntry cle) {
		
		URI id = null;
		if (null != cle.getDate()) {
			try {
				
				String idString = cle.getDateFormatted()+"_"+cle.getTimeFormatted();
				
				id = new URIImpl(
						"http://www.project.example/cvs/res/change-log/" + idString);
			
			} catch (Exception e) {
				logger.error("unable to set the id for an Task!", e);
				return;
			}

			// Whether the id is known is read before get records the new date, so the choice
			// between new and modified reflects the state before this entry was handled.
			reportAccessingObject(id.toString());
			boolean knownObject = accessData == null ? false : accessData
					.isKnownId(id.toString());

			RDFContainerFactory containerFactory = getRDFContainerFactory(id
					.toString());
			RDFContainer container = containerFactory.getRDFContainer(id);

			DataObject data = get(id, container, cle);
			// A null result means the stored date matched; the container is disposed because no
			// data object takes it over.
			if (data == null) {
				reportUnmodifiedDataObject(id.toString());
				container.dispose();
			} else if (knownObject) {
				reportModifiedDataObject(data);
			} else {
				reportNewDataObject(data);
			}
		}

	}



	/**
	 * Returns null when the access data already holds this entry's date in milliseconds, e.g. a
	 * stored "1000" against an entry dated 1000 ms; otherwise it records the new value and builds
	 * the object. A stored value that is not a number is logged and overwritten, and without
	 * access data every entry is built.
	 */
	private DataObject get(URI id, RDFContainer container, ChangeLogEntry cle) {
		
		if (accessData != null){
			
			long lastModified = cle.getDate().getTime(); 
			
			String value = accessData.get(id.toString(), "date");
		    if (value != null) {
		        try{
		            long registeredDate = Long.parseLong(value);
		            if (registeredDate == lastModified){
		                return null;
		            }
		        }
		        catch (NumberFormatException e){
		            logger.error("illegal long: " + value, e);
		        }
		    }
		    accessData.put(id.toString(), "date", String.valueOf(lastModified));
		}
		
		DataObject data = new DataObjectBase(id, this.source, container);
		data.getMetadata().add(TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.URL,
				id.toString());

		// A missing author, comment or date is stored as a single space, so each of these three
		// properties always gets a value.
		if (cle.getAuthor() != null) {
			data.getMetadata().add(TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.AUTHOR,
					cle.getAuthor());
		} else {
			data.getMetadata().add(TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.AUTHOR, " ");
		}

		if (cle.getComment() != null) {
			data.getMetadata().add(TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.COMMENT,
					cle.getComment());
		} else {
			data.getMetadata().add(TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.COMMENT, " ");
		}

		if (cle.getDate() != null) {
			data.getMetadata().add(TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.DATE,
					cle.getDate());
		} else {
			data.getMetadata().add(TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.DATE, " ");
		}

		// Files are joined as name and revision pairs separated by spaces, e.g. a.java 1.2 and
		// b.java 1.5 give "a.java 1.2 b.java 1.5"; a null list stores a single space, while an
		// empty list adds no content at all.
		if (cle.getFiles() != null){
			
			Vector<ChangeLogFile> files = cle.getFiles();
			if(!files.isEmpty()){
				
				String content = null; 
				
				Iterator<ChangeLogFile> clfIterator = files.iterator();
				while (clfIterator.hasNext()) {
					ChangeLogFile clf = clfIterator.next();
					
					String name = clf.getName();
					String revision = clf.getRevision();
					
					content = (content == null ? "" : content + " ") + name + " " + revision;
				}
				
				if(content != null){
					data.getMetadata().add(TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.CONTENT, content);	
				}
			}
		}else{
			data.getMetadata().add(TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.CONTENT, " ");
		}
		
		return data;
	}


	
}
