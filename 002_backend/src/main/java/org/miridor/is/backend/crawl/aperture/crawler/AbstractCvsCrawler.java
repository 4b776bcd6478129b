package org.miridor.is.backend.crawl.aperture.crawler;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.Client;
import org.netbeans.lib.cvsclient.admin.StandardAdminHandler;
import org.netbeans.lib.cvsclient.command.Command;
import org.netbeans.lib.cvsclient.command.CommandException;
import org.netbeans.lib.cvsclient.command.GlobalOptions;
import org.netbeans.lib.cvsclient.command.checkout.CheckoutCommand;
import org.netbeans.lib.cvsclient.command.update.UpdateCommand;
import org.netbeans.lib.cvsclient.commandLine.BasicListener;
import org.netbeans.lib.cvsclient.commandLine.GetOpt;
import org.netbeans.lib.cvsclient.connection.AuthenticationException;
import org.netbeans.lib.cvsclient.connection.Connection;
import org.netbeans.lib.cvsclient.connection.ConnectionFactory;
import org.netbeans.lib.cvsclient.connection.PServerConnection;
import org.netbeans.lib.cvsclient.connection.StandardScrambler;
import org.netbeans.lib.cvsclient.event.FileInfoEvent;
import org.netbeans.lib.cvsclient.event.MessageEvent;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.semanticdesktop.aperture.datasource.config.ConfigurationUtil;
import org.semanticdesktop.aperture.datasource.web.WebDataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;
import org.miridor.is.backend.util.Path;

public abstract class AbstractCvsCrawler extends CrawlerBase {

	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Path to temporary CVS directory
	 */
	protected static String CVS_TEMP_PATH = "cvs_tmp";
	
	/**
	 * The name of the CVS metadata folder
	 */
	protected static final String CVS_METADATA_FOLDER_NAME = ".cvs";
	
	/**
	 * path to cvs module on local disk
	 */
	private String localCvsStoragePath;
	
	/**
	 * CVS module identifier on local disk
	 */
	protected String module;
	
	/**
	 * connection path to remote cvs resource
	 */
	protected String cvsConnectPath="";
	
	/**
	 * CVS user name
	 */
	protected String userName;	
	
	/**
	 * CVS user password
	 */
	protected String passWord;	
	
	protected String sourceUrl;
	protected Client cvsClient;
	protected BasicListener cvsClientListener;
	
	// stuff to calculate needed space on disk
	protected long freeDiskSpaceKb;
	
	/**
	 * Currently we check against 500 Mb , please note the limit is calculated 
	 * in KiloBytes !
	 */
	protected static final long FREE_DISK_SPACE_LIMIT_KB = 500 * 1024;
	
	
	/**
	 * Inner class to observer freeDiskSpace change while checking out a cvs
	 * Module
	 * 
	 */	
	 private class DiskSpaceCheckListener extends BasicListener {
		
		 @Override
		public void messageSent(MessageEvent e) {

			logger.debug( e.getMessage());
			logger.debug( e.getSource().getClass().getName() );
		
			long freeDiskSpace = 0;
			
			try {
				freeDiskSpace = FileSystemUtils.getFreeSpaceKb();
				
					} catch (Exception ex ) {
				logger.warn( "could not calculate the needed values!", ex);
			}
			
			// Zero doubles as "not measured", so a disk that really has 0 KB free is never aborted
			// by this check.
			if( freeDiskSpace != 0) { // we have values !
				logger.debug( "freeDiskSpace: " + freeDiskSpace);
				
				// if needed free  disk space is not available ... abort execution of  cvs command
				if( (freeDiskSpace < FREE_DISK_SPACE_LIMIT_KB)) {
					logger.warn( "Abording cvs check out! Not enough Free Disk Space!");
					logger.warn( "Limit ist set to " + FREE_DISK_SPACE_LIMIT_KB  + " Kb , current freeDiskspace is " + freeDiskSpace + " Kb");
					// Aborts the client that is currently running; cvsClient is replaced at each
					// checkout or update, so this only affects the newest one.
					abortCvsClient();
				}
			} else { // still no values :-/
				logger.warn( "Problems setting up cvs listener !");
			}
			
			
		}
		
		 @Override
		public void fileInfoGenerated(FileInfoEvent e) {
			super.fileInfoGenerated(e);
		}
	}
	 
	 private void abortCvsClient() {
		 if( cvsClient != null) {
			 cvsClient.abort();
		 }
	 }
	 
