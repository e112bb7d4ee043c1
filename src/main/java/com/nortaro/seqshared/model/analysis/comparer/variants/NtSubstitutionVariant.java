/*
 * Single-nucleotide substitution written as offset position, original base, > and new base;
 * position 41, offset 1 and monomers printing as A and G give 42A>G, and toWtcHuGo returns the
 * same.
 */
package com.nortaro.seqshared.model.analysis.comparer.variants;

import com.nortaro.seqshared.model.biology.ConfidenceValue;
import com.nortaro.seqshared.model.biology.Monomer;

public class NtSubstitutionVariant extends SubstitutionVariant
{
	public NtSubstitutionVariant(int position, Monomer from, Monomer to)
	{
		this.position = position;
		this.from = from;
		this.to = to;
		this.confidenceValue = ConfidenceValue.NULL_QV;
	}
	
	public boolean isAminoAcid()
	{
		return false;
	}

	public String toHuGo(int offset)
	{
		final int lPos = getPosition()+offset;
		return lPos + from.toString() + ">" + to.toString();
	}

	public String toWtcHuGo(int offset) {
	    return toHuGo(offset);
	}
}
