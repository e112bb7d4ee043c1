/*
 * Exercises the read trimmers alone and chained, each taking a read and an interval and returning
 * the interval it keeps. A quality trimmer scores windows of quality values against a threshold,
 * an ambiguity trimmer scores windows of ambiguous bases, and a min/max trimmer sets a one-based
 * start and caps the end. The cases cover the window pass rule, ranges that end up empty, a read
 * no longer than one window, and passing windows outside the given range.
 */
package com.nortaro.seqshared.model.analysis.nibbler;

import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.core.primitives.Interval;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class NibblerTest {

	/** Quality 19 for the first lowCount bases, 20 after them. */
	private static NtSequence read(String bases, int lowCount) throws Exception {
		short[] qvs = new short[bases.length()];
		Arrays.fill(qvs, (short) 20);
		// Order matters: the whole array gets 20 first, then the first lowCount entries drop to
		// 19, just under a threshold of 20.
		Arrays.fill(qvs, 0, lowCount, (short) 19);
		return new NtSequence(bases, qvs, qvs.length);
	}

	private static void assertInterval(int loc, int length, Interval interval) {
		assertEquals(loc + "+" + length, interval.getLocOnParent() + "+" + interval.getLength());
	}

	@Test
	void pipelineChainTrimsLowQualityStartAndAmbiguousEnd() throws Exception {
		NtSequence seq = read("ACGT".repeat(12) + "AC" + "N".repeat(10), 8);
		// Built as ConsensusCallingPipeline.createNibbler does: confidence range, quality, ambiguities.
		CompositeNibbler chain = new CompositeNibbler(new MinMaxNibbler(new MinMaxNibblerParams(3, 55, 0, false)));
		chain.add(new CvNibbler(new CvNibblerParams(2, 10, 20)));
		chain.add(new AmbiguityNibbler(new AmbiguityNibblerParams(2, 10)));
		// Bases 0..7 have quality 19 and 50..59 are N; with at most one offending value allowed
		// per 10-base window, the first passing quality window starts at 7 and the last passing
		// ambiguity window ends at 50, giving 7 + 44.
		assertInterval(7, 44, chain.trim(seq, new Interval(0, seq.size())));
	}

	@Test
	void windowPassesWithFewerThanTheMaximumOfValuesStrictlyBelowTheThreshold() throws Exception {
		// A maximum of 1 lets a window pass only with no low value, so the single 19 at base 0 is
		// cut, leaving 1 + 4.
		assertInterval(1, 4, new CvNibbler(new CvNibblerParams(1, 4, 20)).trim(read("ACGTA", 1), new Interval(0, 5)));
		assertInterval(1, 4, new AmbiguityNibbler(new AmbiguityNibblerParams(1, 4)).trim(new NtSequence("NACGT"), new Interval(0, 5)));
	}

	@Test
	void noPassingWindowEmptiesTheRangeAndAReadOfOneWindowKeepsIt() throws Exception {
		// Every four bases hold two Ns, so with the default settings no window passes and the
		// range shrinks to length 0 at its start.
		assertInterval(2, 0, new AmbiguityNibbler().trim(new NtSequence("ACNN".repeat(10)), new Interval(2, 30)));
		// A read without quality values has every value low.
		assertInterval(2, 0, new CvNibbler().trim(new NtSequence("ACGT".repeat(10)), new Interval(2, 30)));
		Interval range = new Interval(2, 10);
		// A 20-base read is a single window, so the very same Interval object comes back.
		assertSame(range, new CvNibbler().trim(new NtSequence("ACGT".repeat(5)), range));
	}

	@Test
	void passingWindowsOutsideTheOldRangeLeaveItEmptyNotNegative() throws Exception {
		// Windows pass only from base 30 on, past the range 0..19, so both trimmers return length
		// 0 rather than a negative one.
		NtSequence seq = read("N".repeat(30) + "ACGT".repeat(5), 30);
		Interval start = new Interval(0, 20);
		assertEquals(0, new AmbiguityNibbler(new AmbiguityNibblerParams(1, 10)).trim(seq, start).getLength());
		assertEquals(0, new CvNibbler(new CvNibblerParams(1, 10, 20)).trim(seq, start).getLength());
	}

	@Test
	void minMaxTakesAOneBasedFirstBaseAndCapsTheEndByMaximumOrByThreePrimeTrim() throws Exception {
		NtSequence seq = new NtSequence("ACGT".repeat(150));
		// A minimum of 20 is one-based, so the start is 19; the end is capped at 550, so 550 - 19
		// = 531.
		assertInterval(19, 531, new MinMaxNibbler(new MinMaxNibblerParams(20, 550)).trim(seq, new Interval(0, 600)));
		// With a null range and a three-prime trim of 30, the end is 600 - 30 = 570, so 570 - 19 =
		// 551.
		assertInterval(19, 551, new MinMaxNibbler(new MinMaxNibblerParams(20, 550, 30, true)).trim(seq, null));
		// A start raised past the end leaves an empty range at the old end minus one.
		assertInterval(9, 0, new MinMaxNibbler(new MinMaxNibblerParams(20, 550)).trim(seq, new Interval(0, 10)));
	}
}
