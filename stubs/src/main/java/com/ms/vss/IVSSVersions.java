/* Stand-in for IVSSVersions of Visual SourceSafe's COM automation (com.ms.vss, a Windows COM server no registry serves): written from its caller in 002_backend (SourceSafeCrawler). */
package com.ms.vss;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The versions of a file, newest first, handed out in batches.
 */
public class IVSSVersions {

	private List<IVSSVersion> versions;

	private int next;

	IVSSVersions(List<IVSSVersion> versions) {
		this.versions = versions;
	}

	/** The next versions, at most count of them; empty when all were handed out. */
	public Collection<IVSSVersion> getNext(int count) {
		int end = (int) Math.min(versions.size(), (long) next + count);
		List<IVSSVersion> batch = new ArrayList<IVSSVersion>(versions.subList(next, end));
		next = end;
		return batch;
	}
}
