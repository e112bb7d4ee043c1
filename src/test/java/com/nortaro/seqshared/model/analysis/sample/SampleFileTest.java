/*
 * Exercises the sample-file layer on small ABIF files that AbifTestFile writes into a temporary
 * folder. SampleFileHandle reads header values, and AbifFileSampleData loads the sequence, clear
 * range, peaks and traces. Edits go back to disk either through the sample data or through a raw
 * data target. On failure paths the methods answer with -1, null, Integer.MIN_VALUE or false, or
 * throw IOException, and the last test covers the calculated, extended and volatile tag layers.
 */
package com.nortaro.seqshared.model.analysis.sample;

import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.io.abif.ABIFDirEntry;
import com.nortaro.seqshared.io.datainterface.IDataTarget;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;
import com.nortaro.seqshared.model.core.primitives.Interval;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SampleFileTest {

	@TempDir
	Path dir;

	@Test
	void sampleFileOpensThroughHandleAndSampleData() throws Exception {
		SampleFileHandle handle = new SampleFileHandle(AbifTestFile.writeSample(dir.resolve("s.ab1")).toString());
		assertFalse(handle.isInvalid());
		assertEquals("s.ab1", handle.getFileName());
		assertEquals(Arrays.asList("3730", "KB_3730_POP7_BDTv3.mob", "BDTv3", "POP7", "LongSeq50_POP7", "KB 1.4.0"),
				Arrays.asList(handle.getModelNumber(), handle.getMobFileName(), handle.getChemistry(),
						handle.getPolymer(), handle.getRunModule(), handle.getBasecallerVersion()));
		assertEquals(60, handle.getNumAnalyzedScans());
		// Medians of the non-zero values; the 3730 voltage is scaled by 10.
		assertEquals(60, handle.calculateTemperature());
		assertEquals(1500, handle.calculateVoltage());
		assertArrayEquals(new int[] {18, 40}, handle.getSignalLevelMinMax());

		ISampleData data = handle.getSampleData();
		ClearRangeNtSequence sequence = data.getSequence();
		assertEquals(AbifTestFile.BASES, sequence.getSequence().toString());
		assertArrayEquals(AbifTestFile.QVS, toInts(sequence.getSequence().toPositiveCvShorts()));
		// The clear range is kept as a start on the parent and a length, so it covers bases 2
		// through 7 of the read.
		assertEquals(2, sequence.getClearRange().getLocOnParent());
		assertEquals(6, sequence.getClearRange().getLength());
		assertEquals(AbifTestFile.BASES, data.getOriginalBasecalls().toString());
		assertArrayEquals(AbifTestFile.PLOC, data.getEditedPeakLocations().getScanLocation(null));
		ElectropherogramSet traces = data.getAnalyzedElectropherogram();
		for (char dye : AbifTestFile.DYES.toCharArray())
			assertArrayEquals(AbifTestFile.trace(dye), traces.get(dye).getValues(new Interval(0, 60).asRange()));
	}

	@Test
	void missingOrNonAbifFileTakesTheErrorPath() throws Exception {
		// A path that does not exist and a file of plain text must both give an invalid handle,
		// and every accessor then signals failure in its own way: -1, null or a thrown
		// IOException.
		Path text = Files.writeString(dir.resolve("text.ab1"), "not a sample file at all, only some text");
		for (Path file : new Path[] {dir.resolve("missing.ab1"), text}) {
			SampleFileHandle handle = new SampleFileHandle(file.toString());
			assertTrue(handle.isInvalid());
			assertEquals(-1, handle.calculateTemperature());
			assertNull(handle.getSampleData());
			assertThrows(IOException.class, () -> new LocalFileSampleDataRetriever().getSampleData(handle));
			assertNull(new SampleHandle(file.toString(), new LocalFileSampleDataRetriever()).getSampleData());
			assertThrows(IOException.class, () -> handle.getDataTarget());
		}
	}

	@Test
	void editSavedThroughSampleDataAndDataTargetReadsBack() throws Exception {
		String file = AbifTestFile.writeSample(dir.resolve("s.ab1")).toString();
		AbifFileSampleData data = new AbifFileSampleData(file);
		// Base 0 becomes G and the clear range becomes start 1, length 8, and the reload below
		// shows that both reach the file.
		data.getSequence().getSequence().set(0, MonomerFactory.getMixedNt('G'));
		data.getSequence().setClearRange(new Interval(1, 8));
		data.commitToTags();
		assertTrue(data.writeDataTarget());
		assertNull(data.getException());

		// Without CLRG1 the clear range can only come from the Feat and FVoc tags.
		IDataTarget target = new SampleFileHandle(file).getDataTarget();
		// The raw data target edits tags directly, removing CLRG1 and changing MODL1 from 3730 to
		// 3130, and each call must report success.
		assertTrue(target.deleteValue("CLRG1") && target.putValue("MODL1", "3130".toCharArray()));
		assertTrue(target.writeDataTarget());

		SampleFileHandle handle = new SampleFileHandle(file);
		assertEquals("3130", handle.getModelNumber());
		assertEquals("BDTv3", handle.getChemistry());
		AbifFileSampleData saved = (AbifFileSampleData) handle.getSampleData();
		assertFalse(saved.hasValue("CLRG1"));
		// The saved sequence carries the G at base 0, while the original basecalls still hold the
		// unedited bases.
		assertEquals("GCGTACGTAC", saved.getSequence().getSequence().toString());
		assertEquals(1, saved.getSequence().getClearRange().getLocOnParent());
		assertEquals(8, saved.getSequence().getClearRange().getLength());
		assertTrue(Arrays.asList((String[]) saved.getValue("FVoc", ABIFDirEntry.STRING_ARRAY_CLASS)).contains("*ABI_Limits"));
		assertArrayEquals(AbifTestFile.QVS, saved.getIntValues("PCON1"));
		assertEquals(AbifTestFile.BASES, saved.getOriginalBasecalls().toString());
		assertArrayEquals(AbifTestFile.PLOC, saved.getIntValues("PLOC1"));
		// DATA9 to DATA12 hold the four analyzed traces in the order of the DYES letters.
		for (int i = 0; i < 4; i++)
			assertArrayEquals(AbifTestFile.trace(AbifTestFile.DYES.charAt(i)), saved.getIntValues("DATA" + (9 + i)));
	}

	@Test
	void aSaveWhoseFileIsGoneOrAPutTheWriterCantStoreReturnsFalse() throws Exception {
		// The file lives in its own folder, so deleting both leaves the save nowhere to write. The
		// failure comes back as false, with its cause kept in getException.
		Path folder = Files.createDirectory(dir.resolve("gone"));
		AbifFileSampleData data = new AbifFileSampleData(AbifTestFile.writeSample(folder.resolve("x.ab1")).toString());
		Files.delete(folder.resolve("x.ab1"));
		Files.delete(folder);
		assertFalse(data.writeDataTarget());
		assertInstanceOf(UncheckedIOException.class, data.getException());
		// A put the writer cannot store also returns false, and getException then holds an
		// IllegalArgumentException in place of the earlier error.
		assertFalse(data.putValue("NOTE1", "text"));
		assertInstanceOf(IllegalArgumentException.class, data.getException());
	}

	@Test
	void aPutWhoseCopyOfTheFileFailedReturnsFalseAndTheNextCopiesAgain() throws Exception {
		Path file = AbifTestFile.writeSample(dir.resolve("s.ab1")), away = dir.resolve("away.ab1");
		AbifFileSampleData data = new AbifFileSampleData(file.toString());
		// With the source closed and the file moved away, the put that needs a copy of the file
		// fails. Once the file is back, the next put makes the copy again and the save succeeds.
		data.closeDataSource();
		Files.move(file, away);
		assertFalse(data.putIntValue("CLRG1", 3));
		assertInstanceOf(IOException.class, data.getException());
		Files.move(away, file);
		assertTrue(data.putIntValue("CLRG1", 3) && data.writeDataTarget());
		AbifFileSampleData saved = new AbifFileSampleData(file.toString());
		assertEquals(AbifTestFile.BASES, saved.getSequence().getSequence().toString());
		assertEquals(3, saved.getIntValue("CLRG1"));
	}

	@Test
	void allZeroOrMissingTemperatureAndVoltageTellSoInsteadOfThrowing() throws Exception {
		// Each pass writes a file with only one of DATA5 and DATA8, all zeros. The zeroed tag
		// gives 0, while the absent one gives -1 from the handle and Integer.MIN_VALUE from
		// CalculatedSampleData, so DATA5 drives voltage and DATA8 temperature.
		for (int zeroed : new int[] {5, 8}) {
			Path file = dir.resolve("z" + zeroed + ".ab1");
			new AbifTestFile().chars("MODL", 1, "3730").pString("PDMF", 1, "KB_3730_POP7_BDTv3.mob")
					.chars("FWO_", 1, "GATC").shorts("DATA", zeroed, 0, 0, 0).write(file);
			SampleFileHandle handle = new SampleFileHandle(file.toString());
			assertEquals(zeroed == 8 ? 0 : -1, handle.calculateTemperature());
			assertEquals(zeroed == 5 ? 0 : -1, handle.calculateVoltage());
			assertArrayEquals(new int[] {-1, -1}, handle.getSignalLevelMinMax());
			CalculatedSampleData data = new CalculatedSampleData(file.toString());
			assertEquals(zeroed == 8 ? 0 : Integer.MIN_VALUE, data.getIntValue(ICoreTags.TEMPERATURE));
			assertEquals(zeroed == 5 ? 0 : Integer.MIN_VALUE, data.getIntValue(ICoreTags.VOLTAGE));
		}
	}

	@Test
	void calculatedExtendedAndVolatileTags() throws Exception {
		String file = AbifTestFile.writeSample(dir.resolve("s.ab1")).toString();
		SampleHandle handle = new SampleHandle(file, new LocalFileSampleDataRetriever());
		// A SampleHandle counts as analyzed only after its sample data has been fetched once.
		assertFalse(handle.isAnalyzed());
		ISampleData data = handle.getSampleData();
		assertTrue(handle.isAnalyzed());
		assertEquals("BDTv3", data.getValue(ICoreTags.CHEMISTRY, String.class));
		assertEquals("POP7", data.getValue(ICoreTags.POLYMER, String.class));
		assertEquals("3730", data.getValue(ICoreTags.MODEL, String.class));
		// Asking for a value in a class it is not held as gives null rather than a conversion.
		assertNull(data.getValue(ICoreTags.MODEL, Integer.class));
		assertEquals(1500, data.getIntValue(ICoreTags.VOLTAGE));
		assertEquals(60, data.getIntValue(ICoreTags.TEMPERATURE));
		assertEquals(60, data.getIntValue(ICoreTags.NUM_ANALYZED_SCANS));
		assertEquals(2, data.getIntValue("CLRG1"));

		// The factory claims only the tag lane, returning an Integer-valued tag that asks to be
		// cached. ExtendedSampleData consults it alongside the file's own tags, so PBAS1 and MODL1
		// still resolve, while an unknown tag gives false and null.
		ICalculatedTagFactory factory = new ICalculatedTagFactory() {
			public boolean hasValue(String tag) { return tag.equals("lane"); }
			public ICalculatedTag getTag(String tag) {
				return !hasValue(tag) ? null : new ICalculatedTag() {
					public Object getValue(ISampleData sample) { return 7; }
					public Class getValueClass() { return Integer.class; }
					public boolean shouldCache() { return true; }
				};
			}
		};
		ExtendedSampleData extended = new ExtendedSampleData(file, factory);
		assertTrue(extended.hasValue("lane") && extended.hasValue("PBAS1") && !extended.hasValue("well"));
		assertEquals(7, extended.getIntValue("lane"));
		assertEquals("3730", extended.getValue("MODL1", String.class));
		assertNull(extended.getValue("well", String.class));

		// Each handle has one volatile data object, so a value put through one call is seen by the
		// next.
		IVolatileData notes = handle.getVolatileData();
		notes.putIntValue("reviewed", 1);
		assertSame(notes, handle.getVolatileData());
		assertEquals(1, handle.getVolatileData().getIntValue("reviewed"));
	}

	/**
	 * Widens shorts to ints so the quality values can be compared with the int array QVS.
	 */
	private static int[] toInts(short[] values) {
		int[] ints = new int[values.length];
		for (int i = 0; i < values.length; i++)
			ints[i] = values[i];
		return ints;
	}
}
