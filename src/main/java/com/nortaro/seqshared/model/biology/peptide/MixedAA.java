/*
 * A set of amino acids kept as an ordered list without duplicates, where add skips a residue
 * already present by its code. Sum, difference and clone build new lists, so results never share a
 * list with this set. Equality compares size plus containment and hashing sums the codes, so
 * member order matters only for how the set is written.
 */
package com.nortaro.seqshared.model.biology.peptide;

import com.nortaro.seqshared.model.biology.Monomer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set of amino acids standing at one position: one amino acid, several alternatives, the space,
 * or none (the empty monomer). Written as the one letter, or as "[S,T]" for alternatives.
 */
public class MixedAA extends Monomer {

	/**
	 * Free of duplicates while residues enter only through add; insertion order shows in toString
	 * and the joined names.
	 */
	private List aminoAcids = new ArrayList();

	public MixedAA() {
	}

	public void add(AminoAcid aminoAcid) {
		if (!aminoAcids.contains(aminoAcid))
			aminoAcids.add(aminoAcid);
	}

	/**
	 * The one amino acid's letter, 'X' for several, '?' for none.
	 */
	public char toChar() {
		if (aminoAcids.size() == 1)
			return ((AminoAcid) aminoAcids.get(0)).toChar();
		return aminoAcids.isEmpty() ? '?' : 'X';
	}

	public String getName() {
		return join(false);
	}

	public String getThreeLetterCode() {
		return join(true);
	}

	/**
	 * Joins with '/', e.g. S and T give Ser/Thr or Serine/Threonine; an empty set gives the empty
	 * string.
	 */
	private String join(boolean threeLetterCodes) {
		StringBuilder buffer = new StringBuilder();
		for (Iterator i = aminoAcids.iterator(); i.hasNext(); ) {
			AminoAcid aminoAcid = (AminoAcid) i.next();
			buffer.append(threeLetterCodes ? aminoAcid.getThreeLetterCode() : aminoAcid.getName());
			if (i.hasNext())
				buffer.append('/');
		}
		return buffer.toString();
	}

	public String toString() {
		// Zero or one member falls back to the single letter ('?' when empty); two or more list
		// every letter, e.g. [S,T].
		if (aminoAcids.size() < 2)
			return super.toString();
		StringBuilder buffer = new StringBuilder("[");
		for (Iterator i = aminoAcids.iterator(); i.hasNext(); )
			buffer.append(((AminoAcid) i.next()).toChar()).append(i.hasNext() ? "," : "]");
		return buffer.toString();
	}

	public boolean isSpace() {
		// Only a set of exactly '-' is the space; '-' alongside other residues is neither space
		// nor empty.
		return aminoAcids.size() == 1 && ((AminoAcid) aminoAcids.get(0)).isSpace();
	}

	public boolean isEmpty() {
		return aminoAcids.isEmpty() || isSpace();
	}

	public boolean matches(Monomer monomer) {
		for (Iterator i = aminoAcids.iterator(); i.hasNext(); )
			if (monomer.contains((AminoAcid) i.next()))
				return true;
		// Reached when no member is shared; this lets two empty sets match.
		return equals(monomer);
	}

	public boolean contains(Monomer monomer) {
		// A lone AminoAcid is looked up directly; any other monomer is cast to MixedAA and checked
		// member by member.
		if (monomer instanceof AminoAcid)
			return aminoAcids.contains(monomer);
		return aminoAcids.containsAll(((MixedAA) monomer).aminoAcids);
	}

	public Monomer getSum(Monomer monomer) {
		// Cloning first leaves this set unchanged; add drops repeats, e.g. [S,T] plus [T,Y] gives
		// [S,T,Y].
		MixedAA sum = (MixedAA) clone();
		if (monomer instanceof AminoAcid)
			sum.add((AminoAcid) monomer);
		else
			for (Iterator i = ((MixedAA) monomer).aminoAcids.iterator(); i.hasNext(); )
				sum.add((AminoAcid) i.next());
		return sum;
	}

	public Monomer getDifference(Monomer monomer) {
		MixedAA difference = new MixedAA();
		for (Iterator i = aminoAcids.iterator(); i.hasNext(); ) {
			AminoAcid aminoAcid = (AminoAcid) i.next();
			// Keeps members the other does not contain, in this set's order, e.g. [S,T,Y] minus T
			// gives [S,Y].
			if (!monomer.contains(aminoAcid))
				difference.add(aminoAcid);
		}
		return difference;
	}

	public Object clone() {
		MixedAA copy = (MixedAA) super.clone();
		// Copies the list so adding to the clone leaves the original alone; the residues
		// themselves are shared.
		copy.aminoAcids = new ArrayList(aminoAcids);
		return copy;
	}

	public boolean equals(Object o) {
		// Equal sizes plus containment mean the same members in any order, given neither list
		// holds duplicates.
		return o instanceof MixedAA && ((MixedAA) o).aminoAcids.size() == aminoAcids.size()
				&& contains((MixedAA) o);
	}

	public int hashCode() {
		// A sum is order-independent, which matches equals.
		int hash = 0;
		for (Iterator i = aminoAcids.iterator(); i.hasNext(); )
			hash += i.next().hashCode();
		return hash;
	}
}
