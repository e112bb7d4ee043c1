/*
 * Builds a consensus around the two marker primers and checks that the forward primer is found
 * near the five-prime end and the reverse primer, through its reverse complement, near the
 * three-prime end even with one changed base. Primers shorter than 10 bases are matched using all
 * of their bases.
 */
package com.nortaro.seqshared.model.analysis.primermatching;

import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.analysis.sample.AbifTestFile;
import com.nortaro.seqshared.model.biology.NtSequence;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Primer matching as MsidPipeline trims a consensus between its primers. */
class ConsensusPrimerMatcherTest {
	static final String INSERT = "ATGCAAGTCGAACGGTAACAGGAAGAAGCTTGCTTCTTTGCTGACGAGTGGCGGACGGGTGAGTAATGTCTGGGAAACTGCCTGATGGAGGGGGATAACTACTGGAAACGG";

	@Test
	void findsTheForwardPrimerAtTheFivePrimeEndAndTheReversePrimerAtTheThreePrimeEnd() throws Exception {
		PrimerSequence forward = MsidPrimerSequenceFactory.getPrimerSequence("0005F");
		PrimerSequence reverse = MsidPrimerSequenceFactory.getPrimerSequence("0535R");
		List primers = Arrays.asList(forward, reverse);
		// 6 bases, the forward primer, the insert, the reverse primer's complement with one base changed, 4 bases
		String rc = reverse.getRevSequence().toString();
		NtSequence consensus = new NtSequence("GATTAC" + forward.getSequence() + INSERT + rc.substring(0, 6) + "A" + rc.substring(7) + "TTGA");
		ConsensusPrimerMatcher matcher = new ConsensusPrimerMatcher();

		PrimerHit fwd = matcher.findPrimerAtFivePrimeEnd(consensus, primers, false);
		assertTrue(fwd.isFound());
		assertSame(forward, fwd.getPrimer());
		// The forward hit reports the primer's last base: after 6 leading bases the 10-base primer
		// spans 6..15.
		assertEquals(15, fwd.getPosition());
		PrimerHit rev = matcher.findPrimerAtThreePrimeEnd(consensus, primers, true);
		assertTrue(rev.isFound());
		assertSame(reverse, rev.getPrimer());
		// The reverse hit reports the first base of the complemented primer, right after the
		// insert: 6 + 10 + INSERT.length().
		assertEquals(16 + INSERT.length(), rev.getPosition());

		assertFalse(matcher.findPrimerAtThreePrimeEnd(new NtSequence(INSERT), primers, true).isFound());

		// A primer shorter than 10 bases is searched with all of its bases.
		PrimerSequence shortPrimer = new PrimerSequence("AGTCGAAC", "short");
		fwd = matcher.findPrimerAtFivePrimeEnd(new NtSequence(INSERT), shortPrimer, false);
		// AGTCGAAC sits at 5..12 of INSERT, and the hit is its last base, 12.
		assertEquals(List.of(true, 12), List.of(fwd.isFound(), fwd.getPosition()));
		rev = matcher.findPrimerAtThreePrimeEnd(new NtSequence(INSERT + AbifTestFile.reverseComplement("AGTCGAAC") + "TTGA"), shortPrimer, true);
		// The complemented short primer begins right after INSERT, so the hit is INSERT.length().
		assertEquals(List.of(true, INSERT.length()), List.of(rev.isFound(), rev.getPosition()));
	}
}
