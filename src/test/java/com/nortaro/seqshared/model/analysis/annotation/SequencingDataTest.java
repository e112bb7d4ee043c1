/*
 * Exercises the annotation model. It round-trips SequencingData through XML and files, checks het
 * indel variants and maps coordinates between aligned rows. Each test builds its own data from
 * createMockObject or short literal sequences and writes only into a temporary directory. Copies
 * made through CloneUniquenessManager are checked to carry their own sequences and gap arrays.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.nortaro.seqshared.model.analysis.annotation.variants.NtHetIndelVariant;
import com.nortaro.seqshared.model.analysis.sample.SampleFileHandle;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.primitives.Interval;
import com.nortaro.seqshared.wbcompatibility.mapping.UnalignedCoordinate;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SequencingDataTest {

	@Test
	void xmlSavedToAFileRestoresToTheSameXml(@TempDir Path dir) throws Exception {
		SequencingData data = SequencingData.createMockObject();
		String xml = data.getXmlRepresentation();
		// Restoring from the XML string, with the directory passed alongside, must give back
		// identical XML.
		assertEquals(xml, SequencingData.restore(xml, dir.toFile()).getXmlRepresentation());

		File file = dir.resolve("data.xml").toFile();
		data.saveToFile(file.getAbsolutePath());
		SequencingData restored = SequencingData.restore(file);
		assertEquals(xml, restored.getXmlRepresentation());
		// The feature directory returns a raw iterator, so the element is cast.
		Iterator features = restored.getReferenceData().getAnnotation().getFeatures().getFeaturesForType("HIM").iterator();
		NtHetIndelVariant him = (NtHetIndelVariant) features.next();
		assertEquals("AGTCT", him.getSequence().toString());
		// The mock's HIM feature restores with its inserted AGTCT and this notation.
		assertEquals("[6-7insAGTCT]+[=]", him.toHuGo(1));
	}

	@Test
	void aDeletionHimBuiltByItsFullConstructorRestoresAsADeletion(@TempDir Path dir) throws Exception {
		SequencingData data = SequencingData.createMockObject();
		AnnotatedSequences annotation = data.getGeneratedData().getAnnotation();
		// The final false must survive the save and restore, read back as isInsertion false.
		annotation.addFeature(new NtHetIndelVariant("h", 3, annotation.getSequence("consensus"), new NtSequence("AA"), false));
		File file = dir.resolve("data.xml").toFile();
		data.saveToFile(file.getAbsolutePath());
		Iterator features = SequencingData.restore(file).getGeneratedData().getAnnotation().getFeatures().getFeaturesForType("HIM").iterator();
		assertFalse(((NtHetIndelVariant) features.next()).isInsertion());
	}

	@Test
	void aHimDeepClones() throws Exception {
		NtHetIndelVariant him = new NtHetIndelVariant("h");
		him.setSequence(new NtSequence("AC"));
		assertEquals("AC", ((NtHetIndelVariant) CloneUniquenessManager.makeClone(him)).getSequence().toString());
	}

	@Test
	void mapsACoordinateBetweenTwoAlignedSequences() throws Exception {
		NtSequenceElement first = new NtSequenceElement("first", new NtSequence("ACGTACGT"));
		NtSequenceElement second = new NtSequenceElement("second", new NtSequence("ACGACGGT"));
		Alignment alignment = new Alignment();
		// ACGTAC--GT
		// ACG-ACGG-T
		alignment.add(new AlignedSequence(first.getSequence(), new int[] { 6, 7 }));
		alignment.add(new AlignedSequence(second.getSequence(), new int[] { 3, 8 }));
		Alignments alignments = new Alignments();
		alignments.addAlignment(alignment);

		// Residue 5 of the first row (C, column 5) faces residue 4 of the second row (also C,
		// column 5). Sub-index 0 means an exact hit.
		UnalignedCoordinate c = alignments.mapCoordinate(first, 5, second);
		assertEquals("4; 0", c.toString());
		// Residue 3 of the first row (T, column 3) faces a gap. The result is the second row's
		// last residue before the gap, G at index 2, plus one column.
		c = alignments.mapCoordinate(first, 3, second);
		assertEquals(2, c.getIndex());
		assertEquals(1, c.getSubIndex());
		// A sequence element that is in no alignment gives index -1.
		c = alignments.mapCoordinate(first, 0, new NtSequenceElement("other", new NtSequence("A")));
		assertEquals(-1, c.getIndex());
	}

	@Test
	void aFailedWriteIsReportedBySaveToFile() {
		// Writing to /dev/full fails for lack of space; the test is skipped where that device does
		// not exist.
		assumeTrue(new File("/dev/full").exists());
		assertThrows(IOException.class, () -> SequencingData.createMockObject().saveToFile("/dev/full"));
	}

	@Test
	void locatesAResidueAfterAGapAndDeepClonesItsOwnGaps() throws Exception {
		// Gaps at columns 0 and 2 give -A-CG, so residue 0 is at column 1 and residue 1 at column
		// 3.
		AlignedSequence aligned = new AlignedSequence(new NtSequence("ACG"), new int[] { 0, 2 }); // -A-CG
		assertEquals(1, aligned.locate(0));
		assertEquals(3, aligned.locate(1));
		AlignedSequence copy = (AlignedSequence) CloneUniquenessManager.makeClone(aligned);
		// An insert on the copy must leave the original's spaces unchanged, so the gap array is
		// not shared.
		copy.dealWithInsert(0);
		assertArrayEquals(new int[] { 0, 2 }, aligned.getSpaces());
	}

	@Test
	void forcingConsensusAgreementKeepsEachRowsLastBase() throws Exception {
		Alignment alignment = new Alignment();
		// Gaps at columns 2 and 4 make the row AC-T-.
		AlignedSequence row = alignment.add(new AlignedSequence(new NtSequence("ACT"), new int[] { 2, 4 })); // AC-T-
		// The consensus G fills the row's gap at column 2, and the row keeps its T. The return
		// value is the consensus without the trailing gap.
		assertEquals("ACGT", alignment.forceConsensusAgreement("ACGT-"));
		assertEquals("ACGT-", row.toString());
	}

	@Test
	void featureNamesThatAreNotNumbersAreListedUnsorted() {
		// Each name has a missing or non-digit part; with one feature, the sorted iterator must
		// still yield it unchanged.
		for (String name : new String[] { "1a_2_exon", "_2_exon", "1__exon" }) {
			FeatureDirectory features = new FeatureDirectory();
			features.add(new GenericFeature(name));
			assertEquals(name, ((Feature) features.iteratorSorted().next()).getName());
		}
	}

	@Test
	void anAlignedSampleReportsAnUnreadableFileAndDeepClonesAClearRangePastItsEnd(@TempDir Path dir) throws Exception {
		// Plain text is not a sample file, so building the sample throws IllegalStateException.
		Path file = Files.writeString(dir.resolve("bad.ab1"), "not a sample");
		assertThrows(IllegalStateException.class, () -> new AlignedSample(new SampleFileHandle(file.toString()), new SampleAssembly()));

		AlignedSample sample = new AlignedSample("read", new SampleAssembly());
		sample.setSequence(new NtSequence("ACGT"));
		// The clear range starts at base 1 with length 10, past the 4-base sequence, so the
		// clear-range sequence is CGT.
		sample.setClearRange(new Interval(1, 10));
		sample.setAlignedSequence(new AlignedSequence(sample.getCrSequence()));
		AlignedSample copy = (AlignedSample) CloneUniquenessManager.makeClone(sample);
		assertEquals("CGT", copy.getAlignedSequence().getSequence().toString());
	}
}
