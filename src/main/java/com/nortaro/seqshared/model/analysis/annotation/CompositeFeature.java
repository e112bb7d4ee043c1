/*
 * Abstract Feature subtype that passes its name and type straight to Feature.
 */
package com.nortaro.seqshared.model.analysis.annotation;

public abstract class CompositeFeature extends Feature {
	public CompositeFeature(String name, String type) {
		super(name, type);
	}
}
