/* Stand-in for j-interop's JIVariant (the served j-interop lacks the org.jinterop.dcom.win32 package GenesisWorldCrawler imports): written from its caller GenesisWorldCrawler in 002_backend. */
package org.jinterop.dcom.core;

import java.util.Date;

/**
 * A COM VARIANT: a value with its type.
 */
public class JIVariant {

	public static final int VT_NULL = 1;
	static final int VT_I4 = 3, VT_DATE = 7, VT_BSTR = 8, VT_BOOL = 11, VT_ARRAY_UI1 = 0x2011;

	final Object value;
	private final int type;

	JIVariant(Object value, int type) {
		this.value = value;
		this.type = type;
	}

	public JIVariant(String value) {
		this(new JIString(value), VT_BSTR);
	}

	public JIVariant(int value) {
		this(Integer.valueOf(value), VT_I4);
	}

	public JIVariant(boolean value) {
		this(Boolean.valueOf(value), VT_BOOL);
	}

	public int getType() {
		return type;
	}

	public int getObjectAsInt() {
		// A value of another type throws ClassCastException here, where j-interop throws
		// JIException.
		return (Integer) value;
	}

	public JIString getObjectAsString() {
		return (JIString) value;
	}

	public Date getObjectAsDate() {
		return (Date) value;
	}
}
