/*
 * SequenceFeature with type "GenericVariant", which FeatureFactory maps back to this class.
 */
package com.nortaro.seqshared.model.analysis.annotation;

public class GenericSequenceFeature extends SequenceFeature {
	
	public GenericSequenceFeature(String name) {
		super(name, "GenericVariant");
	}

}
