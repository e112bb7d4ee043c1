/*
 * An amino acid sequence on CVsequence's paired monomer and confidence lists, supplying the
 * protein alphabet's space, empty monomer and new-sequence factory that generic Sequence code such
 * as getSubsequence relies on.
 */
package com.nortaro.seqshared.model.biology;

import com.nortaro.seqshared.model.biology.peptide.AminoAcid;
import com.nortaro.seqshared.model.biology.peptide.MixedAA;

import java.util.ArrayList;

/**
 * An amino acid (protein) sequence, each residue with an optional confidence value.
 */
public class AASequence extends CVsequence {

	public AASequence(int capacity) {
		super(new ArrayList(capacity), new ArrayList(capacity));
	}

	public Sequence getNew(int capacity) {
		return new AASequence(capacity);
	}

	public Monomer getSpace() {
		MixedAA space = new MixedAA();
		// The space is a one-member MixedAA of '-', so its isSpace is true.
		space.add(new AminoAcid('-', null));
		return space;
	}

	public Monomer getEmptyMonomer() {
		return new MixedAA();
	}
}
