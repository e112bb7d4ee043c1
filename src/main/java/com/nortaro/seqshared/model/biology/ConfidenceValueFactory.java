package com.nortaro.seqshared.model.biology;

/**
 * Makes the ConfidenceValue of an integer quality value.
 */
public class ConfidenceValueFactory {

	public static ConfidenceValue getConfidenceValue(int value) {
		return new ConfidenceValue(value);
	}
}
