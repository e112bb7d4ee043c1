/*
 * Concrete Feature with type "generic", which FeatureFactory maps back to this class.
 */
package com.nortaro.seqshared.model.analysis.annotation;

public class GenericFeature extends Feature {
	public GenericFeature(String name) {
		super(name, "generic");
	}
}
