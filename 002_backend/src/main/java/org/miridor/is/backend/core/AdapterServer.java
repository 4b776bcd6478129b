/*
 * Runs one crawl from the command line, given as "-crawlId <n>". main first derives a
 * catalina.home system property from this class's code location when none is set. It then starts a
 * daemon thread that samples memory once a second and loads the crawl's repository list through
 * the shared CrawlManager. If any repository has source type "kissy", a reflectively loaded
 * manager replaces the shared one before crawling. Otherwise a reflectively loaded IndexManager is
 * attached and the crawl runs through createIndex, and any other argument list goes to usage.
 */
package org.miridor.is.backend.core;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.exception.CrawlNotFoundException;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.osgi.IndexManagerService;
import org.miridor.is.backend.crawl.CrawlManager;
import org.miridor.is.backend.repo.RepositoryManager;

public class AdapterServer {
	
	/**
	 * Shared by main: it gets the repository service and answers getCrawlInfo before main decides
	 * whether to replace it with the kissy manager.
	 */
	static CrawlManager cm = new CrawlManager();
	
	private AdapterServer() {
	}
	
	/**
	 * The index service is attached and flagged as a command-line run before crawl starts, so the
	 * crawl already sees both settings.
	 */
	private static void createIndex(int crawlId, final CrawlManager cm, IndexManagerService ims) throws CrawlNotFoundException, FileException{
		cm.setIndexManagerService(ims);
		ims.setExecutionFromCommandLine(true);
		cm.crawl(crawlId);
	}
	
	
	private static void closeHandlers(Logger l) {
    	Handler[] hs = l.getHandlers();
    	for (Handler h : hs){
    		h.close();
    	}
	}
	
	/**
	 * Closes the handlers of l's ancestors but not l's own, starting from the most distant one
	 * reached. The climb stops above the first ancestor whose useParentHandlers is false, though
	 * that ancestor's handlers are still closed.
	 */
	private static void closeParentHandlers(Logger l) {
		Logger lp = l.getParent();
		if (lp != null){
			if (lp.getUseParentHandlers()){
				closeParentHandlers(lp);
			}
			closeHandlers(lp);
		}
	}
	
