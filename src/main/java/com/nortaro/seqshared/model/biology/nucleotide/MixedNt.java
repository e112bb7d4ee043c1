package com.nortaro.seqshared.model.biology.nucleotide;

import com.nortaro.seqshared.model.biology.Monomer;

/**
 * A set of the bases A, C, G and T, with or without the space: a pure base, an IUB mixture, N,
 * the space or the empty set. Sets sum, intersect and subtract as sets. Letters: the IUB code,
 * in lower case when the space is in the set too; '-' for the space alone, '?' for the empty set.
 * Instances come from MonomerFactory.
 */
public class MixedNt extends Monomer {

	/**
	 * Bit masks of the bases; the mask of a set is the sum of its bases' masks.
	 */
	public static final int A = 1, C = 2, G = 4, T = 8;

	/**
	 * The IUB letter of each mask.
	 */
	static final String IUB_CODES = "?ACMGRSVTWYHKDBN";

	private final int mask;
	private final boolean space;

	MixedNt(int mask, boolean space) {
		this.mask = mask;
		this.space = space;
	}

	public boolean isPure() {
		return !space && Integer.bitCount(mask) == 1;
	}

	/**
	 * True for N, which may be any base.
	 */
	public boolean isAmbiguity() {
		return mask == 15;
	}

	public boolean isTriAllelic() {
		return Integer.bitCount(mask) == 3;
	}

	public boolean isSpace() {
		return space && mask == 0;
	}

	public boolean isEmpty() {
		return mask == 0;
	}

	public boolean matches(Monomer monomer) {
		return equals(monomer) || (mask & ((MixedNt) monomer).mask) != 0;
	}

	public boolean contains(Monomer monomer) {
		MixedNt nt = (MixedNt) monomer;
		return (nt.mask & ~mask) == 0 && (space || !nt.space);
	}

	public Monomer getSum(Monomer monomer) {
		MixedNt nt = (MixedNt) monomer;
		return MonomerFactory.getMixedNt(mask | nt.mask, space || nt.space);
	}

	public MixedNt getIntersection(Monomer monomer) {
		MixedNt nt = (MixedNt) monomer;
		return MonomerFactory.getMixedNt(mask & nt.mask, space && nt.space);
	}

	public Monomer getDifference(Monomer monomer) {
		MixedNt nt = (MixedNt) monomer;
		return MonomerFactory.getMixedNt(mask & ~nt.mask, space && !nt.space);
	}

	/**
	 * The complementary bases (A and T, C and G swap); the space stays.
	 */
	public MixedNt getComplement() {
		return MonomerFactory.getMixedNt(Integer.reverse(mask) >>> 28, space);
	}

	public char toChar() {
		if (mask == 0)
			return space ? '-' : '?';
		char code = IUB_CODES.charAt(mask);
		return space ? Character.toLowerCase(code) : code;
	}

	public boolean equals(Object o) {
		return o instanceof MixedNt && ((MixedNt) o).mask == mask && ((MixedNt) o).space == space;
	}

	/**
	 * The 4-bit mask of the bases (0 to 15).
	 */
	public int hashCode() {
		return mask;
	}
}
