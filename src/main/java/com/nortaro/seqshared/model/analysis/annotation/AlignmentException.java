package com.nortaro.seqshared.model.analysis.annotation;

/**
 * Thrown by Alignment.add when an alignment string disagrees with its Sequence, and by
 * Alignment.forceConsensusAgreement when a row's consensus is not a nucleotide sequence.
 */
public class AlignmentException extends Exception
{
    public AlignmentException(final String s)
    {
        super(s);
    }
}
