/*
 * Checks that the protein pairwise aligner puts a gap opposite an extra residue and reports a
 * positive cost.
 */
package com.nortaro.seqshared.model.analysis.alignment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.seqshared.model.biology.AASequence;
import com.nortaro.seqshared.model.biology.peptide.AminoAcid;
import org.junit.jupiter.api.Test;

/** Protein alignment through the native SEQ_JNIDP library as the build makes it. */
class PairwiseAADPalignerTest {
	/**
	 * Builds the sequence one AminoAcid per letter, sized to the letter count.
	 */
	private static AASequence protein(String letters) {
		AASequence s = new AASequence(letters.length());
		for (char c : letters.toCharArray())
			s.add(new AminoAcid(c, null));
		return s;
	}

	@Test
	void proteinWithOneInsertionAligns() {
		String p = "MKTAYIAKQRQISFVKSHFSRQLEERLGLIEVQAPILSRVGDGTQDNLSGAEKAVQVKVKALPDAQ";
		int[] cost = new int[1];
		// The first protein has W inserted after residue 30, so only the second gets a space, at
		// column 30; spaces[0] and spaces[1] list gaps per input.
		int[][] spaces = new PairwiseAADPaligner().alignAndGetCost(protein(p.substring(0, 30) + "W" + p.substring(30)), protein(p), cost);
		assertArrayEquals(new int[0], spaces[0]);
		assertArrayEquals(new int[] {30}, spaces[1]);
		assertTrue(cost[0] > 0);
	}
}
