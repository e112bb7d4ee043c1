package com.nortaro.seqshared.model.analysis.alignment;

import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import org.junit.jupiter.api.Test;

class GapCleanerTest {

	/** The rows after cleanup, separated by spaces. */
	private static String clean(AlignmentCleaner cleaner, String... rows) {
		Alignment alignment = new Alignment();
		for (String row : rows)
			alignment.add(AlignedSequence.makeAlignedSequenceFromString(row));
		cleaner.cleanup(alignment);
		return alignment.toString().substring(1).replace('\n', ' ');
	}

	@Test
	void internalCleanerCollapsesOffsetGapsOfTheReadsThatSpanThem() {
		// The third read starts after the gaps, so it does not take part, but loses the removed columns.
		assertEquals("ACGTACGT ACGTACGT -----CGT",
				clean(new InternalGapCleaner(), "ACGT--ACGT", "ACG--TACGT", "-------CGT"));
	}

	@Test
	void internalCleanerLeavesGapsThatASpanningReadLacksAndSingleSpaces() {
		assertEquals("ACGT--ACGT ACG--TACGT ACGTTTACGT",
				clean(new InternalGapCleaner(), "ACGT--ACGT", "ACG--TACGT", "ACGTTTACGT"));
		assertEquals("ACGT-ACGT ACG-TACGT", clean(new InternalGapCleaner(), "ACGT-ACGT", "ACG-TACGT"));
	}

	@Test
	void internalCleanerCollapsesTheCommonPartOfGapsOneApartInLength() {
		assertEquals("ACGTACGT ACG-ACGT", clean(new InternalGapCleaner(), "ACGT--ACGT", "ACG---ACGT"));
		assertEquals("ACGT-ACGT ACGTAACGT", clean(new InternalGapCleaner(), "ACGT---ACGT", "ACG--TAACGT"));
	}

	@Test
	void internalCleanerDoesNotTakeAReadsLeadingGapForAnInternalGap() {
		assertEquals("ACGTAC--GTACGT --GTACTTGTACGT",
				clean(new InternalGapCleaner(), "ACGTAC--GTACGT", "--GTACTTGTACGT"));
		assertEquals("--ACGT AC--GT ACACGT", clean(new InternalGapCleaner(), "--ACGT", "AC--GT", "ACACGT"));
	}

	@Test
	void simpleCleanerLinesUpEqualGapsOfThreeOrMoreInEveryRow() {
		assertEquals("ACGT---ACGT ACGT---ACGT", clean(new SimpleGapCleaner(), "ACGT---ACGT", "ACGTA---CGT"));
		// The last gap of a row counts even with few bases after it.
		assertEquals("ACGTACGT---A ACGTACGT---A", clean(new SimpleGapCleaner(), "ACGTACGT---A", "ACGTACG---TA"));
		assertEquals("ACGT--ACGT ACG--TACGT", clean(new SimpleGapCleaner(), "ACGT--ACGT", "ACG--TACGT"));
		assertEquals("ACGT---AACGT ACG----ACGT", clean(new SimpleGapCleaner(), "ACGT---AACGT", "ACG----ACGT"));
		// Two gaps of one row are not one gap of two rows.
		assertEquals("AC---GTAC---GTAC ACTTTGTAC-TTGTAC", clean(new SimpleGapCleaner(), "AC---GTAC---GTAC", "ACTTTGTAC-TTGTAC"));
	}
}
