/*
 * Extracts default resources packed in the util jar onto disk. initializeConfigurations walks the
 * jar entries under this class's package folder, recreates directory entries with createFolder and
 * copies the other non-class entries with writeFile. Each entry's path below the package maps to
 * the same path below a base folder. Existing files are never overwritten, so edited configuration
 * survives restarts. Path's constructor calls this with its chosen root, so the copied files land
 * where later getPath lookups point.
 */
package org.miridor.is.backend.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * 
 * This class copys default resources (like mimetype.xml)
 * to the fileSystem (fileSystem is up from the jar, 
 * where this resources are packed into)
 * 
 *
 */
public class ConfigurationInitializer {

	/**
	 * Used both as the logger owner and to load resources relative to its package.
	 */
	private static Class<ConfigurationInitializer> clazz = ConfigurationInitializer.class;

	private static Logger logger = LoggerFactory.getLogger(clazz);

	private static final int BUFFER_SIZE = 1024;

	/**
	 * A resource with this name is copied and then deleted at once, so it never stays on disk.
	 */
	private static final String TMP_FILE_NAME = "tmp.txt";

	/**
	 * 
	 * @param baselocation
	 *            the folder the resources are written to
	 * @param jarFile
	 *            the jar file to open
	 * @throws IOException
	 */
	public static void initializeConfigurations(String baselocation, File jarFile) throws IOException {

		// The package name becomes a jar prefix, for example "org.miridor.is.backend.util"
		// becomes "org/miridor/is/backend/util/".
		String basePackagePath = clazz.getPackage().getName().replaceAll("\\W", "/");
		if (!basePackagePath.endsWith("/")) {
			basePackagePath = basePackagePath + "/";
		}

		if (!baselocation.endsWith(File.separator)) {
			baselocation = baselocation + File.separator;
		}

		JarFile jf = new JarFile(jarFile);

		Enumeration<JarEntry> resources = jf.entries();
		while (resources.hasMoreElements()) {
			JarEntry je = resources.nextElement();
			String name = je.getName();

			// we are only interested in resources which comes from our
			// base package
			if (name.startsWith(basePackagePath)) {
				// Strips the package prefix; for example, an entry
				// "org/miridor/is/backend/util/userdata/conf/config.xml" would become
				// "userdata/conf/config.xml".
				String resourcePath = name.substring(basePackagePath.length());
				try {
					// Directory entries end in "/" and become folders below the base location.
					if (resourcePath.endsWith("/")) {
						createFolder(baselocation + convertToFilePath(resourcePath));
					} else {
						// Any name ending in "class", such as a compiled class, is skipped.
						if (!resourcePath.endsWith("class")) {
							logger.info("writing resource :: " + resourcePath);
							writeFile(baselocation, resourcePath);
						} else {
							logger.info("omitting reosuce :: " + resourcePath);
						}
					}
				} catch (IOException e) {
					// A failing entry is logged and skipped, so the remaining entries are still
					// processed.
					logger.error("The resource '" + resourcePath + "' inside the util jar caused Problems!", e);
				}
			}
		}
	}

	private static void writeFile(String baseFolderPath, String resourcePath) throws IOException {

		if (!baseFolderPath.endsWith(File.separator)) {
			baseFolderPath = baseFolderPath + File.separator;
		}

		String resourceFilePath = convertToFilePath(resourcePath);

		String resourceFullPath = baseFolderPath + resourceFilePath;

		File file = new File(resourceFullPath);
		logger.info("file.getCanonicalPath() :: " + file.getCanonicalPath());
		// Only missing files are written; an existing copy, possibly edited, is left untouched.
		if (!file.exists()) {

			logger.info("Trying to create File '" + file.getCanonicalPath() + "'");

			try {

				// A relative name resolves against this class's package, so it reaches the same
				// jar entry that the loop found.
				InputStream is = clazz.getResourceAsStream(resourcePath);
				if (is.available() == 0) {
					//resource file is not loadable (maybe its (temporary!!))
				}
				logger.info("size of '" + resourceFullPath + "' " + is.available() + " in Bytes");
				OutputStream os = new FileOutputStream(file);

				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				byte[] buffer = new byte[BUFFER_SIZE];
				int read = is.read(buffer);
				while (read != -1) {
					os.write(buffer, 0, read);
					read = is.read(buffer);
				}
				is.close();
				os.close();

				if (file.getName().equals(TMP_FILE_NAME)) {
					file.delete();
					logger.info("removed temporary file " + file.getCanonicalPath());
				} else {
					logger.info(file.getCanonicalPath() + " written.");
				}
			} catch (Exception e) {
				logger.error("Default config file for " + resourcePath + " does NOT exist inside the util jar!", e);
			}
		} else {
			logger.info("File '" + file.getCanonicalPath() + "' already exists!");
		}

	}

	/**
	 * mkdirs also creates any missing parent folders.
	 */
	private static File createFolder(String folderLocation) throws IOException {
		
		File folder = new File(folderLocation);
		if (!folder.exists()) {
			logger.info("Folder '" + folder.getCanonicalPath() + "' does NOT exist");
			folder.mkdirs();
			logger.info("Created folder '" + folder.getCanonicalPath() + "'configuration files");
		} else {
			logger.info("Folder '" + folder.getCanonicalPath() + "' already exists");
		}
		return folder;
	}

	/**
	 * Rebuilds a "/"-separated resource path with the platform separator and appends one after
	 * every token, including the last, so "conf/a.xml" becomes "conf" + sep + "a.xml" + sep; empty
	 * segments from "//" are dropped because StringTokenizer skips them.
	 */
	private static String convertToFilePath(String resourcePath) {

		String resourceFilePath = "";

		StringTokenizer st = new StringTokenizer(resourcePath, "/");

		while (st.hasMoreTokens()) {
			resourceFilePath += st.nextToken() + File.separator;
		}

		return resourceFilePath;
	}

	/**
	 * Prints the package prefix and its platform-path form, then exits.
	 */
	public static void main(String[] argz) {
		String basePackagePath = clazz.getPackage().getName().replaceAll("\\W", "/");
		if (!basePackagePath.endsWith("/")) {
			basePackagePath = basePackagePath + "/";
		}
		System.out.println(basePackagePath);
		System.out.println(ConfigurationInitializer.convertToFilePath(basePackagePath));
		System.exit(0);
	}

}
