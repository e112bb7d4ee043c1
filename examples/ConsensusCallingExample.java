import com.nortaro.seqshared.model.analysis.assembly.ConCallerWriter;
import com.nortaro.seqshared.model.analysis.assembly.ConsensusCallingPipeline;
import com.nortaro.seqshared.model.analysis.util.FastaFileReader;
import com.nortaro.seqshared.model.biology.NtSequence;

import java.io.File;

/**
 * Example: runs the consensus-calling pipeline on a folder of .ab1 sample files against a FASTA
 * reference, saves the results with ConCallerWriter and prints the called consensus.
 * Arguments: the sample folder, the FASTA reference, the results file to write (see README.md).
 */
public class ConsensusCallingExample {

	public static void main(String[] args) throws Exception {
		NtSequence reference = FastaFileReader.readSummarySequence(new File(args[1]), new String[1]);
		ConsensusCallingPipeline pipeline = new ConsensusCallingPipeline();
		String error = pipeline.run(new File(args[0]), reference, null);
		if (error.length() > 0) {
			System.err.println(error);
			System.exit(1);
		}
		ConCallerWriter.savePipelineResults(new File(args[2]), pipeline, true);
		System.out.println("Called consensus: " + pipeline.getAssembly().getCalledConsensus());
	}
}
