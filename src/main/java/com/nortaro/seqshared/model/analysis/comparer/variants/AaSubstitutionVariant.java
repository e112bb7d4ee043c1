/*
 * Single amino-acid substitution written as the original residue, the offset position and the new
 * residue. toHuGo and toWtcHuGo give the same Monomer.toString form, while toHugo selects
 * three-letter codes or full names through the integer constants declared here.
 * updateForNewSequence replaces only the original residue with the one at the same position in a
 * new protein sequence, leaving the new residue unchanged.
 */
package com.nortaro.seqshared.model.analysis.comparer.variants;

import com.nortaro.seqshared.model.biology.AASequence;
import com.nortaro.seqshared.model.biology.ConfidenceValue;
import com.nortaro.seqshared.model.biology.Monomer;

/**
 * The Class AaSubstitutionVariant.
 */
public class AaSubstitutionVariant extends SubstitutionVariant {
	
	/** The Constant IUB_HUGO. */
	public static final int IUB_HUGO = 0;
	
	/** The Constant THREE_LETTER_HUGO. */
	public static final int THREE_LETTER_HUGO = 1;
	public static final int FULL_NAME_HUGO = 2;

	/**
	 * Instantiates a new aa substitution variant.
	 *
	 * @param position the position
	 * @param from the from
	 * @param to the to
	 */
	public AaSubstitutionVariant(int position, Monomer from, Monomer to) {
		this.position = position;
		this.from = from;
		this.to = to;
		this.confidenceValue = ConfidenceValue.NULL_QV;
	}

	public boolean isAminoAcid() {
		return true;
	}

	public String toHuGo(int offset) {
		final int lPos = getPosition() + offset;
		return from.toString() + lPos + to.toString();
	}
	
	public String toWtcHuGo(int offset) {
		final int lPos = getPosition() + offset;
		return from.toString() + lPos + to.toString();
	}

	public String toHugo(int offset, int aaRep) {
		final int lPos = getPosition() + offset;
		// Any value other than 1 or 2, including IUB_HUGO, takes the default branch and matches
		// toHuGo.
		switch (aaRep) {
		case THREE_LETTER_HUGO:
			return from.getThreeLetterCode() + lPos + to.getThreeLetterCode();
		case FULL_NAME_HUGO:
			return from.getName() + lPos + to.getName();
		default:
			return from.toString() + lPos + to.toString();
		}
	}

	public void updateForNewSequence(AASequence aaSequence)
	{
		from = aaSequence.monomerAt(position);
	}
}
