/* Stand-in for IVSSItem of Visual SourceSafe's COM automation (com.ms.vss, a Windows COM server no registry serves): written from its caller in 002_backend (SourceSafeCrawler). A project is a folder, a file is a file whose versions, oldest first, are the lines "yyyy-MM-dd HH:mm:ss<TAB>user<TAB>comment[<TAB>label<TAB>label comment]" of the plain file "<name>.versions" beside it; the file holds the latest version's content. */
package com.ms.vss;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.jacob.com.ComFailException;

/**
 * A project (type 0) or file (type 1) of a SourceSafe database.
 */
public class IVSSItem {

	static final String VERSIONS = ".versions";

	private File file;

	private String spec;

	IVSSItem(File file, String spec) {
		this.file = file;
		this.spec = spec;
	}

	/** 0 for a project, 1 for a file. */
	public int getType() {
		return file.isDirectory() ? 0 : 1;
	}

	public String getSpec() {
		return spec;
	}

	public String getName() {
		return file.getName();
	}

	/** The projects and files of a project, by name. */
	public IVSSItems getItems(boolean includeDeleted) {
		// includeDeleted is ignored here; SourceSafe then also lists deleted items.
		List<IVSSItem> items = new ArrayList<IVSSItem>();
		File[] files = file.listFiles();
		Arrays.sort(files);
		for (File child : files) {
			if (!child.getName().endsWith(VERSIONS)) {
				items.add(new IVSSItem(child, spec + (spec.endsWith("/") ? "" : "/") + child.getName()));
			}
		}
		return new IVSSItems(items);
	}

	/** Writes the latest version of the file to the local path. */
	public void get(String localPath, int flags) {
		try {
			// flags are ignored here; SourceSafe reads them as get options.
			Files.copy(file.toPath(), new File(localPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new ComFailException("Could not get " + spec + ": " + e);
		}
	}

	/** The number of the latest version, 0 for a file without versions. */
	public int getVersionNumber() {
		return readVersions().size();
	}

	/** The versions of the file, newest first. */
	public IVSSVersions getVersions(int flags) {
		List<IVSSVersion> versions = readVersions();
		Collections.reverse(versions);
		return new IVSSVersions(versions);
	}

	private List<IVSSVersion> readVersions() {
		List<IVSSVersion> versions = new ArrayList<IVSSVersion>();
		File list = new File(file.getPath() + VERSIONS);
		if (!list.isFile()) {
			return versions;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().length() > 0) {
					String[] f = Arrays.copyOf(line.split("\t", 5), 5);
					versions.add(new IVSSVersion(versions.size() + 1, format.parse(f[0].trim()), f[1], f[2], f[3], f[4]));
				}
			}
		} catch (IOException | ParseException e) {
			throw new ComFailException("Unreadable versions of " + spec + ": " + e);
		}
		return versions;
	}
}
