/*
 * Annotation element that carries a nucleotide sequence.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.biology.NtSequence;

public interface INtSequenceElement extends IAnnotationModelElement {
	public NtSequence getSequence();
}
