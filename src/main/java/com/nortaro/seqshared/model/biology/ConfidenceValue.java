package com.nortaro.seqshared.model.biology;

/**
 * The confidence (quality value) of one monomer. NULL_QV stands for a monomer that has none.
 */
public class ConfidenceValue implements Cloneable {

	public static final ConfidenceValue NULL_QV = new ConfidenceValue(-1);

	private final int value;

	ConfidenceValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The value, or 0 where it is negative (NULL_QV).
	 */
	public int getPositiveValue() {
		return value < 0 ? 0 : value;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError("Could not super.clone() in ConfidenceValue");
		}
	}

	public boolean equals(Object o) {
		return o instanceof ConfidenceValue && ((ConfidenceValue) o).value == value;
	}

	public int hashCode() {
		return value;
	}

	public String toString() {
		return Integer.toString(value);
	}
}
