/*
 * Checks coordinate mapping from a read through its clear range to aligned columns, and from
 * consensus through the alignment to a reference; each int array lists the aligned columns that
 * hold gaps. An unaligned coordinate prints as an index and an offset, where the offset counts
 * columns past that base when the column is a gap.
 */
package com.nortaro.seqshared.wbcompatibility.mapping;

import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSample;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.SampleAssembly;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.core.primitives.Interval;
import org.junit.jupiter.api.Test;

class MappingTest {

	@Test
	void sampleCoordinatesShiftByTheClearRangeStart() throws Exception {
		AlignedSample sample = new AlignedSample("read", new SampleAssembly());
		sample.setSequence(new NtSequence("TTTACGTAC"));
		sample.setClearRange(new Interval(3, 6));
		// the clear range ACGTAC aligned as --ACG-TAC
		sample.setAlignedSequence(new AlignedSequence(sample.getCrSequence(), new int[] { 0, 1, 5 }));
		SampleMapper mapper = sample.getSampleMapper();

		// Aligned column 6 holds T, which is clear range base 3 and so read base 3 + 3 = 6. Column
		// 5 is a gap one column after read base 5.
		UnalignedSampleCoordinate onSample = new AlignedSampleCoordinate(6).toUnalignedSample(mapper);
		assertEquals("6; 0", onSample.toString());
		assertEquals("5; 1", new AlignedSampleCoordinate(5).toUnalignedSample(mapper).toString());
		assertEquals(6, onSample.toAlignedSample(mapper).getIndex());
		// Read base 1 lies before the clear range start at 3, so it has no column.
		assertEquals(-1, new UnalignedSampleCoordinate(1, 0).toAlignedSample(mapper).getIndex());
	}

	@Test
	void readPositionsPastTheClearRangeMapToNoColumn() throws Exception {
		AlignedSample sample = new AlignedSample("read", new SampleAssembly());
		sample.setSequence(new NtSequence("AATGCCGATACGTTAGCC"));
		sample.setClearRange(new Interval(2, 14));
		// the clear range TGCCGATACGTTAG aligned as --TGCC-GATACG--TTAG-
		sample.setAlignedSequence(new AlignedSequence(sample.getCrSequence(), new int[] { 0, 1, 6, 13, 14, 19 }));
		SampleMapper mapper = sample.getSampleMapper();

		// Read base 6 is clear range base 4, the G in column 7, and read base 15 is clear range
		// base 13 in column 18. Read base 16 lies past the 14-base clear range.
		assertEquals(7, new UnalignedSampleCoordinate(6, 0).toAlignedSample(mapper).getIndex());
		assertEquals(18, new UnalignedSampleCoordinate(15, 0).toAlignedSample(mapper).getIndex());
		assertEquals(-1, new UnalignedSampleCoordinate(16, 0).toAlignedSample(mapper).getIndex());
		assertEquals(-1, new UnalignedSampleCoordinate(20, 0).toAlignedSample(mapper).getIndex());
	}

	@Test
	void specimenCoordinatesPassFromConsensusToReference() throws Exception {
		// consensus AC-GTA
		// reference ACCG-A
		SpecimenMapper mapper = new SpecimenMapper(new AlignedSequence(new NtSequence("ACGTA"), new int[] { 2 }),
				new AlignedSequence(new NtSequence("ACCGA"), new int[] { 4 }));
		// Consensus base 3 (T) sits in column 4, which in the reference is a gap one column after
		// reference base 3. Consensus column 2 is a gap one column after consensus base 1, and
		// reference base 2 (C) is in column 2.
		UnalignedConsensusCoordinate onConsensus = new UnalignedConsensusCoordinate(3, 0);
		assertEquals(4, onConsensus.toAligned(mapper).getIndex());
		assertEquals("3; 1", onConsensus.toUnalignedReference(mapper).toString());
		assertEquals("1; 1", new AlignedCoordinate(2).toUnalignedConsensus(mapper).toString());
		assertEquals(2, new UnalignedReferenceCoordinate(2, 0).toAligned(mapper).getIndex());
	}
}
