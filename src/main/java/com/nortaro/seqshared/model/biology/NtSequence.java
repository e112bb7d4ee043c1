package com.nortaro.seqshared.model.biology;

import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A nucleotide sequence of IUB codes (either case), each base with an optional quality value.
 */
public class NtSequence extends CVsequence implements Iterable<MixedNt> {

	public NtSequence(int capacity) {
		super(new ArrayList(capacity), new ArrayList(capacity));
	}

	/**
	 * A sequence with no quality values.
	 */
	public NtSequence(String sequence) throws InvalidIubCodeException {
		this(sequence.length());
		for (int i = 0; i < sequence.length(); i++)
			add(MonomerFactory.getMixedNt(sequence.charAt(i)));
	}

	/**
	 * A sequence whose n letters have the first n of qvs as quality values.
	 */
	public NtSequence(String sequence, short[] qvs, int n) throws InvalidIubCodeException, CVlistMismatchException {
		this(sequence.length());
		if (n != sequence.length() || n > qvs.length)
			throw new CVlistMismatchException(sequence.length() + " bases and " + n + " of "
					+ qvs.length + " quality values");
		for (int i = 0; i < n; i++)
			add(MonomerFactory.getMixedNt(sequence.charAt(i)), ConfidenceValueFactory.getConfidenceValue(qvs[i]));
	}

	private NtSequence(List monomers, List cvs) {
		super(monomers, cvs);
	}

	public Sequence getNew(int capacity) {
		return new NtSequence(capacity);
	}

	public Monomer getSpace() {
		return MonomerFactory.getSpaceMonomer();
	}

	public Monomer getEmptyMonomer() {
		return MonomerFactory.getEmptyMonomer();
	}

	public Iterator<MixedNt> iterator() {
		return monomers.iterator();
	}

	public void set(int index, MixedNt nt) {
		monomers.set(index, nt);
	}

	/**
	 * A sequence that shows positions start to end - 1 of this one: a change made through
	 * either is seen in both.
	 */
	public NtSequence viewSubsequence(int start, int end) {
		return new NtSequence(monomers.subList(start, end), cvs.subList(start, end));
	}

	/**
	 * Reverses the sequence in place and complements each base; quality values go with their bases.
	 */
	public void reverseComplement() {
		Collections.reverse(monomers);
		Collections.reverse(cvs);
		for (int i = 0; i < monomers.size(); i++)
			monomers.set(i, ((MixedNt) monomers.get(i)).getComplement());
	}

	public char[] toChars() {
		return toString().toCharArray();
	}

	public byte[] toCvBytes() {
		short[] values = toPositiveCvShorts();
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			bytes[i] = (byte) values[i];
		return bytes;
	}
}
