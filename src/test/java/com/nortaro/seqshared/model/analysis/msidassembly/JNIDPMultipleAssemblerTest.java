/*
 * Assembles three overlapping reads of one genome and checks that they form a single contig in
 * which each read is padded with gaps to its place, and the read lacking a base gets a gap in that
 * column.
 */
package com.nortaro.seqshared.model.analysis.msidassembly;

import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.biology.NtSequence;
import java.util.List;
import org.junit.jupiter.api.Test;

class JNIDPMultipleAssemblerTest {

	@Test
	void overlappingReadsAlignProgressivelyIntoOneContig() throws Exception {
		String genome = "TTGACCGATGCAAGTCCTAGGCATTACGGATCCAGTTGCAACGTAGCTTAGGCCATGACTGCATGG";
		JNIDPMultipleAssembler assembler = new JNIDPMultipleAssembler(new JNIDPMultipleAssemblerParams(), new JNIDPMultipleAligner());
		assembler.add(new NtSequence(genome.substring(0, 35)));
		// the second read lacks the A at 25 of the genome
		assembler.add(new NtSequence(genome.substring(15, 25) + genome.substring(26, 55)));
		assembler.add(new NtSequence(genome.substring(30)));
		List contigs = assembler.assemble();
		assertEquals(1, contigs.size());
		Alignment contig = (Alignment) contigs.get(0);
		assertEquals(3, contig.getNumSequences());
		// The genome has 66 bases and the first read covers 0..34, so 31 gaps follow it.
		assertEquals(genome.substring(0, 35) + "-------------------------------", contig.getSequence(0).toString());
		// The second read starts at column 15 and its gap falls in column 25, where the missing A
		// would sit; 15 + 10 + 1 + 29 + 11 = 66.
		assertEquals("---------------" + genome.substring(15, 25) + "-" + genome.substring(26, 55) + "-----------",
				contig.getSequence(1).toString());
		assertEquals("------------------------------" + genome.substring(30), contig.getSequence(2).toString());
	}
}
