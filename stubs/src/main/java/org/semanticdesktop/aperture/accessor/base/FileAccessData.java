/* Stand-in for the Aperture framework's FileAccessData (not served by any registry here): written from its callers in 003_index (IndexServiceImpl) and 002_backend (CrawlerFactory). */
package org.semanticdesktop.aperture.accessor.base;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.semanticdesktop.aperture.accessor.AccessData;

/**
 * AccessData kept in one file, so it survives a restart. Nothing is read or written until
 * initialize and store are called.
 */
public class FileAccessData implements AccessData {

	private final File file;
	private Map<String, Map<String, String>> data = new HashMap<String, Map<String, String>>();

	/**
	 * Access data stored in the given file (created with its folders on the first store).
	 */
	public FileAccessData(File file) {
		this.file = file;
	}

	@SuppressWarnings("unchecked")
	public void initialize() throws IOException {
		data = new HashMap<String, Map<String, String>>();
		if (file.isFile()) {
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			try {
				data = (Map<String, Map<String, String>>) in.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			} finally {
				in.close();
			}
		}
	}

	public void store() throws IOException {
		File folder = file.getAbsoluteFile().getParentFile();
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cannot create folder " + folder);
		}
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			out.writeObject(data);
		} finally {
			out.close();
		}
	}

	public void clear() throws IOException {
		data.clear();
		if (file.exists() && !file.delete()) {
			throw new IOException("Cannot delete " + file);
		}
	}

	public String get(String id, String key) {
		Map<String, String> values = data.get(id);
		return values == null ? null : values.get(key);
	}

	public void put(String id, String key, String value) {
		Map<String, String> values = data.get(id);
		if (values == null) {
			values = new HashMap<String, String>();
			data.put(id, values);
		}
		values.put(key, value);
	}

	public void remove(String id) {
		data.remove(id);
	}

	public boolean isKnownId(String id) {
		return data.containsKey(id);
	}

	public Set<String> getStoredIDs() {
		return new HashSet<String>(data.keySet());
	}
}
