package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.biology.NtSequence;

/**
 * An alignment of sequences against a reference. The aligned reference is kept apart from the
 * rows that iterator() gives.
 */
public class ReferenceAlignment extends Alignment {

	private AlignedSequence alignedReference;

	public ReferenceAlignment(NtSequence reference) {
		alignedReference = new AlignedSequence(reference);
	}

	public AlignedSequence getAlignedReference() {
		return alignedReference;
	}
}
