/*
 * Checks NtSequence parsing, the set arithmetic of MixedNt bases, reverse complementing with
 * quality values, and the difference between copied and viewed subsequences.
 */
package com.nortaro.seqshared.model.biology;

import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;
import org.junit.jupiter.api.Test;

class NtSequenceTest {

	@Test
	void readsIubLettersOfEitherCaseAndRejectsOthers() throws Exception {
		// Lower case is read in and printed as upper case. '-' is a space, while '?' is empty but
		// not a space.
		NtSequence sequence = new NtSequence("ACGTRYKMSWBDHVN-?acgtn");
		assertEquals("ACGTRYKMSWBDHVN-?ACGTN", sequence.toString());
		assertTrue(sequence.monomerAt(15).isSpace());
		assertTrue(sequence.monomerAt(16).isEmpty() && !sequence.monomerAt(16).isSpace());
		assertThrows(InvalidIubCodeException.class, () -> new NtSequence("ACXT"));
		// Three letters against only two quality values.
		assertThrows(CVlistMismatchException.class, () -> new NtSequence("ACG", new short[] { 1, 2 }, 2));
	}

	@Test
	void mixturesAreSetsOfBases() throws Exception {
		MixedNt a = MonomerFactory.getMixedNt('A');
		MixedNt g = MonomerFactory.getMixedNt('G');
		// A plus G is the mixture R. R meets M (A or C) only in A, and shares nothing with Y (C or
		// T).
		MixedNt r = (MixedNt) a.getSum(g);
		assertEquals('R', r.toChar());
		assertTrue(r.contains(a) && !a.contains(r));
		assertEquals(g, r.getDifference(a));
		assertEquals(a, r.getIntersection(MonomerFactory.getMixedNt('M')));
		assertTrue(r.getIntersection(MonomerFactory.getMixedNt('Y')).isEmpty());
		assertTrue(a.isPure() && !r.isPure() && !r.isAmbiguity());
		assertTrue(MonomerFactory.getMixedNt('N').isAmbiguity() && MonomerFactory.getMixedNt('B').isTriAllelic());
		// Adding a space to a mixture gives its lower-case letter.
		assertEquals('r', r.getSum(MonomerFactory.getSpaceMonomer()).toChar());
		// The low byte of hashCode is a code that getMixedNt turns back into the same base.
		assertEquals(r, MonomerFactory.getMixedNt((byte) r.hashCode()));
		assertEquals(MonomerFactory.getSpaceMonomer(), MonomerFactory.getMixedNt(false, false, false, false, true, false));
	}

	@Test
	void reverseComplementKeepsEachQualityValueWithItsBase() throws Exception {
		// Complementing A, A, C, R, K, - gives T, T, G, Y, M, -, which reversed reads -MYGTT, and
		// the quality values reverse along with the bases.
		NtSequence sequence = new NtSequence("AACRK-", new short[] { 10, 20, 30, 40, 50, 0 }, 6);
		sequence.reverseComplement();
		assertEquals("-MYGTT", sequence.toString());
		assertArrayEquals(new short[] { 0, 50, 40, 30, 20, 10 }, sequence.toPositiveCvShorts());
	}

	@Test
	void subsequenceIsACopyAndViewSharesTheParent() throws Exception {
		NtSequence sequence = new NtSequence("ACGTAC", new short[] { 10, 20, 30, 40, 50, 60 }, 6);
		// Indices 1 to 4 take bases 1, 2 and 3. The copy holds its own bases, but the view writes
		// through, so setting view 0 changes the parent's base 1.
		NtSequence copy = (NtSequence) sequence.getSubsequence(1, 4);
		NtSequence view = sequence.viewSubsequence(1, 4);
		assertEquals("CGT", copy.toString());
		assertEquals(30, copy.confidenceValueAt(1).getValue());
		assertEquals(30, copy.getQualityValue());
		view.set(0, MonomerFactory.getMixedNt('N'));
		assertEquals("ANGTAC", sequence.toString());
		assertEquals("CGT", copy.toString());
		assertTrue(sequence.contains(new NtSequence("NGT")));
	}
}
