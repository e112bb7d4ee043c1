/*
 * Assembles sequences into one contig by handing alignment to a MultipleAligner. Callers first
 * pass each sequence to add, then call assemble, which aligns everything added so far, copies the
 * aligned sequences into a new alignment, calls removeCommonSpaces on it, and returns it as the
 * only element of a list. The orient and trim variants return the same result as assemble.
 */
package com.nortaro.seqshared.model.analysis.msidassembly;

import com.nortaro.seqshared.model.analysis.alignment.MultipleAligner;
import com.nortaro.seqshared.model.analysis.alignment.OrientTrimmingInfo;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.analysis.assembly.Assembler;
import com.nortaro.seqshared.model.analysis.assembly.AssemblyParams;
import com.nortaro.seqshared.model.biology.Sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JNIDPMultipleAssembler implements Assembler
{
    protected MultipleAligner  aligner;
    
    public JNIDPMultipleAssembler(JNIDPMultipleAssemblerParams params)
    {
        // The default JNIDPMultipleAligner aligns each added sequence in turn against a running
        // consensus of those before it.
        aligner = new JNIDPMultipleAligner();
    }
    
    public JNIDPMultipleAssembler(JNIDPMultipleAssemblerParams params, MultipleAligner aligner)
    {
        this.aligner = aligner;
    }


    /**
     * With JNIDPMultipleAligner, the returned object is the one later placed in the result, so its
     * spaces change when assemble runs.
     */
    public AlignedSequence add(Sequence sequence)
    {
        return aligner.add(sequence);
    }
    
    public List assemble()
    {
        // Align the sequences
        Alignment alignment = new Alignment();
        // Only sequences added before this call are aligned.
        aligner.align(alignment);
        
        // Copy the aligned sequences into a single contig
        Alignment assembly = new Alignment();
        Iterator i = alignment.iterator();
        while (i.hasNext())
        {
        	assembly.add((AlignedSequence)i.next());
        }
        assembly.removeCommonSpaces();
        
        List contigs = new ArrayList();
        contigs.add(assembly);
        return contigs;
    }
    
    public List assembleAndOrient(boolean[] sampleShouldBeReversed)
    {
        return assemble();
    }
    
    public List assembleAndOrientAndTrim(boolean[] trimAlignment, OrientTrimmingInfo[] sampleInfo)
    {
        return assemble();
    }
    
    public void setParams(AssemblyParams params)
    {
        JNIDPMultipleAssemblerParams p = (JNIDPMultipleAssemblerParams)params;
    }
    
}
