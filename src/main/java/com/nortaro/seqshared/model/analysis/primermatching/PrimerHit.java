package com.nortaro.seqshared.model.analysis.primermatching;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;

/**
 *  A class to keep track of the information on a hit of a PrimerSequence on a
 *  long sequence.  Thus, a Primer can have multiple hits on a sequence.
 */
public class PrimerHit
{
    /**
     * Column of the primer's first base for three-prime searches, or last base for five-prime
     * ones, in the shared aligned coordinates.
     */
    private int position;
    /**
     * The aligner's cost. The list searches prefer higher values.
     */
    private double score;
    private AlignedSequence alignedSequence;
    private AlignedSequence alignedPrimer;
    private PrimerSequence primer;
    /**
     * Set independently of score, from the mismatch count and the primer's place relative to the
     * searched window.
     */
    private boolean found;

    /**
     *
     * @param position int
     * @param score double
     * @param alignedSequence AlignedSequence
     * @param alignedPrimer AlignedSequence
     * @param primer PrimerSequence
     * @param found boolean
     */
    public PrimerHit(int position, double score, AlignedSequence alignedSequence,
                     AlignedSequence alignedPrimer, PrimerSequence primer, boolean found)
    {
        this.position = position;
        this.score = score;
        this.alignedSequence = alignedSequence;
        this.alignedPrimer = alignedPrimer;
        this.primer = primer;
        this.found = found;
    }

    /**
     *
     * @return int
     */
    public int getPosition()
    {
        return position;
    }

    /**
     *
     * @return double
     */
    public double getScore()
    {
        return score;
    }

    /**
     *
     * @return AlignedSequence
     */
    public AlignedSequence getAlignedSequence()
    {
        return alignedSequence;
    }

    /**
     *
     * @return AlignedSequence
     */
    public AlignedSequence getAlignedPrimer()
    {
        return alignedPrimer;
    }

    /**
     *
     * @return PrimerSequence
     */
    public PrimerSequence getPrimer()
    {
        return primer;
    }

    /**
     *
     * @return boolean
     */
    public boolean isFound()
    {
        return found;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer(500);
        buffer.append("score = " + score);
        buffer.append("; found = " + found);
        buffer.append("\n");
        buffer.append(alignedSequence + "\n");
        buffer.append(alignedPrimer + "\n");
        return buffer.toString();
    }
}
