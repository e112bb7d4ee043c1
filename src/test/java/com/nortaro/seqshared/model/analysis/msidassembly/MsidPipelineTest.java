package com.nortaro.seqshared.model.analysis.msidassembly;

import static com.nortaro.seqshared.model.analysis.sample.AbifTestFile.reverseComplement;
import static com.nortaro.seqshared.model.analysis.sample.AbifTestFile.writeRead;
import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSample;
import com.nortaro.seqshared.model.analysis.annotation.SampleAssembly;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pipeline over sample files written here (AbifTestFile.writeRead) from the first 560 bases of
 * the bacterial marker, its mixtures read as one base: they hold the 0005F primer at 13..22 and
 * the complement of the 0535R primer at 524..533.
 */
class MsidPipelineTest {

	@Test
	void assemblesTheSamplesAndTrimsTheConsensusToTheRegionBetweenThePrimers(@TempDir Path dir) throws Exception {
		String marker = MsidConstants.MARKER_BACTERIAL.substring(0, 560).toUpperCase().replace('R', 'A').replace('Y', 'C');
		writeRead(dir.resolve("a.ab1"), marker.substring(0, 250));
		writeRead(dir.resolve("b.ab1"), reverseComplement(marker.substring(200, 450)));
		writeRead(dir.resolve("c.ab1"), marker.substring(380));
		MsidPipeline pipeline = new MsidPipeline();
		assertEquals("", pipeline.run(dir.toFile()));
		SampleAssembly assembly = pipeline.getAssembly();
		assertEquals(marker.substring(23, 524), assembly.getCalledConsensus().toString());
		for (Object o : assembly.getSamples())
			assertEquals(((AlignedSample) o).getName().equals("b.ab1"), ((AlignedSample) o).getIsReversed());
		assertEquals(marker.substring(23, 524), MsidPipeline.createAssembly(dir.toFile(), null).getConsensus().toString());
		assertNull(MsidPipeline.createAssembly(dir.resolve("none").toFile(), null));
	}
}
