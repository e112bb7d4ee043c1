/*
 * Contract for assemblers: add takes one Sequence and returns an AlignedSequence, the assemble
 * variants return untyped Lists, optionally given reverseComplement flags and OrientTrimmingInfo,
 * and setParams supplies AssemblyParams.
 */
package com.nortaro.seqshared.model.analysis.assembly;

import com.nortaro.seqshared.model.analysis.alignment.OrientTrimmingInfo;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.biology.Sequence;

import java.util.List;

public interface Assembler
{
    public AlignedSequence add( Sequence input);
    public List assemble();
    public List assembleAndOrient( boolean[] reverseComplement);
    public List assembleAndOrientAndTrim( boolean[] reverseComplement, OrientTrimmingInfo[] oti);
    public void setParams( AssemblyParams p);
}
