package com.nortaro.seqshared.model.analysis.primermatching;

import com.nortaro.seqshared.model.biology.NtSequence;

import java.util.List;

/**
 * With useReverse, matching uses the primer's reverse sequence. The list variants return one
 * chosen hit, or null for an empty list.
 */
public interface PrimerMatcher
{
    /**
     *
     * @param sequence NtSequence
     * @param primer PrimerSequence
     * @param useReverse boolean
     * @return PrimerHit
     */
    public PrimerHit findPrimerAtThreePrimeEnd(NtSequence sequence, PrimerSequence primer, boolean useReverse);

    /**
     *
     * @param sequence NtSequence
     * @param primers List
     * @param useReverse boolean
     * @return PrimerHit
     */
    public PrimerHit findPrimerAtThreePrimeEnd(NtSequence sequence, List primers, boolean useReverse);

    public PrimerHit findPrimerAtFivePrimeEnd(NtSequence sequence, PrimerSequence primer, boolean useReverse);

    public PrimerHit findPrimerAtFivePrimeEnd(NtSequence sequence, List primers, boolean useReverse);

}
