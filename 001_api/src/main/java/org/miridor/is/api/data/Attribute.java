/*
 * Models one parameter: a key, a default flag, input values, an optional min/max bound and the
 * Output entries produced for it. Each Output holds its produced values, display limits (fragment
 * count, length, tail weight), an optional Highlight and a validity flag. Clone gives an Attribute
 * fresh lists of values and of cloned Outputs, so copies made by cloneList can be edited without
 * changing the originals.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Attribut = inputParam - outputParam for ResultObjectListCreation <br>
 * <b>CAUTION:</b> Only one element per valueList is supported yet
 */
public class Attribute implements Serializable, Cloneable {

	private static final long serialVersionUID = 1717663506537508161L;
	private String key;
	private boolean useDefault;
	/**
	 * Starts empty, so callers that supply no list still get a usable, appendable list.
	 */
	private List<String> inputValues = new ArrayList<String>();
	private String minValue;
	private String maxValue;
	private List<Output> outputs = new ArrayList<Output>();

	/**
	 * Constructor without input values
	 * 
	 * @param key
	 * @param useDefault
	 *            tells that <code>key</code> means a default value.
	 */
	public Attribute(String key, boolean useDefault) {
		this(key, useDefault, null);
	}

	/**
	 * Constructor
	 * 
	 * @param key
	 * @param useDefault
	 *            tells that <code>key</code> means a default value.
	 * @param inputValues
	 */
	public Attribute(String key, boolean useDefault, List<String> inputValues) {
		this.key = key;
		this.useDefault = useDefault;
		// A null list keeps the empty default; a non-null list is stored as given, not copied, so
		// later changes by the caller show through.
		if (inputValues != null)
			this.inputValues = inputValues;
	}

	/**
	 * Add an Output object
	 * 
	 * @param o
	 *            Output
	 */
	public void addOutput(Output o) {
		this.outputs.add(o);
	}

	/**
	 * returns that <code>key</code> means a default value.
	 * 
	 * @return useDefault
	 */
	public boolean getUseDefault() {
		return this.useDefault;
	}

	/**
	 * Get the outputs
	 * 
	 * @return outputs
	 */
	public List<Output> getOutputs() {
		return this.outputs;
	}

	/**
	 * returns the input values
	 * 
	 * @return inputValues
	 */
	public List<String> getInputValues() {
		return this.inputValues;
	}

	/**
	 * set the first input value
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		// List.set needs an existing first element, so this throws IndexOutOfBoundsException while
		// inputValues is empty.
		this.inputValues.set(0, value);
	}

	/**
	 * set input values
	 * 
	 * @param inputValues
	 */
	public void setInputValues(List<String> inputValues) {
		if (inputValues != null)
			this.inputValues = inputValues;
	}

	public String getKey() {
		return this.key;
	}

	@Override
	public Object clone() {
		Attribute copy;
		try {
			// super.clone copies useDefault, minValue and maxValue; the lines below replace the
			// shared lists with new ones.
			copy = (Attribute) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		copy.key = new String(key);
		copy.inputValues = new ArrayList<String>();
		for (String s : inputValues) {
			copy.inputValues.add(new String(s));
		}
		copy.outputs = new ArrayList<Attribute.Output>();
		for (Output o : outputs) {
			copy.outputs.add((Output) o.clone());
		}
		return copy;
	}

	/**
	 * Each element is cloned, so neither the returned list nor its attributes share input or
	 * output lists with old.
	 */
	public static List<Attribute> cloneList(List<Attribute> old) {
		List<Attribute> copies = new ArrayList<Attribute>();
		for (Attribute a : old)
			copies.add((Attribute) a.clone());
		return copies;
	}

	public static class Output implements Serializable, Cloneable {
		private static final long serialVersionUID = 3463162339215336015L;
		private String name;
		private List<String> values = new ArrayList<String>();
		private Highlight highlight;
		/**
		 * Stays false until setValid is called; clone carries the current flag over.
		 */
		private boolean valid = false;

		private int maxFragments;
		private int maxLength;
		private float tailWeight;

		public Output(String name) {
			this(name, null, 0, 0, 0);
		}

		public Output(String name, Highlight highlight) {
			this(name, highlight, 0, 0, 0);
		}

		/**
		 * Chosen when both limits are ints: Output(n, h, 3, 200) gives maxFragments 3, maxLength
		 * 200 and tailWeight 0.
		 */
		public Output(String name, Highlight highlight, int maxFragments,
				int maxLength) {
			this(name, highlight, maxFragments, maxLength, 0);
		}

		/**
		 * Chosen when the fourth argument is a float: Output(n, h, 200, 0.5f) gives maxLength 200,
		 * tailWeight 0.5 and maxFragments 0.
		 */
		public Output(String name, Highlight highlight, int maxLength,
				float tailWeight) {
			this(name, highlight, 0, maxLength, tailWeight);
		}

		private Output(String name, Highlight highlight, int maxFragments,
				int maxLength, float tailWeight) {
			this.name = name;
			this.highlight = highlight;
			this.maxLength = maxLength;
			this.tailWeight = tailWeight;
			this.maxFragments = maxFragments;
		}

		public String getValue() {
			// Returns the first value, or an empty string when nothing has been set yet.
			if (this.values.size() > 0) {
				return this.values.get(0);
			} else {
				return "";
			}
		}

		public List<String> getValues() {
			return this.values;
		}

		public void setValue(String value) {
			// Inserts at the front rather than replacing, so older values move back. After
			// setValue("a") then setValue("b"), getValue returns "b" and values is [b, a].
			this.values.add(0, value);
		}

		public void setValues(List<String> values) {
			if (values != null) {
				this.values = values;
			}
		}

		public int getMaxLength() {
			return this.maxLength;
		}

		public String getName() {
			return this.name;
		}

		public int getMaxFragments() {
			return this.maxFragments;
		}

		public float getTailWeight() {
			return this.tailWeight;
		}

		public Highlight getHighlight() {
			return this.highlight;
		}

		public boolean isValid() {
			return valid;
		}

		public void setValid(boolean valid) {
			this.valid = valid;
		}

		@Override
		public Object clone() {
			Output copy;
			try {
				copy = (Output) super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
			copy.name = new String(this.name);
			copy.values = new ArrayList<String>();
			for (String s : this.values) {
				copy.values.add(new String(s));
			}
			// A null highlight stays null; otherwise the copy gets its own clone.
			if (highlight != null)
				copy.highlight = (Highlight) highlight.clone();
			else
				copy.highlight = null;
			return copy;
		}
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}
}
