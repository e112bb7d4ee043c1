/*
 * Runs ConsensusCallingPipeline end to end over AB1 files written by the tests. The shared folder
 * is filled once by writeSamples, and temporary directories hold the rest. The tests check each
 * source of the reference: a FASTA file, saved SequencingData XML, or the longest read when
 * neither can be read. They also cover saving and restoring results, bisulfite mode and the
 * message for a folder with no samples. The helper run treats an empty return string as success;
 * otherwise the string is the pipeline's message.
 */
package com.nortaro.seqshared.model.analysis.assembly;

import static com.nortaro.seqshared.model.analysis.sample.AbifTestFile.randomBases;
import static com.nortaro.seqshared.model.analysis.sample.AbifTestFile.reverseComplement;
import static com.nortaro.seqshared.model.analysis.sample.AbifTestFile.writeRead;
import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSample;
import com.nortaro.seqshared.model.analysis.annotation.SampleAssembly;
import com.nortaro.seqshared.model.analysis.annotation.SequencingData;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pipeline over sample files that this test writes (AbifTestFile.writeRead: clean reads with
 * a peak per base, quality 40) into target/pipeline-samples, where the README's example finds them:
 * three reads of a 400-base genome, the middle one on the other strand, and the genome as
 * reference.fasta.
 */
class ConsensusCallingPipelineTest {
	/**
	 * Every read and reference.fasta are cut from this 400-base genome, computed once for the
	 * class.
	 */
	static final String GENOME = randomBases(400, 11);
	/**
	 * A relative folder shared by every test in this class and left in place between runs.
	 */
	static final File SAMPLES = new File("target/pipeline-samples");

	@BeforeAll
	static void writeSamples() throws Exception {
		// mkdirs makes sure listFiles sees a directory. Leftovers from earlier runs, such as
		// reference.xml or broken.xml, are deleted so they cannot change which reference is
		// chosen.
		SAMPLES.mkdirs();
		for (File old : SAMPLES.listFiles())
			old.delete();
		// Reads cover genome 0..190, 140..350 and 290..400, overlapping by 50 and 60 bases; r2 is
		// the longest at 210 bases.
		writeRead(new File(SAMPLES, "r1.ab1").toPath(), GENOME.substring(0, 190));
		// r2 is written reverse-complemented, so the pipeline must turn it round.
		writeRead(new File(SAMPLES, "r2.ab1").toPath(), reverseComplement(GENOME.substring(140, 350)));
		writeRead(new File(SAMPLES, "r3.ab1").toPath(), GENOME.substring(290));
		// A single-record FASTA holding the whole genome.
		Files.writeString(new File(SAMPLES, "reference.fasta").toPath(), ">reference\n" + GENOME + "\n");
	}

	/**
	 * Only the reference file name is set; every other parameter keeps its default.
	 */
	static ConsensusCallingPipeline run(File folder, String refFileName) {
		ConCallerPipelineParams params = new ConCallerPipelineParams();
		params.setRefFileName(refFileName);
		ConsensusCallingPipeline pipeline = new ConsensusCallingPipeline();
		pipeline.setParams(params);
		assertEquals("", pipeline.run(folder));
		return pipeline;
	}

	@Test
	void callsTheConsensusOfTheSamplesAgainstAFastaReferenceAndSavesIt(@TempDir Path dir) throws Exception {
		ConsensusCallingPipeline pipeline = run(SAMPLES, "reference.fasta");
		SampleAssembly assembly = pipeline.getAssembly();
		assertEquals(GENOME, assembly.getReference().toString());
		assertEquals(GENOME, assembly.getConsensus().toString());
		assertEquals(GENOME, assembly.getCalledConsensus().toString());
		assertTrue(assembly.getSpecimenHims().isEmpty());
		for (Object o : assembly.getSamples()) {
			AlignedSample sample = (AlignedSample) o;
			assertTrue(sample.passedFilter());
			// Only r2, the read written on the other strand, may be reported reversed.
			assertEquals(sample.getName().equals("r2.ab1"), sample.getIsReversed());
			// The reference is the ungapped genome, so each read's first aligned column is where
			// its clear-range text occurs in the genome.
			assertEquals(GENOME.indexOf(sample.getCrSequence().toString()), sample.getAlignedSequence().getFirstMonomerIndex());
		}

		File results = dir.resolve("results.xml").toFile();
		ConCallerWriter.savePipelineResults(results, pipeline, true);
		SequencingData restored = SequencingData.restore(results);
		assertEquals(GENOME, restored.getSequence("calledConsensus").getSequence().toString());
		assertEquals(GENOME, restored.getReferenceData().getAnnotation().getSequence("reference").getSequence().toString());
		SampleAssembly restoredAssembly = restored.getGeneratedData().getAssembly();
		// All three samples must come back in the same order with the same gapped rows.
		assertEquals(3, restoredAssembly.getNumAssembledSamples());
		for (int i = 0; i < 3; i++)
			assertEquals(((AlignedSample) assembly.getSamples().get(i)).getAlignedSequence().toString(),
					((AlignedSample) restoredAssembly.getSamples().get(i)).getAlignedSequence().toString());
	}

