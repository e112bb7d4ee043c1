/*
 * Contract for consensus callers: getCalledConsensus builds a called consensus from an assembly
 * Alignment and arrays of electropherogram sets, sequence mappings, reversal flags and clear-range
 * starts. getEdits returns a raw List, callsEdits returns a flag, and setParams takes
 * ConCallerParams.
 */
package com.nortaro.seqshared.model.analysis.assembly;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSequenceMapping;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSet;

import java.util.List;

public interface ConsensusCallingAlgorithm
{
    public AlignedSequence getCalledConsensus( Alignment assembly, ElectropherogramSet[] electropherograms, ElectropherogramSequenceMapping[] epSeqMaps, boolean[] seqIsReversed, int[] clearRangeStarts );
    public List getEdits( AlignedSequence alignedConsensus, Alignment assembly );
    public boolean callsEdits();
    public void setParams( ConCallerParams p );
}
