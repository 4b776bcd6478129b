/*
 * Writes launcher scripts two folders above the folder holding this class's jar, with a classpath
 * listing every jar found in that folder. The operating system comes from the first argument, or
 * else from the lower-cased os.name. Windows gets three .bat scripts (crawl, kissy-gui, db), while
 * linux, unix and mac get only crawl.sh. Optional second and third arguments override the file
 * separator and the line separator.
 */
package org.miridor.is.backend.core;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;

public class BatchFileGenerator {
	
	private static String ADAPTER_SERVER_CLASS="org.miridor.is.backend.core.AdapterServer";
	
	private static String KISSY_GUI_CONFIG_CLASS="org.miridor.is.backend.kissy.KissyGuiConfig";
	
	private static String HSQL_QUERY_CLICK_DB_TEST_CLASS="org.miridor.is.backend.search.QueryManagerDBPersistenceTestUtil";

    /**
     * Ends with "-cp " so the classpath can be appended directly; the heap is fixed at 512M with a
     * 256M young generation.
     */
    private static String JAVA_OPTIONS = " java -Djava.library.path=WEB-INF -Xms512M -Xmn256M  -Xmx512M"
        + " -cp ";

	private static boolean debugLog = false;  //change to 'true' for debug output

	
	public static void main(String[] args) throws Exception {
		File jarFile = new File(
				BatchFileGenerator.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		String rootPath = jarFile.getCanonicalPath().replace(jarFile.getName(), "");
		// turn escaped spaces back into plain spaces
		rootPath = rootPath.replaceAll("%20", " ");
		
		String os = null;
		 
		// Only os.name is lower-cased, so a first argument must already be lower case, for example
		// "linux", to match below.
		if (checkArgs(args, 0)){
			os = args[0];
		}
		else{
			//get OS
			os = System.getProperty("os.name");
			os = os.toLowerCase();
		}
		
		if (os != null){
			if (debugLog){
				System.out.println("Setted OS System Property to '"+os+"'");
			}
			// Checks run in order and the first substring match picks the script type.
			if (os.contains("windows")){
				createScriptFiles("bat",rootPath, args);
			}
			else if(os.contains("linux")){
				createScriptFiles("sh",rootPath, args);
			}
			else if(os.contains("unix")){
				createScriptFiles("sh",rootPath, args);
			}
			else if(os.contains("mac")){
				createScriptFiles("sh",rootPath, args);
			}
			else{
				System.out.println("Operating System with Java System Property 'os.name'='"+os+"' is not supported");
			}
		}
		else{
			System.out.println("Could NOT detect Operating System Name, 'os == null' ");
		}
		
	}


	/**
	 * True only when args exists, reaches index pos, and holds a non-null element there.
	 */
	private static boolean checkArgs(String[] args, int pos) {
		if (args != null){
			if (args.length > pos){
				if (args[pos] != null){
					return true;
				}
				else{
					return false;
				}
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}
	}

	/*
	 * helper to write "string" & newline & "str"
	 */
	private static void write(BufferedWriter f, String string, String str)
			throws IOException {
		// No newline follows str, so the jar entries written next continue the same java command
		// line.
		f.write(string);
		f.newLine();
		f.write(str);
	}
	
	/*
	 * helper to write the last line of a file & close file
	 */
	private static void writeClose(BufferedWriter f, String str)
			throws IOException {
		// Closing the BufferedWriter also closes the FileWriter beneath it.
		f.write(str);
		f.flush();
		f.close();
	}

	private static void createScriptFiles(String fileEnding,String rootPath,
			String[] args) throws Exception {
		String localFileSeparator = null;
		String localLineSeparator = null;
		
		if (checkArgs(args, 1)){
			localFileSeparator = args[1];
		}
		else{
		    localFileSeparator = File.separator;
		}
		if (debugLog){
			System.out.println("Setted File Separator to '"+localFileSeparator+"'");
		}
		
		if (checkArgs(args, 2)){
			localLineSeparator = args[2];
		}
		else{
		    localLineSeparator = System.getProperty("line.separator");
		}
		if (debugLog){
			System.out.println("Setted Line Separator to '"+localLineSeparator+"'");
		}
		if (localLineSeparator != null){

			// Jars are listed from rootPath, but the scripts name them by this relative path, so
			// the scripts depend on their working directory.
			String libfolder = "WEB-INF"+localFileSeparator+"lib";
			File dir = new File(rootPath);
			//dir points to the base folder with the jar files
			System.out.println("base folder with jar files is : "+dir);
			
			FilenameFilter filter = new FilenameFilter() {
			    public boolean accept(File dir, String name) {
			        return name.endsWith(".jar");
			    }
			};
			
			// list returns null when rootPath is not a readable directory, which the check below
			// handles.
			String[] children = dir.list(filter);
			if (children == null || children.length == 0) {
				// dir does not exist, is not a directory or holds no jar files
				System.out.println("no JAR files found in '" + rootPath + "'");
			} else {
				
				Writer fw = null;
				BufferedWriter f = null;		
				Writer fw2 = null;
				BufferedWriter f2 = null;
				Writer fw3 = null;
				BufferedWriter f3 = null;
				
				//windows
				if (fileEnding.equals("bat")){
					
					// Each script is created at rootPath/../../, and an existing file with that
					// name is overwritten.
					fw= new FileWriter(new File(rootPath+localFileSeparator+".."+localFileSeparator+".."+localFileSeparator+"crawl."+fileEnding));
					fw2= new FileWriter(new File(rootPath+localFileSeparator+".."+localFileSeparator+".."+localFileSeparator+"kissy-gui."+fileEnding));
					fw3= new FileWriter(new File(rootPath+localFileSeparator+".."+localFileSeparator+".."+localFileSeparator+"db."+fileEnding));
					
					f = new BufferedWriter(fw);
					f2 = new BufferedWriter(fw2);
					f3 = new BufferedWriter(fw3);
					
					// Windows classpaths use ";" between entries; every jar, the last included,
					// gets a trailing ";".
					write(f, "@echo off ", JAVA_OPTIONS + "WEB-INF;");
					write(f2, "@echo off ", JAVA_OPTIONS);
					write(f3, "@echo off ", "java -cp WEB-INF;");
					
					for (int i=0; i<children.length; i++) {
						f.write(libfolder+localFileSeparator+children[i]+";");
						f2.write(libfolder+localFileSeparator+children[i]+";");
						f3.write(libfolder+localFileSeparator+children[i]+";");
					}
					
					// %1 passes the script's first argument on as the crawl id.
					writeClose(f, " "+ADAPTER_SERVER_CLASS+" -crawlId %1");
					
					writeClose(f2, " "+KISSY_GUI_CONFIG_CLASS);
					
					// The db script forwards up to four script arguments to the test class.
					writeClose(f3, " "+HSQL_QUERY_CLICK_DB_TEST_CLASS+" %1 %2 %3 %4");
					
				}
				//linux/unix
				else{
					fw= new FileWriter(new File(rootPath+localFileSeparator+".."+localFileSeparator+".."+localFileSeparator+"crawl."+fileEnding));
					f = new BufferedWriter(fw);
					
					// Unix classpaths use ":", and $1 carries the crawl id.
					write(f, "#!/bin/sh ", JAVA_OPTIONS+"WEB-INF:");
					
					for (int i=0; i<children.length; i++) {
						f.write(libfolder+localFileSeparator+children[i]+":");
					}
					
					writeClose(f, " "+ADAPTER_SERVER_CLASS+" -crawlId $1");
				}
			}
		}
		else{
			// Reached only when neither a third argument nor line.separator gives a value.
			throw new Exception("Could NOT get Java System Property or cmd line arg for 'line.separator'");
		}
	}

}