	@Test
	void takesTheReferenceFromSequencingDataOrElseTheLongestRead(@TempDir Path dir) throws Exception {
		File results = dir.resolve("results.xml").toFile();
		ConCallerWriter.savePipelineResults(results, run(SAMPLES, "reference.fasta"), true);
		// The saved results are copied into the sample folder as reference.xml. The copy is
		// deleted straight after, so the other tests using SAMPLES do not find it.
		Files.copy(results.toPath(), new File(SAMPLES, "reference.xml").toPath());
		ConsensusCallingPipeline fromXml = run(SAMPLES, "reference.xml");
		assertNotNull(fromXml.getReferenceData());
		assertEquals(GENOME, fromXml.getAssembly().getCalledConsensus().toString());
		new File(SAMPLES, "reference.xml").delete();

		// createAssembly, given the folder and the FASTA name, reaches the same called consensus.
		assertEquals(GENOME, ConsensusCallingPipeline.createAssembly(SAMPLES, "reference.fasta", null).getCalledConsensus().toString());
		// With no readable reference the longest read, r2 as written (reverse-complemented),
		// becomes the reference.
		SampleAssembly assembly = run(SAMPLES, "none.fasta").getAssembly();
		assertEquals(reverseComplement(GENOME.substring(140, 350)), assembly.getReference().toString());
		assertEquals(assembly.getReference().toString(), assembly.getCalledConsensus().toString());
		// A reference XML that cannot be restored gives no reference either.
		Files.writeString(new File(SAMPLES, "broken.xml").toPath(), "<sequencingData>");
		// An unclosed XML root cannot be restored, so the same longest-read fallback applies.
		assertEquals(assembly.getReference().toString(), run(SAMPLES, "broken.xml").getAssembly().getReference().toString());
		new File(SAMPLES, "broken.xml").delete();
	}

	@Test
	void bisulfiteAnalysisTurnsAReverseReadRoundAndCallsTheConvertedSequence(@TempDir Path dir) throws Exception {
		String genome = randomBases(360, 5);
		// every C to T but in CpG
		String converted = genome.replaceAll("C(?!G)", "T");
		writeRead(dir.resolve("f.ab1"), converted.substring(0, 220));
		// The reverse read covers converted 140..360 on the other strand and overlaps the forward
		// read over 140..220.
		writeRead(dir.resolve("r.ab1"), reverseComplement(converted.substring(140)));
		Files.writeString(dir.resolve("reference.fasta"), ">reference\n" + genome + "\n");
		ConCallerPipelineParams params = new ConCallerPipelineParams();
		params.fillFromParameters(new HashMap(Map.of("refFileName", "reference.fasta", "doBisulfiteAnalysis", "true")));
		ConsensusCallingPipeline pipeline = new ConsensusCallingPipeline();
		pipeline.setParams(params);
		assertEquals("", pipeline.run(dir.toFile()));
		for (Object o : pipeline.getAssembly().getSamples())
			assertEquals(((AlignedSample) o).getName().equals("r.ab1"), ((AlignedSample) o).getIsReversed());
		// The called consensus is the converted sequence, not the original genome given as
		// reference.
		assertEquals(converted, pipeline.getAssembly().getCalledConsensus().toString());
	}

	@Test
	void aFolderWithoutSamplesGivesThePipelinesMessage(@TempDir Path dir) {
		File missing = dir.resolve("missing").toFile();
		// A folder that does not exist and an empty folder both give the message with the absolute
		// path.
		assertEquals("Can't find any sample files in " + missing.getAbsolutePath(), new ConsensusCallingPipeline().run(missing));
		assertEquals("Can't find any sample files in " + dir.toFile().getAbsolutePath(), new ConsensusCallingPipeline().run(dir.toFile()));
		// With no samples, createAssembly returns null rather than an assembly.
		assertNull(ConsensusCallingPipeline.createAssembly(dir.toFile(), "reference.fasta", null));
	}
}
