/*
 * Checks how a MappedSequence keeps an index map between an original read and its edited copy. The
 * map is first built from the two sequences, and later edits at edited positions then shift it.
 * Each step below depends on the map left by the step before.
 */
package com.nortaro.seqshared.model.analysis.sample;

import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.biology.NtSequence;
import org.junit.jupiter.api.Test;

class MappedSequenceTest {

	@Test
	void mapsAnEditedReadBackToItsOriginal() throws Exception {
		String original = "ACGTTGCATGCCTAGGATCCGATTACAGGCATGCAAGCTTGG";
		// base 10 (C) deleted, TT inserted after base 25
		String edited = original.substring(0, 10) + original.substring(11, 26) + "TT" + original.substring(26);
		MappedSequence mapped = new MappedSequence(new NtSequence(original, new short[42], 42), new NtSequence(edited));
		assertEquals(9, mapped.mapOriginalToEdited(9));
		assertEquals(-1, mapped.mapOriginalToEdited(10));
		assertEquals(10, mapped.mapOriginalToEdited(11));
		assertEquals(27, mapped.mapOriginalToEdited(26));
		assertTrue(mapped.getOriginalMonomer(25).isSpace());
		assertEquals('C', mapped.getOriginalMonomer(24).toChar());

		// Inserting at edited 0 pushes every later edited index up by one, so original 26 moves
		// from 27 to 28.
		mapped.dealWithInsert(0);
		assertEquals(28, mapped.mapOriginalToEdited(26));
		// Edited 5 now holds original 4, so deleting it unmaps that base and pulls original 26
		// back to 27.
		mapped.dealWithDelete(5);
		assertEquals(-1, mapped.mapOriginalToEdited(4));
		assertEquals(27, mapped.mapOriginalToEdited(26));
		// edited 20 is original 21: original 20 stays at 19
		mapped.dealWithInsert(20);
		assertEquals(19, mapped.mapOriginalToEdited(20));
		assertEquals(21, mapped.mapOriginalToEdited(21));
	}
}
