/*
 * Reads the sample file written by AbifTestFile and checks that the traces and edited peak
 * locations give one peak per base in that base's dye. It also checks that reverse complementing a
 * trace set or a whole sample keeps peaks under the base calls, that a second dye's peak under the
 * primary yields a mixed call, and how an aligned trace lays out base and gap slots.
 */
package com.nortaro.seqshared.model.analysis.sample;

import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSample;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.SampleAssembly;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;
import com.nortaro.seqshared.model.core.primitives.Interval;
import com.nortaro.seqshared.model.core.primitives.Range;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElectropherogramTest {

	@Test
	void peaksOfTheSampleTracesMatchTheBaseCalls(@TempDir Path dir) throws Exception {
		AbifFileSampleData data = new AbifFileSampleData(AbifTestFile.writeSample(dir.resolve("s.ab1")).toString());
		ElectropherogramSet traces = data.getAnalyzedElectropherogram();
		assertEquals(4, traces.size());
		assertEquals(60, traces.getScanLength());
		EpPeaks[] peaks = EpPeaks.extractPeaks(traces, data.getEditedPeakLocations());
		assertEquals(AbifTestFile.BASES.length(), peaks.length);
		for (int i = 0; i < peaks.length; i++) {
			assertEquals(AbifTestFile.BASES.charAt(i), peaks[i].getHighestColor().toChar());
			assertEquals(AbifTestFile.PLOC[i], peaks[i].getTruePloc());
			// (500 + 2 * 1000 + 500) / 4: the centre counts twice.
			assertEquals(750, peaks[i].getMaxPeakHeight());
		}
		MixedNt call = MonomerFactory.getMixedNt('A');
		// Peaks are five scans apart with a half-width of two, so base 0 has no second peak and
		// the given call comes back as the same object.
		assertSame(call, peaks[0].callMixed(0.3f, call, new float[1]));

		// The reverse complement reverses each trace and swaps A with T and C with G.
		Electropherogram a = traces.get('A'), t = traces.getReverseComplement().get('T');
		for (int scan = 0; scan < 60; scan++)
			assertEquals(a.getValueAt(scan), t.getValueAt(59 - scan));
	}

	@Test
	void aReversedSamplesPeakLocationsSitOnThePeaksOfItsReversedTraces(@TempDir Path dir) throws Exception {
		AlignedSample sample = new AlignedSample(new SampleFileHandle(AbifTestFile.writeSample(dir.resolve("s.ab1")).toString()), new SampleAssembly());
		sample.reverseComplement();
		int[] ploc = sample.getPloc().getScanLocation(null);
		for (int i = 0; i < ploc.length; i++)
			assertEquals(1000, sample.getEpg().get(sample.getSequence().charAt(i)).getValueAt(ploc[i]));
	}

	@Test
	void aSecondPeakUnderThePrimaryMakesAMixedCall() throws Exception {
		ElectropherogramSet set = new ElectropherogramSet();
		for (char dye : "ACGT".toCharArray()) {
			int[] signal = new int[30];
			int height = dye == 'A' ? 1000 : dye == 'G' ? 600 : 0;
			// Each dye gets a three-scan peak centred at 10: 1000 for A, 600 for G, none for C and
			// T.
			signal[9] = signal[11] = height / 2;
			signal[10] = height;
			set.add(new Electropherogram(signal, dye));
		}
		// The end of the Range is exclusive, so Range(9, 12) gives scans 9, 10 and 11.
		assertArrayEquals(new int[] {300, 600, 300}, set.get('G').getValues(new Range(9, 12)));
		EpPeaks peaks = new EpPeaks(set, 11);
		// Built at scan 11, the peaks report the true maximum at scan 10.
		assertEquals(10, peaks.getTruePloc());
		// The second peak over the first gives 600 / 1000 = 0.6.
		assertEquals(0.6f, peaks.getPupScore(), 1e-6);
		float[] found = new float[1];
		// At 0.3 the G peak is counted and A with G reads R; at 0.5 the call stays A.
		assertEquals('R', peaks.callMixed(0.3f, MonomerFactory.getMixedNt('A'), found).toChar());
		assertEquals(0.4f, found[0], 1e-6);
		assertEquals('A', peaks.callMixed(0.5f, MonomerFactory.getMixedNt('A'), found).toChar());
	}

	@Test
	void anAlignedTraceGivesEachBaseAndEachGapOneSlot() throws Exception {
		// The clear range GTACGT (bases 2..7) aligned as -GTA-CGT; the leading gap is trimmed.
		AlignedSequence aligned = new AlignedSequence(new NtSequence(AbifTestFile.BASES.substring(2, 8)), new int[] {0, 4});
		ElectropherogramSequenceMapping ploc = new ElectropherogramSequenceMapping(AbifTestFile.PLOC);
		AlignedElectropherogram a = new AlignedElectropherogram(new Electropherogram(AbifTestFile.trace('A'), 'A'), ploc,
				aligned, new Interval(2, 6));
		// Ten bases (clear range 2..7 plus two on each side) and one gap make 11 slots of 13 scans
		// each.
		assertEquals(11 * 13, a.getSize());
		// The gap slot begins at 5 * 13 = 65, after the slots of bases 0..4.
		assertArrayEquals(new int[] {65}, a.getGapIndices());
		// the gap repeats the scan between bases 4 and 5, on the foot of A's peak at 25
		for (int i = 65; i < 78; i++)
			assertEquals(100, a.getValueAt(i));
		// Slot 4 (scans 52..64) holds base 4, the A whose peak of 1000 is at scan 25.
		assertEquals(1000, Arrays.stream(a.getValues(new Range(52, 65))).max().getAsInt());
		// Each base sits mid-slot at 13 * k + 6, and the gap pushes the bases after it one slot
		// on, from 58 to 84.
		assertArrayEquals(new int[] {6, 19, 32, 45, 58, 84, 97, 110, 123, 136},
				AlignedElectropherogram.getElectropherogramSequenceMapping(10, aligned, new Interval(2, 6)).getScanLocation(null));
	}
}
