/*
 * Checks that FastMultiAssembler sends each read to the reference it matches. Each read is turned
 * to the reference's strand and trimmed to it, and the reads become one contig per reference.
 * SignalFinder is tested alone: it scores each library entry by the share of query k-mers it
 * holds, in one or both orientations.
 */
package com.nortaro.seqshared.model.analysis.assembly;

import static com.nortaro.seqshared.model.analysis.sample.AbifTestFile.reverseComplement;
import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.analysis.alignment.OrientTrimmingInfo;
import com.nortaro.seqshared.model.biology.NtSequence;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Reads sent to the best of two references through the native SEQ_SignalFinderJNI library. */
class FastMultiAssemblerTest {
	// Random sequences sharing no 11-mer.
	private static final String A = "GCTAAAGACAATTACATAACATACACGTCAGCACGAAACTTGTTGGCCCAGTGTGAATCGCTTAAGGGTTAAGTAAGTGT";
	/**
	 * Both references are 80 bases long.
	 */
	private static final String B = "GATGCATACGCCTTTACTTGCTGTGTCCACCCCATCGGACTGGCATTTTTATTACACTCAGAAACAGAACTCGGGTAATT";


	private static String describe(OrientTrimmingInfo info) {
		return info.getSegmentIndex() + " " + info.isReversed() + " " + info.getClearRange();
	}

	@Test
	void readsLandInTheirReferencesContigOrientedAndTrimmed() throws Exception {
		// The position of each reference in this list is the segment index reported for its reads.
		FastMultiAssembler assembler = new FastMultiAssembler(List.of(new NtSequence(A), new NtSequence(B)));
		assembler.add(new NtSequence(A.substring(0, 50)));
		assembler.add(new NtSequence(B.substring(10, 60)));
		// Reversed, with 10 bases hanging past A's end, so 10 are cut from the read's start.
		assembler.add(new NtSequence(reverseComplement(A.substring(30) + "GGCCTTAAGG")));
		// This read has 10 bases past B's end, trimmed to [0,40).
		assembler.add(new NtSequence(B.substring(40) + "CCGGAACCTT"));
		OrientTrimmingInfo[] info = new OrientTrimmingInfo[4];
		List contigs = assembler.assembleAndOrientAndTrim(new boolean[] {true, true, true, true}, info);

		assertEquals("0 false [0,50)", describe(info[0]));
		assertEquals("1 false [0,50)", describe(info[1]));
		// The read as added is 60 bases and starts with the complement of the 10-base overhang, so
		// [10,60) leaves those out.
		assertEquals("0 true [10,60)", describe(info[2]));
		assertEquals("1 false [0,40)", describe(info[3]));
		// Four reads over two references give two contigs; each row's text is preceded by a
		// newline.
		assertEquals(2, contigs.size());
		// The rows lie against the reference, reversed reads reverse-complemented.
		assertEquals("\n" + A.substring(0, 50) + "-".repeat(30) + "\n" + "-".repeat(30) + A.substring(30),
				contigs.get(0).toString());
		// B's contig starts where its leftmost read starts, at B 10. Read 3 (B 40..80) therefore
		// begins after 30 columns, and read 1 ends 20 short of the 70-column end.
		assertEquals("\n" + B.substring(10, 60) + "-".repeat(20) + "\n" + "-".repeat(30) + B.substring(40),
				contigs.get(1).toString());
	}

	@Test
	void signalFinderScoresTheShareOfQueryKmersPerEntryInLibraryOrder() throws Exception {
		SignalFinder finder = new SignalFinder();
		// The library is indexed by 11-mers of A and B, in list order.
		finder.prepareLibrary(List.of(new NtSequence(A), new NtSequence(B)), 11);
		// 50 k-mers: 30 of A, 10 of B, and 10 across the join.
		String query = A.substring(0, 40) + B.substring(0, 20);
		assertArrayEquals(new double[] {0.6, 0.2}, finder.search(query), 1e-9);
		// search does not try the other strand, so the reverse complement scores exactly zero for
		// both entries.
		assertArrayEquals(new double[] {0, 0}, finder.search(reverseComplement(query)));
		boolean[] reversed = new boolean[1];
		// Searching both orientations gives the forward scores back and sets reversed[0].
		assertArrayEquals(new double[] {0.6, 0.2}, finder.searchBothOrientations(reverseComplement(query), reversed), 1e-9);
		assertTrue(reversed[0]);
	}
}
