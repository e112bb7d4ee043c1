/*
 * Shared base for deletion variants, holding the start position and the deleted monomers and
 * supplying validation, ordering, containment, equality and cloning. checkWith tests the stored
 * substring against a reference sequence, and reconcileWith overwrites it from one. Subclasses
 * supply the notation formatting and set the confidence value.
 */
package com.nortaro.seqshared.model.analysis.comparer.variants;

import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * The Class DeletionVariant.
 */
public abstract class DeletionVariant extends Variant implements Cloneable, DeepCloneable
{
	protected int position;
	protected Sequence substring;
	/**
	 * Deleted runs longer than this many monomers are shortened when subclasses format notation.
	 */
	protected static int MAX_LEN_DELETION_STRING=10000;
	
	/**
	 * Instantiates a new deletion variant.
	 */
	protected DeletionVariant() {
	}
	
	/**
	 * The checks run in order so each can assume the earlier ones passed; the length check keeps
	 * j.next() from running past the end of the reference.
	 */
	public int checkWith(Sequence reference) {
		final int n = reference.size();
		if ((getPosition() < 0))
			return POSITION_TOO_SMALL;
		if ((getPosition() >= n))
			return POSITION_TOO_LARGE;
		if (substring == null)
			return NULL_SUBSTRING;
		if (getPosition() + substring.size() > reference.size())
			return SUBSTRING_TOO_LONG;
		Iterator i = substring.iterator();
		ListIterator j = reference.listIterator(getPosition());
		while (i.hasNext()) {
			if (!i.next().equals(j.next()))
				return NOT_EQUAL;
		}
		return OK;
	}

	/**
	 * Deletions sort after substitutions and insertions and before any other type; equal positions
	 * fall back to string order of the deleted text.
	 */
	public int compareTo(Object that) {
		if (that instanceof DeletionVariant) {
			DeletionVariant variant = (DeletionVariant) that;
			if (getPosition() < variant.getPosition())
				return -1;
			if (getPosition() > variant.getPosition())
				return 1;
			String thisStr = substring.toString();
			String thatStr = variant.substring.toString();
			return thisStr.compareTo(thatStr);
		} else if (that instanceof SubstitutionVariant) {
			return 1;
		} else if (that instanceof InsertionVariant) {
			return 1;
		} else
			return -1;
	}

	public boolean contains(Variant variant) {
		if (variant.getClass() != getClass())
			return false;
		DeletionVariant that = (DeletionVariant) variant;
		int m = substring.size();
		int n = that.substring.size();
		int thatEndPos = that.getPosition() + n - 1;  // Last position of deletion under consideration
		int thisEndPos = getPosition() + m - 1;       // Last position of this deletion
		if ((this.getPosition() > that.getPosition()) || (thatEndPos > thisEndPos))
			return false;        // Return FALSE unless "this" contains "that"
		// i is the offset of that deletion inside this one: this at 10 deleting 5 and that at 12
		// deleting 2 compares this monomers 2 and 3 with that monomers 0 and 1.
		int i = that.getPosition() - getPosition();
		for (int j = 0; j < n; j++) {
			if (!substring.monomerAt(i).equals(that.substring.monomerAt(j)))
				return false;
			i++;
		}
		return true;
	}

	/**
	 * Unlike equals, only position and length are compared, so deletions of the same span with
	 * different residues count as duplicates.
	 */
	public boolean duplicates(Object object) {
		if (object instanceof DeletionVariant) {
			DeletionVariant that = (DeletionVariant) object;
			return (getPosition() == that.getPosition()) && (substring.size() == that.substring.size());
		}
		return false;
	}

	public boolean equals(Object object) {
		if (object instanceof DeletionVariant) {
			DeletionVariant that = (DeletionVariant) object;
			return (that.getPosition() == getPosition()) && this.substring.equals(that.substring);
		}
		return false;
	}

	public int hashCode() {
		return java.util.Objects.hash(getPosition(), substring);
	}
	
	public boolean hasMeanConfidenceValue() {
		return true;
	}

	public int getNumPositions() {
		return substring.size();
	}

	public int getPosition()
	{
		return position;
	}
	
	public void setPosition(int position)
	{
		this.position = position;
	}

	/**
	 * Gets the deleted sequence.
	 *
	 * @return the deleted sequence
	 */
	Sequence getDeletedSequence() {
		return substring;
	}

	/**
	 * Takes the reference residues over the same span, keeping position and length, and reports OK
	 * without checking them.
	 */
	public int reconcileWith(Sequence reference) {
		substring = reference.getSubsequence(getPosition(), getPosition() + substring.size());
		return OK;
	}

	public String toString() {
		final int endPosition = getPosition() + substring.size() - 1;
		if (getPosition() < endPosition) {
			return "Delete "+substring+" from positions "+getPosition()+" through "+endPosition;
        } else {
            return "Delete "+substring+" from position "+getPosition();
		}
	}

	protected Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError("Could not super.clone() in DeletionVariant");
		}
	}

	/**
	 * The shallow clone shares the substring, so it is swapped for the copy the manager returns.
	 */
	public DeepCloneable deepCloneUsing(CloneUniquenessManager manager) {
		DeletionVariant copy = (DeletionVariant) clone();
		copy.substring = (Sequence) manager.getClone(substring);
		return copy;
	}

}
