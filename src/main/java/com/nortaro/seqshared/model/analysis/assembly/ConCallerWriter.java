/*
 * Turns a ConsensusCallingPipeline's results into a SequencingData object and saves it to a file.
 * getSequencingData gathers the reference data, the consensus and called consensus, each detected
 * HIM as a het indel variant on the consensus, and the reference-to-consensus alignment.
 * savePipelineResults only adds the write to disk. When multipleDirs is set, each sample is
 * switched to writing its absolute path.
 */
package com.nortaro.seqshared.model.analysis.assembly;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSample;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.analysis.annotation.Alignments;
import com.nortaro.seqshared.model.analysis.annotation.AnnotatedSequences;
import com.nortaro.seqshared.model.analysis.annotation.GeneratedData;
import com.nortaro.seqshared.model.analysis.annotation.NtSequenceElement;
import com.nortaro.seqshared.model.analysis.annotation.ReferenceData;
import com.nortaro.seqshared.model.analysis.annotation.SampleAssembly;
import com.nortaro.seqshared.model.analysis.annotation.SequencingData;
import com.nortaro.seqshared.model.analysis.annotation.variants.NtHetIndelVariant;
import com.nortaro.seqshared.model.analysis.himdetection.SpecimenHimFinder;
import com.nortaro.seqshared.model.core.primitives.Interval;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * writes pipeline results to a sequencing data file
 */
public class ConCallerWriter
{
    /**
     * Saves to the file's absolute path, so a relative File resolves against the working
     * directory. IOException from saving propagates to the caller.
     */
    public static void savePipelineResults( File assemblyFile, ConsensusCallingPipeline pipeline, boolean multipleDirs ) throws IOException
    {
        SequencingData sd = getSequencingData( pipeline, multipleDirs );

        sd.saveToFile( assemblyFile.getAbsolutePath() );
    }
    
    private static SequencingData getSequencingData( ConsensusCallingPipeline pipeline, boolean multipleDirs )
    {
        SampleAssembly sa = pipeline.getAssembly();
        // Computes the reference alignment before building the output. It is attached only at the
        // end, as the sole alignment in a fresh Alignments.
        Alignment refAl = pipeline.alignRefConsensus();
        SequencingData sd = new SequencingData();                
        
        // refDat = data about reference sequence
        ReferenceData refDat = pipeline.getReferenceData();
        // Without reference data from the pipeline, builds a minimal ReferenceData whose
        // annotation holds just the assembly's reference sequence under the name "reference".
        if ( refDat == null )
        {
            refDat = new ReferenceData();
            AnnotatedSequences as = new AnnotatedSequences();
            as.addSequence( new NtSequenceElement( "reference", sa.getReference() ) );
            refDat.setAnnotation( as );
        }
        sd.setReferenceData( refDat );
        
        // genDat = generated data
        GeneratedData genDat = new GeneratedData();                
        AnnotatedSequences as = new AnnotatedSequences();
        NtSequenceElement cons = new NtSequenceElement("consensus", sa.getConsensus() );
        NtSequenceElement calledCons = new NtSequenceElement("calledConsensus", sa.getCalledConsensus() );
        as.addSequence( cons );
        as.addSequence( calledCons );
        
        genDat.setAnnotation( as );
        
        // each detected HIM becomes a het indel variant on the consensus
        ArrayList hims = sa.getSpecimenHims();
        int count = 0;
        Iterator hit = hims.iterator();
        while ( hit.hasNext() )
        {
            SpecimenHimFinder.HimVariant him = (SpecimenHimFinder.HimVariant) hit.next();
            // Names run AutoDetect0, AutoDetect1 and so on in iteration order; for example, the
            // third HIM gets AutoDetect2.
            NtHetIndelVariant hv = new NtHetIndelVariant( "AutoDetect" + count );
            // The interval starts at the HIM position and takes the HIM sequence size as its
            // second argument. Every variant points at the same consensus element, cons.
            hv.setInterval( new Interval( him.getPosition(), him.getSequence().size() ) );
            hv.setSeqReference( cons );
            hv.setMutationalEffect( "unknown" );
            hv.setSequence( him.getSequence() );
            as.addFeature( hv );
            count++;
        }
        
        // converts all sample directories to absolute path
        if ( multipleDirs )
        {
            Iterator sit = sa.getSamples().iterator();
            while( sit.hasNext() )
            {
                AlignedSample sample = (AlignedSample) sit.next();
                sample.setWriteAbsolutePath( true );
            }
        }
        
        // Links the assembly to the same consensus element object that the variants reference.
        sa.setConsensusRef( cons );
        genDat.setAssembly( sa );        
        sd.setGeneratedData( genDat );
		// alignment of reference to consensus
		sd.setAlignments( new Alignments() );
		sd.getAlignments().addAlignment( refAl );
		
		return sd;
    }
}
