package com.nortaro.seqshared.model.analysis.comparer.variants;

import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

/**
 * Variant representing insertion of sequence.
 */

public abstract class InsertionVariant extends Variant implements Cloneable, DeepCloneable
{
    protected int position;	// Position AFTER which sequence is inserted 
    protected Sequence substring;
    protected static int MAX_LEN_INSERTION_STRING=10000;

	/**
	 * Instantiates a new insertion variant.
	 */
	protected InsertionVariant() {
	}

	/**
	 * Position may be -1, an insertion ahead of the first element, up to size-1. The codes are 1
	 * below -1, 2 at or past size, and 4 for no substring. The inserted residues are not checked
	 * against the reference.
	 */
	public int checkWith(Sequence reference) {
		int n = reference.size();
		if ((getPosition() < -1))
			return POSITION_TOO_SMALL;
		if ((getPosition() >= n))
			return POSITION_TOO_LARGE;
		if (substring == null)
			return NULL_SUBSTRING;
		return OK;
	}

	/**
	 * Insertions sort after substitutions and before every other type, including deletions, which
	 * agrees with DeletionVariant.compareTo returning 1 against insertions.
	 */
	public int compareTo(Object that) {
		if (that instanceof InsertionVariant) {
			InsertionVariant variant = (InsertionVariant) that;
			if (getPosition() < variant.getPosition())
				return -1;
			if (getPosition() > variant.getPosition())
				return 1;
			String thisStr = substring.toString();
			String thatStr = variant.substring.toString();
			return thisStr.compareTo(thatStr);
		} else if (that instanceof SubstitutionVariant) {
			return 1;
		} else
			return -1;
	}

	/**
	 * True for the same class at the same position when this inserted sequence contains that one.
	 */
	public boolean contains(Variant variant) {
		if (variant.getClass() != getClass())
			return false;
		InsertionVariant that = (InsertionVariant) variant;
		return (getPosition() == that.getPosition()) && this.substring.contains(that.substring);
	}

	/**
	 * Unlike deletions, duplicates here requires identical residues, not just equal length.
	 */
	public boolean duplicates(Object object) {
		return equals(object);
	}

	public boolean equals(Object object) {
		if (object instanceof InsertionVariant) {
			InsertionVariant that = (InsertionVariant) object;
			return (that.getPosition() == getPosition()) && this.substring.equals(that.substring);
		}
		return false;
	}

	public int hashCode() {
		return java.util.Objects.hash(getPosition(), substring);
	}
	
	/**
	 * A one-element insert has no mean confidence value, so callers use that element's value
	 * instead.
	 */
	public boolean hasMeanConfidenceValue() {
		//Check the length of the substring.  If it is only 1 nt long, use the
		//confidence value from that nt as the overall variant quality. 
		//If it is longer than 1 nt, use the mean confidence value.
		if (substring.size() > 1)
			return true;
		return false;
	}

	public int getNumPositions() {
		return substring.size();
	}

	public int getPosition() {
		return position;
	}
	
	public void setPosition(int position)
	{
		this.position = position;
	}

	/**
	 * Gets the inserted sequence.
	 *
	 * @return the inserted sequence
	 */
	public Sequence getInsertedSequence() {
		return substring;
	}

	/**
	 * Always 0 and leaves substring untouched, since inserted residues have no counterpart in the
	 * reference.
	 */
	public int reconcileWith(Sequence reference) {
		return OK;
	}

	public String toString() {
		return "Insert "+substring+" after position "+getPosition();
	}

	protected Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError("Could not super.clone() in InsertionVariant");
		}
	}

	public DeepCloneable deepCloneUsing(CloneUniquenessManager manager) {
		InsertionVariant copy = (InsertionVariant) clone();
		copy.substring = (Sequence) manager.getClone(substring);
		return copy;
	}
}
