package com.nortaro.seqshared.model.biology.nucleotide;

import com.nortaro.seqshared.model.biology.InvalidIubCodeException;

/**
 * Hands out the MixedNt of a letter, a mask or a set of flags; there is one instance of each set.
 */
public class MonomerFactory {

	private static final MixedNt[] NTS = new MixedNt[32];

	static {
		for (int i = 0; i < NTS.length; i++)
			NTS[i] = new MixedNt(i & 15, i > 15);
	}

	static MixedNt getMixedNt(int mask, boolean space) {
		return NTS[mask + (space ? 16 : 0)];
	}

	/**
	 * The MixedNt of an IUB letter of either case, '-' (the space) or '?' (the empty set).
	 */
	public static MixedNt getMixedNt(char code) throws InvalidIubCodeException {
		if (code == '-')
			return getSpaceMonomer();
		int mask = MixedNt.IUB_CODES.indexOf(Character.toUpperCase(code));
		if (mask < 0)
			throw new InvalidIubCodeException("'" + code + "' is not an IUB code");
		return getMixedNt(mask, false);
	}

	/**
	 * The MixedNt whose base mask (its hashCode) is code.
	 */
	public static MixedNt getMixedNt(byte code) {
		return getMixedNt(code & 15, false);
	}

	/**
	 * The empty set, to sum bases into.
	 */
	public static MixedNt getMixedNt() {
		return getEmptyMonomer();
	}

	/**
	 * The set of the flagged bases and space; the last flag names nothing of this alphabet and
	 * is not read.
	 */
	public static MixedNt getMixedNt(boolean a, boolean c, boolean g, boolean t, boolean space, boolean unused) {
		return getMixedNt((a ? MixedNt.A : 0) | (c ? MixedNt.C : 0) | (g ? MixedNt.G : 0) | (t ? MixedNt.T : 0), space);
	}

	public static MixedNt getSpaceMonomer() {
		return getMixedNt(0, true);
	}

	public static MixedNt getEmptyMonomer() {
		return getMixedNt(0, false);
	}
}
