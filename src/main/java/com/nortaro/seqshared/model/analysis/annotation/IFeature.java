/*
 * Read-only view of a feature: its interval and its referenced sequence element, added to the
 * name, type and uid.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.core.primitives.Interval;

public interface IFeature extends IAnnotationModelElement {
	public Interval getInterval();
	public INtSequenceElement getSeqReference();
}