	/**
	 * Acts only when catalina.home is unset; an existing value is kept unchanged.
	 */
	private static void checkProperties() throws URISyntaxException, IOException {
		String catalinaHome = System.getProperty("catalina.home");
		
		if(catalinaHome == null) {
			
			File jarFile = new File(
					AdapterServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			// The code location's directory, with the jar name removed wherever it appears,
			// keeping the trailing separator.
			String rootPath = jarFile.getCanonicalPath().replace(jarFile.getName(), "");
			// turn escaped spaces back into plain spaces
			rootPath = rootPath.replaceAll("%20", " ");
			// Empty tokens are skipped, so a leading separator adds nothing; the substring below
			// therefore keeps the leading one.
			StringTokenizer t = new StringTokenizer(rootPath, File.separator);
			int cutOff =  0;
			// Sums the lengths of the path tokens before "webapps", each with its separator; with no
			// "webapps" in the path every token is counted.
			while (t.hasMoreElements()) {
				String token = t.nextToken();
				
				if(token.equals("webapps")) {
					break;
				}
				
				cutOff += token.length() + 1;
			}
			// The leading characters are kept: with "/opt/tomcat/webapps/app/" the tokens "opt"
			// and "tomcat" with their separators add up to 11, so catalina.home is "/opt/tomcat".
			System.setProperty("catalina.home", rootPath.substring(0, cutOff));
		}
	}
	
public static void main(String[] args) {
    	
    	try {
			// Failures here are ignored, so catalina.home may stay unset and the crawl still
			// proceeds.
			checkProperties();
		} catch (Exception e) {
		}
    	
    	// Keeps free and total heap in KB as fields, refreshed every second after an initial
    	// sample taken at construction.
    	Thread dataThread = new Thread() {
    		Runtime runtime =  Runtime.getRuntime();
    		
    		//free-Memory und total-Memory in KB
    		long free = runtime.freeMemory() / 1024;
    		long total = runtime.totalMemory() / 1024;
    		
    		public void run() {
    			while (true){
    				try {
    					//warte eine Sekunde
    					sleep(1000);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				//freier Speicher ermitteln
    				free = runtime.freeMemory() / 1024;
    				total = runtime.totalMemory() / 1024;
    			}
    		}
    	};
    	// As a daemon the endless loop does not keep the JVM alive once main's crawl returns.
    	dataThread.setDaemon(true);
    	dataThread.start();
    	if (args.length == 2 && args[0].equals("-crawlId")){
    		int crawlId = 0;
    		try{
    			// A non-numeric id leaves crawlId at 0 without any message.
    			crawlId = Integer.parseInt(args[1]);
    		}
    		catch(Exception e){}
    		
    		
    		try {
				// Must happen before getCrawlInfo below, which is read from this same manager.
				cm.setRepositoryService(new RepositoryManager());
			} catch (FileException e1) {
				e1.printStackTrace();
			}
    		
    		boolean kissyCrawl = false;
    		
    		List<RepositoryInfo> repos = null;
    		
    		try {
        		// On failure repos stays null, and the crawl is then treated as a non-kissy crawl.
        		repos = cm.getCrawlInfo(crawlId).getRepositories();
    		} catch (Exception e) {
    			System.out.println("Could not init the RepositoryManager! StackTrace:");
    			e.printStackTrace();
    		}
    		if (repos != null && repos.size() > 0){
    			for (RepositoryInfo ri : repos){
    				// A single kissy repository sends the whole crawl down the kissy path.
    				if (ri.getSrcType().equals("kissy")){
    					kissyCrawl = true;
    				}
    			}
    		}
    		System.out.println("Starting to launch crawl #"+crawlId);
    		if (kissyCrawl){
    			try {
    				// If reflection fails, cm keeps the earlier manager and the crawl below still
    				// runs on it.
    				cm = (CrawlManager) Class.forName("org.miridor.is.backend.kissy.KissyCrawlManagerExperimental").newInstance();
				} catch (InstantiationException e) {
					System.out.println("Problmes with Reflection! StackTrace:");
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					System.out.println("Problmes with Reflection! StackTrace:");
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					System.out.println("Problmes with Reflection! StackTrace:");
					e.printStackTrace();
				}
				try {
					cm.crawl(crawlId);
				} catch (CrawlNotFoundException e) {
					System.out.println("Crawl with ID '"+crawlId+"' is not specified in the crawl_config.xml File");
					e.printStackTrace();
				} catch (FileException e) {
					System.out.println("Problems when trying to access default config files!");
					e.printStackTrace();
				}
    		}
    		else{
				try {
					// The index manager is created by reflection and must implement
					// IndexManagerService, or the cast throws.
					createIndex(crawlId, cm, (IndexManagerService) Class.forName("org.miridor.is.backend.index.IndexManager").newInstance());
				} catch (CrawlNotFoundException e) {
					System.out.println("Crawl with ID '"+crawlId+"' is not specified in the crawl_config.xml File");
					e.printStackTrace();
				} catch (FileException e) {
					System.out.println("Problems when trying to access default config files!");
					e.printStackTrace();
				
				} catch (InstantiationException e) {
					System.out.println("Problmes with Reflection! StackTrace:");
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					System.out.println("Problmes with Reflection! StackTrace:");
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					System.out.println("Problmes with Reflection! StackTrace:");
					e.printStackTrace();
				}
    		}
    		
    		
    	}
    	else{
    		usage(args);
    	}
    }

	/**
	 * With no arguments prints only a hint; otherwise echoes each argument, and with exactly one
	 * adds the missing-id hint.
	 */
	private static void usage(String[] args) {
		if (args.length == 0){
    		System.out.println("Wrong usage ! You have to specifiy the correct parameters!");
    	}
    	else{
    		System.out.println("Wrong usage ! your CmdLine parameter(s) are:");
    		for (String param : args){
    			System.out.println(param);
    		}
    		if(args.length == 1){
    			System.out.println("maybe you forgot to specify an CrawlID ?");
    		}
    	}
    	
	}

}
