/* Stand-in for IVSSDatabase of Visual SourceSafe's COM automation (com.ms.vss, a Windows COM server no registry serves): written from its caller in 002_backend (SourceSafeCrawler). The database is a folder on disk: projects are folders, files are files, and each file's versions are the lines of the plain file "<name>.versions" beside it (see IVSSItem). */
package com.ms.vss;

import java.io.File;

import com.jacob.com.ComFailException;

/**
 * A SourceSafe database, opened on its folder.
 */
public class IVSSDatabase {

	private File root;

	/** Creates the database object of the COM class with the given program id. */
	public IVSSDatabase(String progId) {
	}

	/** Opens the database folder; the user and password are not checked. */
	public void open(String iniPath, String userName, String password) {
		// The path is taken as the folder itself; SourceSafe's open takes the srcsafe.ini file.
		File folder = new File(iniPath);
		if (!folder.isDirectory()) {
			throw new ComFailException("No SourceSafe database folder: " + iniPath);
		}
		root = folder;
	}

	/** The project or file of a spec such as "$/" or "$/project/file.txt". */
	public IVSSItem getVSSItem(String spec) {
		File file = spec.startsWith("$/") ? new File(root, spec.substring(2)) : null;
		if (file == null || !file.exists()) {
			throw new ComFailException("No SourceSafe item " + spec);
		}
		return new IVSSItem(file, spec);
	}

	/** Releases the database. */
	public void dispose() {
		root = null;
	}
}
