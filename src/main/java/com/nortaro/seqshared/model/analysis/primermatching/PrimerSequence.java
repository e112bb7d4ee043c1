/*
 * Holds a primer's bases as given, together with a reverse-complemented copy built once at
 * construction. A matcher then reads whichever strand it needs without recomputing it.
 */
package com.nortaro.seqshared.model.analysis.primermatching;

import com.nortaro.seqshared.model.biology.InvalidIubCodeException;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;

public class PrimerSequence
{
    private NtSequence sequence;
    private NtSequence revSequence;
    private String name;
    private int indexInFactory;

    /**
     * Without an index argument, indexInFactory keeps its default of 0, the same value as the
     * factory's first primer. Building the NtSequence can throw InvalidIubCodeException.
     */
    public PrimerSequence(String sequence, String name) throws InvalidIubCodeException
    {
        this.sequence = new NtSequence(sequence);
        // reverseComplement's result is not assigned, so it works on revSequence itself. Cloning
        // first keeps that change off sequence.
        this.revSequence = (NtSequence) CloneUniquenessManager.makeClone(this.sequence);
        revSequence.reverseComplement();
        this.name = name;
    }

    public PrimerSequence(String sequence, String name, int index) throws InvalidIubCodeException
    {
        this.sequence = new NtSequence(sequence);
        this.revSequence = (NtSequence) CloneUniquenessManager.makeClone(this.sequence);
        revSequence.reverseComplement();
        this.name = name;
        // The index is this primer's position in the factory's name and sequence arrays.
        this.indexInFactory = index;
    }

    public NtSequence getSequence() { return sequence; }
    public NtSequence getRevSequence() { return revSequence; }
    public String getName() { return name; }
    public int getIndexInFactory() { return indexInFactory; }

}
