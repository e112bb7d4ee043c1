/*
 * Round-trips sequences through the FASTA and SEQ readers and writers in a temporary folder. It
 * also checks how the readers treat bad letters, missing files, open file descriptors and the
 * summary of a reference library.
 */
package com.nortaro.seqshared.model.analysis.util;

import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.biology.InvalidIubCodeException;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.sun.management.UnixOperatingSystemMXBean;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SequenceFilesTest {

	/**
	 * 171 letters mixing plain bases with the ambiguity codes N, R, Y, K and M.
	 */
	private static final String LONG = "ACGTNRYKM".repeat(19);

	@Test
	void fastaAndSeqFilesReadBackWhatWasWritten(@TempDir Path dir) throws Exception {
		File fasta = dir.resolve("reads.fa").toFile();
		// Gaps at both ends and inside the read must survive the aligned FASTA round trip, while
		// an unaligned NtSequence entry reads back as plain letters.
		String aligned = "--" + LONG + "--ACGT-";
		FastaFileWriter.writeAlignedFastaFile(fasta, List.of(
				new AlignedFastaEntry(AlignedSequence.makeAlignedSequenceFromString(aligned), "read 1"),
				new AlignedFastaEntry(new NtSequence("GATTACA"), "read 2")));
		List entries = FastaFileReader.readAlignedFastaFile(fasta);
		assertEquals(2, entries.size());
		assertEquals("read 1", ((AlignedFastaEntry) entries.get(0)).getName());
		assertEquals(aligned, entries.get(0).toString());
		assertEquals("GATTACA", entries.get(1).toString());

		File seq = dir.resolve("read.seq").toFile();
		SeqFileWriter.writeSeqFile(seq, new NtSequence(LONG));
		assertEquals(LONG, SeqFileReader.readSeqFile(seq).toString());
	}

	@Test
	void aBadLetterDropsItsFastaEntryAndFailsASeqFile(@TempDir Path dir) throws Exception {
		// J is not an IUB code, so the FASTA reader drops only the entry holding it and keeps
		// reading, while the SEQ reader throws.
		Path fasta = Files.writeString(dir.resolve("reads.fa"), ">good\nACGT\n>bad\nACJT\n>last\nGG\n");
		List entries = FastaFileReader.readAlignedFastaFile(fasta.toFile());
		assertEquals(2, entries.size());
		assertEquals("last", ((AlignedFastaEntry) entries.get(1)).getName());
		Path seq = Files.writeString(dir.resolve("read.seq"), "ACJT\n");
		assertThrows(InvalidIubCodeException.class, () -> SeqFileReader.readSeqFile(seq.toFile()));
		assertThrows(FileNotFoundException.class, () -> SeqFileReader.readSeqFile(dir.resolve("missing.seq").toFile()));
	}

	@Test
	void readersCloseTheirFiles(@TempDir Path dir) throws Exception {
		Path seq = Files.writeString(dir.resolve("read.seq"), "ACGT\n");
		Path fasta = Files.writeString(dir.resolve("reads.fa"), ">a\nACGT\n>no sequence\n");
		// Reads this process's open descriptor count through the Unix bean, so the cast needs a
		// Unix JVM. Ten reads of each file, including a FASTA entry with no sequence, must leave
		// the count unchanged.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long open = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 10; i++) {
			SeqFileReader.readSeqFile(seq.toFile());
			FastaFileReader.readAlignedFastaFile(fasta.toFile());
		}
		assertEquals(open, os.getOpenFileDescriptorCount());
	}

	@Test
	void referenceSummarySumsEntriesOfTheFirstWidthAndIsNamedAfterAFileOfSeveral(@TempDir Path dir) throws Exception {
		String[] name = new String[1];
		// The line starting with a semicolon is skipped and the two sequence lines join into
		// ACGTTT. With a single entry, the name is that entry's own.
		Path one = Files.writeString(dir.resolve("ref.fa"), "; comment\n>HLA-A\nACGT\nTT\n");
		assertEquals("ACGTTT", FastaFileReader.readSummarySequence(one.toFile(), name).toString());
		assertEquals("HLA-A", name[0]);
		// Entries a and b are four long and c is five, so only a and b are summed column by
		// column: A+A gives A, C+G gives S, G+G gives G and T+A gives W. The name drops the last
		// extension of the file name.
		Path several = Files.writeString(dir.resolve("lib.v2.fa"), ">a\nACGT\n>b\nAGGA\n>c\nTTTTT\n");
		assertEquals("ASGW", FastaFileReader.readSummarySequence(several.toFile(), name).toString());
		assertEquals("Summary from lib.v2", name[0]);
	}
}
