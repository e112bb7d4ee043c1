package com.nortaro.seqshared.model.biology;

import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * An ordered list of monomers of one alphabet. toString gives one letter a monomer.
 */
public abstract class Sequence implements Cloneable, DeepCloneable {

	/**
	 * The monomers; for a view of another sequence, a sublist of that sequence's list.
	 */
	protected List monomers;

	protected Sequence(List monomers) {
		this.monomers = monomers;
	}

	/**
	 * An empty sequence of the same kind, with room for capacity monomers.
	 */
	public abstract Sequence getNew(int capacity);

	/**
	 * The space (gap) monomer of this sequence's alphabet.
	 */
	public abstract Monomer getSpace();

	/**
	 * The monomer of this sequence's alphabet that holds no residue.
	 */
	public abstract Monomer getEmptyMonomer();

	public int size() {
		return monomers.size();
	}

	public Monomer monomerAt(int index) {
		return (Monomer) monomers.get(index);
	}

	public char charAt(int index) {
		return monomerAt(index).toChar();
	}

	public void add(Monomer monomer) {
		monomers.add(monomer);
	}

	public Iterator iterator() {
		return monomers.iterator();
	}

	/**
	 * Its set replaces a monomer in place.
	 */
	public ListIterator listIterator(int index) {
		return monomers.listIterator(index);
	}

	/**
	 * A new sequence holding a copy of positions start to end - 1.
	 */
	public Sequence getSubsequence(int start, int end) {
		Sequence subsequence = getNew(end - start);
		for (int i = start; i < end; i++)
			subsequence.add(monomerAt(i));
		return subsequence;
	}

	public String substring(int start, int end) {
		return toString().substring(start, end);
	}

	/**
	 * True when the letters of sequence stand in this one.
	 */
	public boolean contains(Sequence sequence) {
		return toString().contains(sequence.toString());
	}

	public Object clone() {
		try {
			Sequence copy = (Sequence) super.clone();
			copy.monomers = new ArrayList(monomers);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError("Could not super.clone() in Sequence");
		}
	}

	/**
	 * Monomers are values, so the clone shares them.
	 */
	public DeepCloneable deepCloneUsing(CloneUniquenessManager uniquenessMgr) {
		return (DeepCloneable) clone();
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && monomers.equals(((Sequence) o).monomers);
	}

	public int hashCode() {
		return monomers.hashCode();
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder(size());
		for (Iterator i = monomers.iterator(); i.hasNext(); )
			buffer.append(((Monomer) i.next()).toChar());
		return buffer.toString();
	}
}
