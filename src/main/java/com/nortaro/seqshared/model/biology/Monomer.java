package com.nortaro.seqshared.model.biology;

import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

/**
 * One position of a sequence: a residue, a mixture of residues, the space (gap) or the empty
 * monomer. Monomers are values: sums and differences are new monomers.
 */
public abstract class Monomer implements Cloneable, DeepCloneable {

	public abstract char toChar();

	/**
	 * True for the space (gap) alone.
	 */
	public abstract boolean isSpace();

	/**
	 * True when the monomer holds no residue: the empty monomer and the space.
	 */
	public abstract boolean isEmpty();

	/**
	 * True when the two are equal or share a residue.
	 */
	public abstract boolean matches(Monomer monomer);

	/**
	 * True when every residue (and the space) of monomer is in this one.
	 */
	public abstract boolean contains(Monomer monomer);

	public abstract Monomer getSum(Monomer monomer);

	public abstract Monomer getDifference(Monomer monomer);

	public String getName() {
		return toString();
	}

	public String getThreeLetterCode() {
		return toString();
	}

	public String toString() {
		return String.valueOf(toChar());
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError("Could not super.clone() in Monomer");
		}
	}

	public DeepCloneable deepCloneUsing(CloneUniquenessManager uniquenessMgr) {
		return (DeepCloneable) clone();
	}
}
