/*
 * Resolves relative program paths against one root folder chosen on first use. The constructor
 * starts from the folder of the code's jar, steps out of a lib folder, may switch to a home folder
 * named in init.properties, and then extracts default resources there through
 * ConfigurationInitializer. getPath runs this setup once and then joins the root with the given
 * subpath.
 */
package org.miridor.is.backend.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.exception.FileException;

public class Path {

	private static String rootPath;
	
	private static Path instance;
	
	private static Logger logger = LoggerFactory.getLogger(Path.class);

	private Path() throws FileException {
		try {
			// Spaces are escaped so the URI constructor accepts the location; they are turned back
			// into spaces at the end.
			String location = this.getClass().getProtectionDomain().getCodeSource().getLocation().toString().replaceAll(" ", "%20");
			File jarFile = new File(new URI(location));
			
			// Removes the jar's file name; for example, "/opt/app/lib/util.jar" gives
			// "/opt/app/lib/", and the lib step below then gives "/opt/app/".
			rootPath = jarFile.getCanonicalPath().replace(jarFile.getName(), "");
			
			logger.debug("1)rootPath = "+rootPath);
			
			if(rootPath.contains("lib")) {
				rootPath = rootPath.replace("lib"+File.separatorChar,"");

				String oldRP = rootPath;
				try {
					Properties p = new Properties();
					InputStream is = new BufferedInputStream(new FileInputStream(new File(rootPath+File.separator+"init.properties")));
					p.load(is);
					String twIShome = (String)p.get(Configuration.MIRIDOR_IS_HOME_KEY);
					if(twIShome != null && twIShome.length()>0) {
						File f = new File(twIShome);
						if(!f.exists())
							f.mkdir();
						
						System.setProperty(Configuration.MIRIDOR_IS_HOME_KEY, twIShome);
						
						rootPath = twIShome;
					}
					is.close();
				} catch (IOException e) {
					logger.warn("IOException while tring to read MiriDor IS init.properties",e);
					// If init.properties can't be read, the jar-based root is kept.
					rootPath = oldRP;
				}
			}
			
			logger.info("using "+Configuration.MIRIDOR_IS_HOME_KEY+" = "+rootPath);
			
			ConfigurationInitializer.initializeConfigurations(rootPath, jarFile);
			
			logger.debug("2.) rootPath = "+rootPath);
		} catch (IOException e) {
			throw new FileException(e);
		} catch (URISyntaxException e) {
			throw new FileException(e);
		}
		rootPath = rootPath.replace("%20", " ");
	}
	
	public static String getPath(String subPath) throws FileException {
		if(instance==null) {
			instance = new Path();	
		}
		// Both kinds of slash become the platform separator, so "userdata/conf/config.xml" works
		// on any system.
		subPath = subPath.replace('/', File.separatorChar);
		subPath = subPath.replace('\\', File.separatorChar);
		String path = rootPath + File.separatorChar + subPath;
		logger.debug("Path::Trying to create = "+path);
		return path;
	}
	
}
