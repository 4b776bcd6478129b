/* Stand-in for IVSSItems of Visual SourceSafe's COM automation (com.ms.vss, a Windows COM server no registry serves): written from its caller in 002_backend (SourceSafeCrawler). */
package com.ms.vss;

import java.util.Collection;

/**
 * The projects and files of a project.
 */
public class IVSSItems {

	private Collection<IVSSItem> items;

	IVSSItems(Collection<IVSSItem> items) {
		this.items = items;
	}

	public Collection<IVSSItem> getCollection() {
		return items;
	}
}
