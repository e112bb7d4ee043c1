package com.nortaro.seqshared.model.analysis.annotation;

/**
 * Thrown by Alignment.add when an alignment string disagrees with its Sequence.
 */
public class AlignmentException extends Exception
{
    public AlignmentException(final String s)
    {
        super(s);
    }
}
