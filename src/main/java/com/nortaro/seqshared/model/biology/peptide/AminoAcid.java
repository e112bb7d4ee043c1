/*
 * One amino acid residue known by its letter: equality and hashing go by the code alone, names
 * come from parallel lookup tables, and set arithmetic is handed to MixedAA by wrapping this
 * residue in a one-member set.
 */
package com.nortaro.seqshared.model.biology.peptide;

import com.nortaro.seqshared.model.biology.Monomer;

/**
 * One amino acid, by its one-letter code ('-' is the space, '*' the stop). A name left null is
 * taken from the standard table, where the code stands in it.
 */
public class AminoAcid extends Monomer {

	/**
	 * CODES, THREE_LETTER_CODES and NAMES are parallel: a letter's index in CODES picks its
	 * entries in the other two, e.g. 'K' at index 8 gives Lys and Lysine.
	 */
	private static final String CODES = "ACDEFGHIKLMNPQRSTVWY*";
	private static final String[] THREE_LETTER_CODES = { "Ala", "Cys", "Asp", "Glu", "Phe", "Gly",
			"His", "Ile", "Lys", "Leu", "Met", "Asn", "Pro", "Gln", "Arg", "Ser", "Thr", "Val", "Trp",
			"Tyr", "Ter" };
	private static final String[] NAMES = { "Alanine", "Cysteine", "Aspartic acid", "Glutamic acid",
			"Phenylalanine", "Glycine", "Histidine", "Isoleucine", "Lysine", "Leucine", "Methionine",
			"Asparagine", "Proline", "Glutamine", "Arginine", "Serine", "Threonine", "Valine",
			"Tryptophan", "Tyrosine", "Stop" };

	private final char code;
	private final String name;

	public AminoAcid(char code, String name) {
		this.code = code;
		// Lookup ignores case; a given name wins, and a code outside the table keeps a null name,
		// which getName replaces with the letter.
		int index = CODES.indexOf(Character.toUpperCase(code));
		this.name = name != null || index < 0 ? name : NAMES[index];
	}

	public char toChar() {
		return code;
	}

	public String getName() {
		return name != null ? name : toString();
	}

	public String getThreeLetterCode() {
		int index = CODES.indexOf(Character.toUpperCase(code));
		return index < 0 ? toString() : THREE_LETTER_CODES[index];
	}

	public boolean isSpace() {
		return code == '-';
	}

	public boolean isEmpty() {
		return isSpace();
	}

	public boolean matches(Monomer monomer) {
		// Defers to the other monomer's contains: against a MixedAA true when that set holds this
		// residue, against an AminoAcid when the codes are equal.
		return monomer.contains(this);
	}

	public boolean contains(Monomer monomer) {
		return equals(monomer);
	}

	public Monomer getSum(Monomer monomer) {
		// The sum is a new set seeded with this residue, e.g. 'S' plus 'T' gives the set written
		// [S,T].
		return new MixedAA().getSum(this).getSum(monomer);
	}

	public Monomer getDifference(Monomer monomer) {
		return new MixedAA().getSum(this).getDifference(monomer);
	}

	/**
	 * Only the code counts, so residues with different names are equal and hash alike, while 'a'
	 * and 'A' differ.
	 */
	public boolean equals(Object o) {
		return o instanceof AminoAcid && ((AminoAcid) o).code == code;
	}

	public int hashCode() {
		return code;
	}
}
