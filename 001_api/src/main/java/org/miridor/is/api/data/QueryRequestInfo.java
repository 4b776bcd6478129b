package org.miridor.is.api.data;

import java.io.Serializable;

/**
 * A query request handed to the rendering server (see RenderingInterface#doQueryRequest).
 */
public class QueryRequestInfo implements Serializable {
	/**
	 * Kept at 1 so requests serialized before a compatible change stay readable.
	 */
	private static final long serialVersionUID = 1L;
}
