package com.nortaro.seqshared.model.analysis.alignment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.seqshared.model.analysis.sample.AbifTestFile;
import com.nortaro.seqshared.model.biology.NtSequence;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;

/** Nucleotide alignments through the native SEQ_JNIDP library as the build makes it. */
class PairwiseJNIDPalignerTest {
	private static final String REF = "ACGTTGCATGCCTAGGATCCGATTACAGGCATGCAAGCTTGGCACTGGCCGTCGTTTTAC";
	private final PairwiseJNIDPaligner aligner = new PairwiseJNIDPaligner();

	private static NtSequence reverseComplement(String s) throws Exception {
		return new NtSequence(AbifTestFile.reverseComplement(s));
	}

	private int cost(String s, String t) {
		int[] cost = new int[1];
		aligner.alignAndGetCost(s, t, cost);
		return cost[0];
	}

	@Test
	void substitutionInsertionAndDeletionGetSpacesAtTheirColumns() throws Exception {
		// C to T at 10, a G inserted before 25, the C at 42 deleted.
		String read = REF.substring(0, 10) + "T" + REF.substring(11, 25) + "G" + REF.substring(25, 42) + REF.substring(43);
		int[][] spaces = aligner.align(new NtSequence(read), new NtSequence(REF));
		assertArrayEquals(new int[] {43}, spaces[0]);
		assertArrayEquals(new int[] {25}, spaces[1]);
	}

	@Test
	void readInsideLongerReferenceGetsOnlyEndSpaces() throws Exception {
		int[][] spaces = aligner.align(new NtSequence(REF.substring(15, 45)), new NtSequence(REF));
		assertArrayEquals(IntStream.concat(IntStream.range(0, 15), IntStream.range(45, 60)).toArray(), spaces[0]);
		assertArrayEquals(new int[0], spaces[1]);
	}

	@Test
	void reverseComplementedReadIsReportedReversed() throws Exception {
		String read = REF.substring(5, 50);
		boolean[] reversed = new boolean[1];
		int[][] forward = aligner.alignAndOrient(new NtSequence(read), new NtSequence(REF), reversed);
		assertFalse(reversed[0]);
		int[][] spaces = aligner.alignAndOrient(reverseComplement(read), new NtSequence(REF), reversed);
		assertTrue(reversed[0]);
		assertArrayEquals(forward[0], spaces[0]);
		assertArrayEquals(forward[1], spaces[1]);
	}

	@Test
	void trimmingCutsTheReadPastTheReference() throws Exception {
		// 15 bases hang before the reference; the rest lies against its first 30.
		String read = "TTTTTTTTTTTTTTT" + REF.substring(0, 30);
		int[] clearRange = new int[2];
		int[][] spaces = aligner.alignAndTrimAndGetCost(new NtSequence(read), new NtSequence(REF), clearRange, new int[1]);
		assertArrayEquals(new int[] {15, 44}, clearRange);
		assertArrayEquals(IntStream.range(30, 60).toArray(), spaces[0]);
		assertArrayEquals(new int[0], spaces[1]);
		// Oriented, the range counts on the reverse complement that was aligned.
		boolean[] reversed = new boolean[1];
		spaces = aligner.alignAndOrientAndTrim(reverseComplement(read), new NtSequence(REF), reversed, clearRange);
		assertTrue(reversed[0]);
		assertArrayEquals(new int[] {15, 44}, clearRange);
		assertArrayEquals(IntStream.range(30, 60).toArray(), spaces[0]);
	}

	@Test
	void betterAlignmentScoresHigher() throws Exception {
		String read = REF.substring(10, 50);
		int exact = cost(read, REF);
		int mismatch = cost(read.substring(0, 20) + "G" + read.substring(21), REF);
		int deletion = cost(read.substring(0, 20) + read.substring(21), REF);
		assertTrue(exact > mismatch && mismatch > deletion, exact + " " + mismatch + " " + deletion);
		// getCost uses this aligner's settings, not those another aligner sent last.
		PairwiseJNIDPaligner other = new PairwiseJNIDPaligner();
		other.setGapPenalty(100);
		other.align(new NtSequence(REF), new NtSequence(REF));
		assertEquals(deletion, aligner.getCost(new NtSequence(read.substring(0, 20) + read.substring(21)), new NtSequence(REF)));
	}

	@Test
	void matricesByName() {
		// A bisulfite reference's Y and R take the converted T and A as full matches.
		String read = "ACTGTTATGGCATCGCAATTGACTGG";
		int csa = cost(read, "ACYGTTAYGGCATYGCARTTGACYGG");
		aligner.setCostMatrix("BISULFITE_MATRIX");
		assertEquals(cost(read, read), cost(read, "ACYGTTAYGGCATYGCARTTGACYGG"));
		assertTrue(cost(read, read) > csa);
		// A degenerate primer base takes each of its bases as a full match.
		aligner.setCostMatrix("PRIMER_MATRIX");
		assertEquals(cost(REF, "GATTACAGGC"), cost(REF, "GATTRCAGGC"));
	}
}
