/*
 * Checks the multi-read native aligner against one reference. Reads are queued with add, and
 * align, alignTrivially or alignAndOrientAndTrim then place them as rows of a ReferenceAlignment.
 * The first test checks that bases inserted in one read open gap columns in the reference and in
 * every other row. It also checks that a trivial alignment uses up the queued read. The second
 * test checks each read's orientation and clear range as reported through OrientTrimmingInfo.
 */
package com.nortaro.seqshared.model.analysis.alignment;

import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.analysis.annotation.ReferenceAlignment;
import com.nortaro.seqshared.model.analysis.sample.AbifTestFile;
import com.nortaro.seqshared.model.biology.NtSequence;
import org.junit.jupiter.api.Test;

/** Reads aligned against one reference through the native aligner. */
class JNIDPalignerTest {
	/**
	 * The 60-base reference; every offset below is an index into it.
	 */
	static final String REF = "ACGTTGCATGCCTAGGATCCGATTACAGGCATGCAAGCTTGGCACTGGCCGTCGTTTTAC";

	/**
	 * Wraps the reverse-complemented text so a read can be given on the other strand.
	 */
	static NtSequence reverseComplement(String s) throws Exception {
		return new NtSequence(AbifTestFile.reverseComplement(s));
	}

	@Test
	void readsAlignToTheReferenceAndAnInsertionSpacesTheOthers() throws Exception {
		ReferenceAlignment alignment = new ReferenceAlignment(new NtSequence(REF));
		JNIDPaligner aligner = new JNIDPaligner();
		aligner.add(new NtSequence(REF.substring(5, 40)));
		// This read spans REF 20..55 with two G bases inserted after offset 30.
		aligner.add(new NtSequence(REF.substring(20, 30) + "GG" + REF.substring(30, 55)));
		aligner.align(alignment);
		// The inserted GG becomes a two-column gap after column 30, so every row is 62 columns
		// long.
		String ref = REF.substring(0, 30) + "--" + REF.substring(30);
		assertEquals(ref, alignment.getAlignedReference().toString());
		// Read 0 (REF 5..40) fills columns 5..42, 37 characters including the gap: 5 + 37 + 20 =
		// 62.
		assertEquals("-----" + ref.substring(5, 42) + "--------------------", alignment.getSequence(0).toString());
		// Read 1 has 20 leading dashes, then 10 + 2 + 25 = 37 bases, then 5 trailing dashes, for
		// 62 columns.
		assertEquals("--------------------" + REF.substring(20, 30) + "GG" + REF.substring(30, 55) + "-----",
				alignment.getSequence(1).toString());

		// A trivial alignment takes the pending read, so a later align does not add it again.
		aligner.add(new NtSequence(REF.substring(0, 20)));
		aligner.alignTrivially(alignment);
		aligner.align(alignment);
		// Two earlier rows plus the trivially aligned one; a fourth row would mean align had taken
		// the read again.
		assertEquals(3, alignment.getNumSequences());
	}

	@Test
	void aReversedReadIsOrientedAndTrimmedToTheReference() throws Exception {
		ReferenceAlignment alignment = new ReferenceAlignment(new NtSequence(REF));
		JNIDPaligner aligner = new JNIDPaligner();
		// 12 bases hang past the reference's end; the read is given reverse-complemented.
		aligner.add(reverseComplement(REF.substring(30) + "CCCCCCCCCCCC"));
		aligner.add(new NtSequence(REF.substring(0, 25)));
		OrientTrimmingInfo[] info = new OrientTrimmingInfo[2];
		// The flags array has one entry per queued read, in add order, as does info.
		aligner.alignAndOrientAndTrim(alignment, new boolean[] { true, true }, info);
		assertTrue(info[0].isReversed());
		// The read as added is 12 G bases followed by the complement of REF 30..60, 42 in all;
		// [12,42) leaves out those first 12.
		assertEquals("[12,42)", info[0].getClearRange().toString());
		assertFalse(info[1].isReversed());
		assertEquals("[0,25)", info[1].getClearRange().toString());
		// Row 0 starts at reference column 30, where its REF 30..60 part lies.
		assertEquals(30, alignment.getSequence(0).getFirstMonomerIndex());

		// In one orientation, a trimmed read after a reversed untrimmed one stays forward, its range unmirrored.
		alignment = new ReferenceAlignment(new NtSequence(REF));
		// The same aligner is reused; the two reads queued before were taken by the previous call.
		aligner.add(reverseComplement(REF.substring(30)));
		aligner.add(new NtSequence("TTTTTTTTTTTTTTT" + REF.substring(0, 30)));
		aligner.alignAndOrientAndTrimAndGetCosts(alignment, new boolean[] { false, true }, info, new int[2], true, false);
		assertTrue(info[0].isReversed());
		assertFalse(info[1].isReversed());
		// The 15 leading T bases hang before the reference, so [15,45) keeps the 30 bases matching
		// REF 0..30.
		assertEquals("[15,45)", info[1].getClearRange().toString());
	}
}
