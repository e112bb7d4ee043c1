package com.nortaro.seqshared.model.analysis.himdetection;

import static com.nortaro.seqshared.model.analysis.sample.AbifTestFile.randomBases;
import static com.nortaro.seqshared.model.analysis.sample.AbifTestFile.reverseComplement;
import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSample;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.analysis.annotation.HFManswer;
import com.nortaro.seqshared.model.analysis.annotation.SampleAssembly;
import com.nortaro.seqshared.model.analysis.sample.Electropherogram;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSequenceMapping;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSet;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;
import com.nortaro.seqshared.model.core.primitives.Interval;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class HimFinderTest {

	/** 320 random bases (seeded); the het deletion tested removes the 3 at 150, "ATC". */
	static final String GENOME = randomBases(320, 7);
	static final int SITE = 150;


	/**
	 * A sample made here, as AlignedSample.refresh() would hold it: 300 bases of `allele`, one per
	 * 12 scans from scan 10, each a 7-scan peak of height 1000 in its dye. Before `site` (all
	 * along with shift 0) each base has a small random peak (under 10%) in another dye; from `site`
	 * on, the allele lacking `shift` bases shows as well (base i+shift, at 80%) and the base call is
	 * the IUB code of both, as a het deletion reads. Quality values 30, clear range 10..290.
	 */
	static AlignedSample sample(SampleAssembly parent, String name, String allele, int site, int shift) throws Exception {
		Random noise = new Random(name.hashCode());
		int n = 300;
		int[][] signal = new int[4][20 + 12 * n];
		int[] ploc = new int[n];
		StringBuilder calls = new StringBuilder();
		for (int i = 0; i < n; i++) {
			ploc[i] = 10 + 12 * i;
			int dye = "ACGT".indexOf(allele.charAt(i));
			MixedNt call = MonomerFactory.getMixedNt(allele.charAt(i));
			peak(signal[dye], ploc[i], 1.0);
			if (shift > 0 && i >= site) {
				peak(signal["ACGT".indexOf(allele.charAt(i + shift))], ploc[i], 0.8);
				call = (MixedNt) call.getSum(MonomerFactory.getMixedNt(allele.charAt(i + shift)));
			} else {
				peak(signal[(dye + 1 + noise.nextInt(3)) % 4], ploc[i], 0.1 * noise.nextDouble());
			}
			calls.append(call.toChar());
		}
		short[] qvs = new short[n];
		Arrays.fill(qvs, (short) 30);
		AlignedSample sample = new AlignedSample(name, parent);
		sample.setSequence(new NtSequence(calls.toString(), qvs, n));
		ElectropherogramSet traces = new ElectropherogramSet();
		for (int dye = 0; dye < 4; dye++)
			traces.add(new Electropherogram(signal[dye], "ACGT".charAt(dye)));
		sample.setEpg(traces);
		sample.setPloc(new ElectropherogramSequenceMapping(ploc));
		sample.setClearRange(new Interval(10, 280));
		return sample;
	}

	static void peak(int[] signal, int scan, double height) {
		int[] shape = {50, 300, 700, 1000, 700, 300, 50};
		for (int d = -3; d <= 3; d++)
			signal[scan + d] += (int) (height * shape[d + 3]);
	}


	/**
	 * As ConsensusCallingPipeline does: HIMs found on the raw reads, reads on the other strand
	 * reversed, each clear range placed in the contig (the forward reads cover GENOME 0..300, the
	 * reversed one 20..320).
	 */
	static SampleAssembly specimen(int shift) throws Exception {
		SampleAssembly specimen = new SampleAssembly();
		specimen.setConsensus(new NtSequence(GENOME));
		AlignedSample[] samples = {sample(specimen, "f1", GENOME, SITE, shift), sample(specimen, "f2", GENOME, SITE, shift),
				// Read from the other end, the deletion shows from where the deleted bases end.
				sample(specimen, "r", reverseComplement(GENOME), 320 - SITE - shift, shift)};
		for (AlignedSample sample : samples) {
			sample.setHfmAnswer(new PupChangeHimFinder().findHim(sample.getSequence(), sample.getEpg(), sample.getPloc()));
			assertEquals(shift, sample.getHfmAnswer().getShift(), sample.getName());
			int column = 10;
			if (sample.getName().equals("r")) {
				sample.reverseComplement();
				column = 20 + sample.getClearRange().getLocOnParent();
			}
			int[] leading = new int[column];
			Arrays.setAll(leading, i -> i);
			sample.setAlignedSequence(new AlignedSequence(sample.getCrSequence(), leading));
			specimen.addSample(sample);
		}
		return specimen;
	}

	@Test
	void hetDeletionIsFoundInEachSampleAndAcrossTheSpecimen() throws Exception {
		AlignedSample sample = sample(new SampleAssembly(), "f", GENOME, SITE, 3);
		HFManswer him = new PupChangeHimFinder().findHim(sample.getSequence(), sample.getEpg(), sample.getPloc());
		assertEquals(List.of(SITE, 3, "ATC"), List.of(him.getPosition(), him.getShift(), him.getBases()));

		List hims = new SpecimenHimFinder().findHimVariants(specimen(3));
		assertEquals(1, hims.size());
		SpecimenHimFinder.HimVariant variant = (SpecimenHimFinder.HimVariant) hims.get(0);
		assertEquals(SITE, variant.getPosition());
		assertEquals("ATC", variant.getSequence().toString());
	}

	@Test
	void cleanSamplesGiveNoHim() throws Exception {
		// specimen(0) checks that each sample's answer has no shift; none of them makes a HIM.
		assertEquals(List.of(), new SpecimenHimFinder().findHimVariants(specimen(0)));
	}

	@Test
	void matchedFilterFindsTheShiftInTheMixedBasesOfAnAlignment() throws Exception {
		for (int shift : new int[] {3, 0}) {
			Alignment alignment = new Alignment();
			alignment.add(new AlignedSequence(sample(new SampleAssembly(), "f", GENOME, SITE, shift).getSequence()));
			HFManswer him = new MatchFilterHfmFinder().findHFM(alignment, new boolean[] {true});
			assertEquals(shift == 0 ? List.of(0, 0, "") : List.of(SITE, 3, "ATC"),
					List.of(him.getPosition(), him.getShift(), him.getBases()));
		}
		// Ten copies of the read's tail from column 195, past every anchor scored from 150 on, have no vote.
		Alignment alignment = new Alignment();
		NtSequence read = sample(new SampleAssembly(), "f", GENOME, SITE, 3).getSequence();
		alignment.add(new AlignedSequence(read));
		for (int i = 0; i < 10; i++)
			alignment.add(new AlignedSequence((NtSequence) read.getSubsequence(195, 300), IntStream.range(0, 195).toArray()));
		boolean[] forward = new boolean[11];
		Arrays.fill(forward, true);
		assertEquals(3, new MatchFilterHfmFinder().findHFM(alignment, forward).getShift());
	}

	@AfterAll
	static void removeDebugDumps() throws IOException {
		// findHFM writes its signals to files named after a Windows folder, "E:\testdata2.5\...";
		// elsewhere they land in the working directory.
		try (Stream<Path> files = Files.list(Path.of(""))) {
			for (Path file : (Iterable<Path>) files::iterator)
				if (file.getFileName().toString().startsWith("E:\\testdata2.5"))
					Files.delete(file);
		}
	}

	@Test
	void convolutionIsCircularAndCentredOnTheFilter() throws Exception {
		double[] signal = {1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 0, 0, 9, 1, 2};
		double[] filter = {1, 10, 100};
		double[] convolved = FourierTransform.convolve(signal, filter);
		// Padded to 16; result[i] = sum over k of signal[i-k] * filter[1+k], indices wrapping.
		double[] expected = {12, 123, 234, 345, 456, 567, 678, 780, 800, 0, 0, 9, 91, 912, 120, 201};
		assertArrayEquals(expected, convolved, 1e-9);
		assertThrows(FourierTransformException.class, () -> FourierTransform.convolve(signal, new double[] {1, 2}));
		assertThrows(FourierTransformException.class, () -> FourierTransform.convolve(filter, signal));
	}
}