	/**
	 * Template Method from the CrawlerBase. Do Preprocessing for crawling
	 * and starts the get the crawl moment.
	 */
    protected ExitCode crawlObjects() {	
		
    	try {
			WebDataSource source = (WebDataSource)getDataSource();
			RDFContainer configuration = source.getConfiguration();
			
			// The repository path is written to a static field, so every instance of every CVS
			// crawler shares the last value configured.
			AbstractCvsCrawler.CVS_TEMP_PATH = Path.getPath("userdata/cache/" + configuration.getString(TWIS_CRAWL_NS.CONF.REPO.ID));
			userName = ConfigurationUtil.getUsername(configuration);
			passWord = ConfigurationUtil.getPassword(configuration);
			
			sourceUrl = source.getRootUrl();
			
			// simple solution
			String[] parts = sourceUrl.split(":");
			// The module is whatever follows the last colon of the root URL, e.g.
			// ":pserver:user@host:/cvsroot:mod" gives module "mod" and connect path
			// ":pserver:user@host:/cvsroot".
			module = parts[parts.length-1];
			// Dropping module length plus one removes the colon separating the module from the
			// connect path.
			cvsConnectPath = sourceUrl.substring(0, sourceUrl.length() - ( module.length() + 1));	
			
			// remove trailing slash if necessary
			if( cvsConnectPath.endsWith("/")) {
				cvsConnectPath=  cvsConnectPath.substring(0, cvsConnectPath.length() - 1);
			}
			
			// The storage path is set from configuration only once; later runs keep the first
			// value even if the repository setting changes.
			if( localCvsStoragePath == null || localCvsStoragePath.length() == 0) {
				setLocalCvsStoragePath( AbstractCvsCrawler.CVS_TEMP_PATH);
			}	
			
    	} 
    	catch (Exception e) {
    		// Only the message is logged here, without the stack trace, unlike the crawl failure
    		// below.
    		logger.error( e.getMessage());
    		return ExitCode.FATAL_ERROR;
    	}
    	
    	try {
			logger.info("Connecting to '" + cvsConnectPath + "' for getting ChangeLog(s) of module '" + module + "'");
			// A new listener per crawl; it is registered on each client created by checkout or
			// update.
			cvsClientListener = new DiskSpaceCheckListener();
			this.crawlCvs();
    	} 
    	catch (Exception e) {
    		// unexpected error, report and return error code
    		logger.error("Unable to Crawl Cvs ChangeLog for Moudle '" + module + "' with Connection: '" + cvsConnectPath );
	    	logger.error( e.getMessage(), e);
	    	return ExitCode.FATAL_ERROR;
    	}
    	
    	if(isStopRequested()) {
    		return ExitCode.STOP_REQUESTED;
    	} else {
    		return ExitCode.COMPLETED;	
    	}
    	
    }
    
    
   /**
    * Checking out the cvs Module and crawling it.
    * @throws AuthenticationException
    * @throws CommandException
    * @throws IOException
    */
   private void crawlCvs() throws AuthenticationException, CommandException, IOException {
	   
   	if( isStopRequested()) {
   		return;
   	}
    
   	this.checkOutCvsModule();	
   	this.crawlCvsModule();	
   }
   

	private void checkOutCvsModule() throws AuthenticationException, CommandException, IOException {
		
		if( isStopRequested()) {
			return;
		}
		
		// check for cvs repository in temporary path
		File tempFile = new File( this.getLocalCvsStoragePath() + module);
		// An existing module directory means an earlier checkout, so it is updated in place
		// instead of checked out again.
		if (tempFile.exists()) {
			
			this.updateCvsModule();
			
		} else { // no local checkout ...

			logger.info( "The module '" + module + "' is not in the temporary Directory");
			logger.info( "Trying to check it Out ...");

			GlobalOptions globalOptions = new GlobalOptions();
			// The connect path is passed as the -d option, which supplies the CVS root parsed
			// below.
			globalOptions.setCVSCommand('d', cvsConnectPath);

			Command command = new CheckoutCommand();

			((CheckoutCommand) command).setModule(module);
			CVSRoot cvsRoot = CVSRoot.parse(globalOptions.getCVSRoot());

			Connection connection = ConnectionFactory.getConnection(cvsRoot);
			// The password must be set before open(), since pserver authenticates while opening
			// the connection.
			setupConnectionPassword(connection, cvsRoot);

			connection.open();

			StandardAdminHandler handler = new StandardAdminHandler();
			cvsClient = new Client(connection, handler);
			cvsClient.setLocalPath(  getLocalCvsStoragePath());
			cvsClient.getEventManager().addCVSListener(cvsClientListener);
			boolean success = cvsClient.executeCommand(command, globalOptions);

			if (success) {
				logger.info("Performed ChecheOut successful!");

			}

			// Close is skipped if executeCommand throws, and a failed command (success false) is
			// only not logged.
			connection.close();
		}
	}
	
	
	private void updateCvsModule() throws AuthenticationException, CommandException, IOException {

		if (isStopRequested()) {
			return;
		}

		logger.info( "The module '" + module + "' seems to be already in the temporary Directory: '" + this.getLocalCvsStoragePath() + module + "'");
		logger.info( "Updating module '" + module + "' ...");

		GlobalOptions globalOptions = new GlobalOptions();
		globalOptions.setCVSCommand('d', cvsConnectPath);

		Command command = new UpdateCommand();

		CVSRoot cvsRoot = CVSRoot.parse(globalOptions.getCVSRoot());

		Connection connection = ConnectionFactory.getConnection(cvsRoot);
		setupConnectionPassword(connection, cvsRoot);

		connection.open();

		StandardAdminHandler handler = new StandardAdminHandler();
		cvsClient = new Client(connection, handler);
		cvsClient.setLocalPath(getLocalCvsStoragePath() + module);
		cvsClient.getEventManager().addCVSListener(cvsClientListener);
		// No module is set on the update; it runs in the module's folder, whose CVS metadata
		// determines what is updated.
		boolean success = cvsClient.executeCommand(command, globalOptions);

		if (success) {
			logger.info("Performed Update successful!");
		}

		connection.close();
	}

