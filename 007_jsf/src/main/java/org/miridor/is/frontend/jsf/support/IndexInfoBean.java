/*
 * Fetches IndexInfo from the service on first use and caches it. A failure prints the stack trace
 * and leaves the field null, so the next call tries again.
 */
package org.miridor.is.frontend.jsf.support;

import org.miridor.is.api.data.IndexInfo;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.osgi.IndexInfoService;

public class IndexInfoBean {
	private IndexInfoService indexInfoService;
	private IndexInfo indexInfo;

	public void setIndexInfoService(IndexInfoService indexInfoService) {
		this.indexInfoService = indexInfoService;
	}

	public IndexInfo getIndexInfo() {
		if (indexInfo == null) {
			try {
				indexInfo = indexInfoService.getIndexInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		// indexInfo stays null when the service call failed
		if (indexInfo != null) {
			// Runs on every call, not just the first, printing each MIME type term's entity, name
			// and frequency.
			for (TermFreq m : indexInfo.getMimeTypeInfo()) {
				System.out.println(m.getEntity() + " " + m.getName() + " (" + m.getFreq()+")");
				
			}
		}
		return indexInfo;
	}

}
