package com.nortaro.seqshared.model.analysis.assembly;

import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSample;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.analysis.annotation.SampleAssembly;
import com.nortaro.seqshared.model.analysis.sample.Electropherogram;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSequenceMapping;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSet;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;
import com.nortaro.seqshared.model.core.primitives.Interval;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class ConCallerTest {

	/**
	 * A sample made here, as AlignedSample.refresh() would hold it: one base per 12 scans (the
	 * first at scan 10), each a 7-scan peak of height 1000 in the dye of the call (the first base
	 * of a mixture, the others of the mixture at half height); where `extra` has a letter, that
	 * dye also peaks at half height. All bases have quality value qv.
	 */
	static AlignedSample sample(String calls, String extra, int qv, int crStart, int crLength) throws Exception {
		int[][] signal = new int[4][20 + 12 * calls.length()];
		int[] ploc = new int[calls.length()];
		short[] qvs = new short[calls.length()];
		for (int i = 0; i < calls.length(); i++) {
			ploc[i] = 10 + 12 * i;
			qvs[i] = (short) qv;
			MixedNt call = MonomerFactory.getMixedNt(calls.charAt(i));
			MixedNt peaks = (MixedNt) call.getSum(MonomerFactory.getMixedNt(extra.replace('.', '?').charAt(i)));
			for (int dye = 0, primary = -1; dye < 4; dye++) {
				MixedNt base = MonomerFactory.getMixedNt("ACGT".charAt(dye));
				if (primary < 0 && call.contains(base))
					primary = dye;
				if (peaks.contains(base))
					for (int d = -3; d <= 3; d++)
						signal[dye][ploc[i] + d] += (primary == dye ? 10 : 5) * new int[] {5, 30, 70, 100, 70, 30, 5}[d + 3];
			}
		}
		AlignedSample sample = new AlignedSample(calls, new SampleAssembly());
		sample.setSequence(new NtSequence(calls, qvs, qvs.length));
		ElectropherogramSet traces = new ElectropherogramSet();
		for (int dye = 0; dye < 4; dye++)
			traces.add(new Electropherogram(signal[dye], "ACGT".charAt(dye)));
		sample.setEpg(traces);
		sample.setPloc(new ElectropherogramSequenceMapping(ploc));
		sample.setClearRange(new Interval(crStart, crLength));
		return sample;
	}

	/** The contig rows are the samples' clear ranges with spaces; the arrays as the pipelines build them. */
	static AlignedSequence call(ConsensusCallingAlgorithm caller, Alignment contig, AlignedSample... samples) throws Exception {
		int n = samples.length;
		ElectropherogramSet[] traces = new ElectropherogramSet[n];
		ElectropherogramSequenceMapping[] plocs = new ElectropherogramSequenceMapping[n];
		boolean[] reversed = new boolean[n];
		int[] crStarts = new int[n];
		for (int i = 0; i < n; i++) {
			traces[i] = samples[i].getEpg();
			plocs[i] = samples[i].getPloc();
			reversed[i] = samples[i].getIsReversed();
			crStarts[i] = samples[i].getClearRange().getLocOnParent();
		}
		return caller.getCalledConsensus(contig, traces, plocs, reversed, crStarts);
	}

	static Alignment contig(String[] rows, AlignedSample... samples) throws Exception {
		Alignment contig = new Alignment();
		for (int i = 0; i < rows.length; i++)
			contig.add(rows[i], 0, samples[i].getCrSequence());
		return contig;
	}

	static String text(AlignedSequence consensus) {
		char[] chars = new char[consensus.getNumChars()];
		for (int i = 0; i < chars.length; i++)
			chars[i] = consensus.charAt(i);
		return new String(chars);
	}

	static int cv(AlignedSequence consensus, int index) {
		return consensus.getSequence().confidenceValueAt(index).getValue();
	}

	@Test
	void callersCallAContigOfForwardAndReversedSamplesAsThePipelinesDo() throws Exception {
		// Column 6 is a G/A het: s1 calls R, s2 and s3 call G over an A peak of half height. Only s1
		// has the T of column 8; s2 lacks the C of column 5.
		AlignedSample s1 = sample("GGACGTACRTTACGT", "...............", 30, 2, 13);
		AlignedSample s2 = sample("TACGTAGTACG", "......A....", 20, 1, 10);
		// s3 is read on the other strand: GTACGTACGT with two more bases before it, reversed as the
		// pipeline reverses it after assembly.
		AlignedSample s3 = sample("ACGTACGTACGG", ".....T......", 40, 0, 10);
		s3.reverseComplement();
		assertEquals("CCGTACGTACGT", s3.getSequence().toString());
		Alignment contig = contig(new String[] {"ACGTACRTTACGT", "ACGTA-GT-ACG", "--GTACGT-ACGT"}, s1, s2, s3);

		NoCall_ConCaller noCall = new NoCall_ConCaller();
		AlignedSequence summary = call(noCall, contig, s1, s2, s3);
		assertEquals("ACGTACRTTACGT", text(summary));
		assertEquals(Arrays.asList(List.of(), List.of(), List.of()), noCall.getEdits(summary, contig));

		for (RQ_ConCaller caller : new RQ_ConCaller[] {new RQ_ConCaller(), new FivePrimeConCaller(), new ThreeXxTtConCaller()}) {
			AlignedSequence consensus = call(caller, contig, s1, s2, s3);
			// The T that one read in three has is left out; every base keeps a confidence of its own.
			assertEquals("ACGTACRT-ACGT", text(consensus), caller.getClass().getSimpleName());
			for (int i = 0; i < consensus.getSequence().size(); i++)
				assertTrue(cv(consensus, i) >= 3, caller.getClass().getSimpleName() + " cv at " + i);
			// The edits that make each read the consensus; a read's overhangs are not edits.
			assertEquals("[[Delete T from position 8], [Insert C after position 4, Substitute G to R at position 5], "
					+ "[Substitute G to R at position 4]]",
					caller.getEdits(consensus, contig).toString());
		}
	}

	@Test
	void readsOfMoreQualityOrOnBothStrandsWeighMore() throws Exception {
		AlignedSample a = sample("ACATA", ".....", 20, 0, 5), g = sample("ACGTA", ".....", 30, 0, 5);
		AlignedSequence disagreeing = call(new RQ_ConCaller(), contig(new String[] {"ACATA", "ACGTA"}, a, g), a, g);
		assertEquals("ACGTA", text(disagreeing));

		AlignedSample a2 = sample("ACATA", ".....", 30, 0, 5);
		AlignedSequence sameStrand = call(new RQ_ConCaller(), contig(new String[] {"ACATA", "ACATA"}, a, a2), a, a2);
		AlignedSample r = sample("TATGT", ".....", 30, 0, 5);
		r.reverseComplement();
		AlignedSequence bothStrands = call(new RQ_ConCaller(), contig(new String[] {"ACATA", "ACATA"}, a, r), a, r);
		assertEquals("ACATA", text(bothStrands));
		assertTrue(cv(disagreeing, 2) < cv(sameStrand, 2), disagreeing + " " + sameStrand);
		assertTrue(cv(sameStrand, 2) < cv(bothStrands, 2), sameStrand + " " + bothStrands);
	}

	@Test
	void aSecondPeakMakesTheCallAMixture() throws Exception {
		// One read calls R; the other calls A over a G peak of half height, on the other strand.
		AlignedSample r = sample("ACRTA", ".....", 20, 0, 5), a = sample("TATGT", "..C..", 30, 0, 5);
		a.reverseComplement();
		Alignment contig = contig(new String[] {"ACRTA", "ACATA"}, r, a);
		assertEquals("ACRTA", text(call(new RQ_ConCaller(), contig, r, a)));
		// Without a second peak the better read's base wins.
		AlignedSample pure = sample("TATGT", ".....", 30, 0, 5);
		pure.reverseComplement();
		assertEquals("ACATA", text(call(new RQ_ConCaller(), contig(new String[] {"ACRTA", "ACATA"}, r, pure), r, pure)));
		// The no-call consensus sums the calls.
		assertEquals("ACRTA", text(call(new NoCall_ConCaller(), contig(new String[] {"ACRTA", "ACATA"}, r, pure), r, pure)));
	}
}