  /**
    * Process CVS global options. Throws an IllegalArgumentException if the process fails.
    *
    * @param args the command line arguments to parse.
    * @param globalOptions the {@link GlobalOptions} to apply.
    * @return   the index to the first non-option argument.
    */
    @SuppressWarnings("unchecked")
	protected static int processGlobalOptions(String[] args, GlobalOptions globalOptions) {
        String opts = globalOptions.getOptString();
        GetOpt go = new GetOpt(args, opts);
        int ch = -1;
        // Each option found is applied to globalOptions; one that is refused stops parsing with an
        // IllegalArgumentException.
        while ((ch = go.getopt()) != -1) {
            String arg = go.optArgGet();
            boolean success = globalOptions.setCVSCommand((char) ch, arg);
            if (!success) {
                throw new IllegalArgumentException("Failed to set CVS Command: -" + ch +
                                                   " = " + arg);
            }
        }

        // Index of the first argument that is not a global option, so callers can read the command
        // that follows.
        return go.optIndexGet();
    }//processGlobalOptions
    
	/**
	   * Set the password, if using pserver.
	   *
	   * @param connection The connection to be used
	   * @param cvsroot    The CVSRoot
	   */
	 protected void setupConnectionPassword(Connection connection, CVSRoot cvsroot) {
	     // Try and get the password from the cvsPassword property
	     String encodedPassword = null;

	     // Only pserver connections get a password; other methods are left unchanged.
	     if ("pserver".equals(cvsroot.getMethod())) {
	         
	         // A configured password wins; without one, a password embedded in the CVS root is
	         // scrambled and used instead. A null passWord throws here.
	         if ((passWord.length() > 0) && (!passWord.equals(""))) {
	             // scramble the configured password
	             encodedPassword = StandardScrambler.getInstance().scramble(passWord);
	             
	             ((PServerConnection) connection).setEncodedPassword(encodedPassword);
	         } else {
	             // couldn't get the password from the cvsPassword variable - see if it exists in the cvsroot
	             if (cvsroot.getPassword() != null) {
	                 encodedPassword = cvsroot.getPassword();
	                 
	                 if (encodedPassword != null) {
	                     encodedPassword = StandardScrambler.getInstance().scramble(encodedPassword);
	                 } else {
	                     encodedPassword = StandardScrambler.getInstance().scramble("");
	                 }
	                 ((PServerConnection) connection).setEncodedPassword(encodedPassword);
	             }
	         }
	     }
	 }//setupConnectionPassword

	protected abstract void crawlCvsModule() throws AuthenticationException, CommandException, IOException;
	
	public void setLocalCvsStoragePath(String relativeLocalCvsStoragePath) throws FileException {
		this.localCvsStoragePath = relativeLocalCvsStoragePath;
		
		// Guarantees a trailing "/" so the module name can be appended directly.
		if(!this.localCvsStoragePath.endsWith("/")){
			this.localCvsStoragePath += "/";
		}
	}

	public String getLocalCvsStoragePath() {
		return localCvsStoragePath;
	}
	
	private String setupCheckOutLocation( String relativeLocalCvsStoragePath) throws FileException {
		
		String baselocation = Path.getPath("");
		
		StringTokenizer st = new StringTokenizer( baselocation, File.separator);
		String subPath = "";
		int tokenCount = 0;
		String[] tokens = new String[st.countTokens()];

		while( st.hasMoreTokens()) {
			tokens[tokenCount] = st.nextToken();
			tokenCount++;
		}
		
		// only take all tokens except the last three
		for( tokenCount = 0; tokenCount < (tokens.length - 3); tokenCount++) {
			subPath +=  tokens[tokenCount] + File.separator;
		}
		
		// finally add relative path
		subPath +=  relativeLocalCvsStoragePath;
		
		return subPath;
	}
	
	

}//AbstractCvsCrawler
