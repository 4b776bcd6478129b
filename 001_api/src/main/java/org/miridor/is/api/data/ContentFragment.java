package org.miridor.is.api.data;

import java.io.Serializable;

/**
 * Represents the description fragments of the ResultObjects. This class is
 * useful to reduce information load for the client.
 */
public class ContentFragment implements Serializable {
	/**
	 * Immutable text piece of a result description, marked as highlighted or plain.
	 */
	private static final long serialVersionUID = -5392661656097301404L;
	private boolean highlighted;
	private String text;

	public ContentFragment(String text, boolean highlighted) {
		this.highlighted = highlighted;
		this.text = text;
	}

	public boolean isHighlighted() {
		return this.highlighted;
	}

	public String getText() {
		return this.text;
	}
}
