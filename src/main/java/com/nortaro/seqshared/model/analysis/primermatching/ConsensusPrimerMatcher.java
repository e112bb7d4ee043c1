package com.nortaro.seqshared.model.analysis.primermatching;

import com.nortaro.seqshared.model.analysis.alignment.PairwiseJNIDPaligner;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.biology.NtSequence;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 *  This class tries to find the appropriate best primer match based upon
 *  position, score, and number of mismatches.
 */
public class ConsensusPrimerMatcher implements PrimerMatcher {
    private final int MIN_NUM_PRIMER_BASES = 10;
    private final int BUFFER_TO_SEARCH = 100;
    private static int[][] costMatrix;

    /**
     * The matrix is built once, at class load.
     */
    static
    {
        setupCostMatrix();
    }

    /**
     *
     * @param sequence NtSequence
     * @param primers List
     * @param useReverse boolean
     * @return PrimerHit
     */
    public PrimerHit findPrimerAtThreePrimeEnd(NtSequence sequence, List primers, boolean useReverse)
    {
        // After the first assignment, replacement goes by higher score only. A found hit replaces
        // any best hit with a lower score. A not-found hit replaces only a not-found best. Ties
        // keep the earlier primer. maxPosition matters only before the first assignment. An empty
        // list returns null.
        PrimerHit bestHit = null;
        int maxPosition = -1;
        boolean found = false;
        int endOfSequence = sequence.size() - 1;

        // find the best primer site of all the primers
        for (Iterator i = primers.iterator(); i.hasNext();)
        {
            PrimerSequence primer = (PrimerSequence) i.next();
            PrimerHit hit = findPrimerAtThreePrimeEnd(sequence, endOfSequence, primer, useReverse);
            // if the hit is found and this hit is closer to the end (greater position) than the
            // previous hit, then save it as the bestHit
            if(hit.isFound())
            {
                if(found)
                {
                    // then compare score and save it
                    if(hit.getScore() > bestHit.getScore())
                    {
                        bestHit = hit;
                        maxPosition = hit.getPosition();
                    }
                }
                else if(hit.getPosition() > maxPosition)
                {
                    bestHit = hit;
                    maxPosition = hit.getPosition();
                    found = true;
                }
            }
            else if(!found && (hit.getPosition() > maxPosition))
            {
                bestHit = hit;
                maxPosition = hit.getPosition();
                found = true;
            }
            else if(found && !bestHit.isFound() && (hit.getScore() > bestHit.getScore()))
            {
                bestHit = hit;
                maxPosition = hit.getPosition();
            }
        }
        return bestHit;
    }

    /**
     *
     * @param sequence NtSequence
     * @param primer PrimerSequence
     * @param useReverse boolean
     * @return PrimerHit
     */
    public PrimerHit findPrimerAtThreePrimeEnd(NtSequence sequence, PrimerSequence primer, boolean useReverse)
    {
        int endOfSequence = sequence.size() - 1;
        return findPrimerAtThreePrimeEnd(sequence, endOfSequence, primer, useReverse);
    }

    /**
     * search through this buffer to find the hits
     *
     * @param sequence NtSequence
     * @param endOfSequence int
     * @param primer PrimerSequence
     * @param useReverse boolean
     * @return PrimerHit
     */
    private PrimerHit findPrimerAtThreePrimeEnd(NtSequence sequence, int endOfSequence, PrimerSequence primer, boolean useReverse)
    {
        NtSequence primerSequence;
        if(useReverse)
            primerSequence = primer.getRevSequence();
        else
            primerSequence = primer.getSequence();

        // Clamped to 0 for reads shorter than the buffer. A 500-base read gives 399, and
        // substring(399, 500) searches the last 101 bases.
        int startOfEnd = endOfSequence - BUFFER_TO_SEARCH;
        if(startOfEnd < 0)
            startOfEnd = 0;

        String sequenceString = sequence.toString().substring( startOfEnd, sequence.size());
        // only pass in the minimum number of primer bases to work.
        String primerString = null;
        try
        {
        // The reverse primer contributes its first 10 bases and the forward primer its last 10,
        // a shorter primer all of its bases.
        // Replacing primerSequence keeps alignedPrimer on exactly the bases that were aligned.
        if(useReverse)
        {
            primerString = primerSequence.toString().substring(0, Math.min(MIN_NUM_PRIMER_BASES, primerSequence.size()));
            primerSequence = new NtSequence(primerString);
        }
        else
        {
            primerString = primerSequence.toString().substring(Math.max(0, primerSequence.size() - MIN_NUM_PRIMER_BASES), primerSequence.size());
            primerSequence = new NtSequence(primerString);
        }

        } catch (Exception ex) {
            // the slice fits the primer, and NtSequence takes back the bases of an NtSequence.
        }

        PairwiseJNIDPaligner aligner = new PairwiseJNIDPaligner();
        aligner.setCostMatrix("PRIMER_MATRIX");
        aligner.setGapPenalty(1.0);
        aligner.setExtensionPenalty(5.5);

        // This is a one-element out-parameter filled by alignAndGetCost; cost[0] becomes the hit's
        // score.
        int[] cost = new int[1];
        // spaces[0] belongs to the sequence window and spaces[1] to the primer string, both in
        // window coordinates.
        int[][] spaces = aligner.alignAndGetCost(sequenceString, primerString, cost);

        // shift the alignment to account for the part of the sequence cut off before the searched end
        for(int i = 0; i < spaces[0].length; i++)
        {
            // Alignment spaces are relative to the window, so adding startOfEnd maps them onto the
            // full sequence. For example, with startOfEnd 399 a space at 5 becomes 404.
            spaces[0][i] = spaces[0][i] + startOfEnd;
        }

        // now update the primer spaces by taking the first startOfEnd number of spaces from the primer
        // which will be 0, 1, 2, ...startOfEnd - 1
        int[] primerSpaces = new int[startOfEnd + spaces[1].length];
        // The primer gets startOfEnd leading spaces (0..startOfEnd-1) so it sits under the
        // searched window of the full sequence. For example, startOfEnd 399 gives spaces 0..398,
        // followed by its alignment spaces shifted by 399.
        int i = 0;
        for(i = 0; i < startOfEnd; i++)
        {
            primerSpaces[i] = i;
        }
        // then set the futher primer spaces to the shifted previous ones
        for(; i < primerSpaces.length; i++)
        {
            primerSpaces[i] = spaces[1][i-startOfEnd] + startOfEnd;
        }

        // Built on the whole sequence, not the window, so hit columns refer to the full read.
        AlignedSequence alignedSequence = new AlignedSequence(sequence, spaces[0]);
        AlignedSequence alignedPrimer = new AlignedSequence(primerSequence, primerSpaces);

        int diffs = getNumDifferences(alignedSequence, alignedPrimer);
        boolean found = false;
        int alignedStartOfEnd = alignedSequence.toNormal(startOfEnd, 0);
        int alignedStartOfPrimer = alignedPrimer.getFirstMonomerIndex();

        // A hit is found only with fewer than 2 mismatches in the overlap and the primer starting
        // after the window start. The score plays no part in this.
        if((diffs < 2) && (alignedStartOfEnd < alignedStartOfPrimer))
        {
            // fewer than 2 differences and the primer must hit within the searched end
            found = true;
        }
        // The position is the primer's first base column. The five-prime variant reports its last
        // base column instead.
        return new PrimerHit(alignedPrimer.getFirstMonomerIndex(),
                             cost[0], alignedSequence, alignedPrimer, primer, found);
    }

    public PrimerHit findPrimerAtFivePrimeEnd(NtSequence sequence, List primers, boolean useReverse)
    {
        // Same selection rule as the three-prime list search. Here the 2000 sentinel decides only
        // the first assignment: a first hit at or past 2000 is skipped, or past 2000 when not
        // found.
        PrimerHit bestHit = null;
        int minPosition = 2000;
        boolean found = false;
        int startOfSequence = 0;

        // find the best primer site of all the primers
        for (Iterator i = primers.iterator(); i.hasNext();)
        {
            PrimerSequence primer = (PrimerSequence) i.next();
            PrimerHit hit = findPrimerAtFivePrimeEnd(sequence, startOfSequence, primer, useReverse);
            // if the hit is found and this hit is closer to the start (smaller position) than the
            // previous hit, then save it as the bestHit
            if(hit.isFound())
            {
                if(found)
                {
                    // then compare score and save it
                    if(hit.getScore() > bestHit.getScore())
                    {
                        bestHit = hit;
                        minPosition = hit.getPosition();
                    }
                }
                else if(hit.getPosition() < minPosition)
                {
                    bestHit = hit;
                    minPosition = hit.getPosition();
                    found = true;
                }
            }
            else if(!found && (hit.getPosition() <= minPosition))
            {
                bestHit = hit;
                minPosition = hit.getPosition();
                found = true;
            }
            else if(found && !bestHit.isFound() && (hit.getScore() > bestHit.getScore()))
            {
                bestHit = hit;
                minPosition = hit.getPosition();
            }
        }
        return bestHit;
    }

    public PrimerHit findPrimerAtFivePrimeEnd(NtSequence sequence, PrimerSequence primer, boolean useReverse)
    {
        int startOfSequence = 0;
        return findPrimerAtFivePrimeEnd(sequence, startOfSequence, primer, useReverse);
    }

    private PrimerHit findPrimerAtFivePrimeEnd(NtSequence sequence, int startOfSequence, PrimerSequence primer, boolean useReverse)
    {
        NtSequence primerSequence;
        if(useReverse)
            primerSequence = primer.getRevSequence();
        else
            primerSequence = primer.getSequence();

        // This is an exclusive end, clamped to the read length. A 60-base read is searched over
        // bases 0..59, a longer one over 0..99.
        int endOfStart = startOfSequence + BUFFER_TO_SEARCH;
        if(endOfStart > sequence.size())
            endOfStart = sequence.size();

        String sequenceString = sequence.toString().substring( startOfSequence, endOfStart );
        // only pass in the minimum number of primer bases to work.
        String primerString = null;
        try
        {
        if(useReverse)
        {
            primerString = primerSequence.toString().substring(0, Math.min(MIN_NUM_PRIMER_BASES, primerSequence.size()));
            primerSequence = new NtSequence(primerString);
        }
        else
        {
            primerString = primerSequence.toString().substring(Math.max(0, primerSequence.size() - MIN_NUM_PRIMER_BASES), primerSequence.size());
            primerSequence = new NtSequence(primerString);
        }

        } catch (Exception ex) {
            // the slice fits the primer, and NtSequence takes back the bases of an NtSequence.
        }

        PairwiseJNIDPaligner aligner = new PairwiseJNIDPaligner();
        aligner.setCostMatrix("PRIMER_MATRIX");
        aligner.setGapPenalty(1.0);
        aligner.setExtensionPenalty(5.5);

        int[] cost = new int[1];
        // No shift is needed here, because this window always starts at 0.
        int[][] spaces = aligner.alignAndGetCost(sequenceString, primerString, cost);

        AlignedSequence alignedSequence = new AlignedSequence(sequence, spaces[0]);
        int alignedEndOfSequence = alignedSequence.toNormal(endOfStart - 1, 0);

        // primer spaces beyond the searched start continue after the later of the aligned end
        // and the last space of the sequence string
        int endOfSequence;
        if(spaces[0].length > 0)
        {
            int lastSpaceOfSeqStr = spaces[0][spaces[0].length - 1];
            endOfSequence = (alignedEndOfSequence > lastSpaceOfSeqStr)? alignedEndOfSequence : lastSpaceOfSeqStr;
        }
        else
        {
            endOfSequence = alignedEndOfSequence;
        }
        // The primer is padded with one trailing space per base after the window so it spans the
        // whole sequence. For example, a 500-base sequence with endOfStart 100 gives 400 trailing
        // spaces plus the alignment spaces.
        int[] primerSpaces = new int[(sequence.size() - endOfStart) + spaces[1].length];
        int i = 0;
        for(i = 0; i < spaces[1].length; i++)
        {
            primerSpaces[i] = spaces[1][i];
        }
        // then set the further primer spaces to consecutive positions
        for(i = spaces[1].length; i < primerSpaces.length; i++)
        {
            // Pre-increment puts the first trailing space one column past endOfSequence, with the
            // rest consecutive after it.
            primerSpaces[i] = ++endOfSequence;
        }

        AlignedSequence alignedPrimer = new AlignedSequence(primerSequence, primerSpaces);

        int diffs = getNumDifferences(alignedSequence, alignedPrimer);
        boolean found = false;
        int alignedEndOfPrimer = alignedPrimer.getLastMonomerIndex();

        // A hit is found only with fewer than 2 mismatches and the primer's last base before the
        // last window base.
        if((diffs < 2) && (alignedEndOfSequence > alignedEndOfPrimer))
        {
            // fewer than 2 differences and the primer must hit within the searched start
            found = true;
        }
        return new PrimerHit(alignedPrimer.getLastMonomerIndex(),
                             cost[0], alignedSequence, alignedPrimer, primer, found);
    }

    /**
     * Counts case-insensitive character mismatches over the columns both aligned sequences cover.
     * That range runs from the later first base to the earlier last base, inclusive, hence the +1.
     */
    private int getNumDifferences(AlignedSequence aSeq, AlignedSequence aPrimer)
    {
        // get the difference.  Remember, both need to take into account spaces.
        int firstMnmIndexInSeq = aSeq.getFirstMonomerIndex();
        int lastMnmIndexInSeq = aSeq.getLastMonomerIndex();
        int firstMnmIndexInPrimer = aPrimer.getFirstMonomerIndex();
        int lastMnmIndexInPrimer = aPrimer.getLastMonomerIndex();
        int startIndex = -1;
        int endIndex = -1;

        // determine the start index
        if(firstMnmIndexInSeq >= firstMnmIndexInPrimer)
        {
            startIndex = firstMnmIndexInSeq;
        }
        else
        {
            startIndex = firstMnmIndexInPrimer;
        }

        // determine the end index
        if(lastMnmIndexInSeq <= lastMnmIndexInPrimer)
        {
            endIndex = lastMnmIndexInSeq;
        }
        else
        {
            endIndex = lastMnmIndexInPrimer;
        }

        // now let's get the substring of sequence and the substring of primer
        String subSeq = aSeq.substring(startIndex, endIndex + 1);
        String subPrimer = aPrimer.substring(startIndex, endIndex + 1);

        char[] seqChars = subSeq.toCharArray();
        char[] primerChars = subPrimer.toCharArray();
        int diffs = 0;
        for(int i = 0; i < seqChars.length; i++)
        {
            if(Character.toUpperCase(seqChars[i]) != Character.toUpperCase(primerChars[i]))
            {
                diffs++;
            }
        }
        return diffs;
    }

        private static void setupCostMatrix()
    {
        // Indexed by character code, so any 7-bit character pair has an entry. Pairs not listed
        // keep the default -1.
        costMatrix = new int[128][128];
        final int MATRIX_SIZE = 17;

        final int[][] miniMatrix = new int[][]{{5, -4, -4, -4, -4, 2, -4, 2, 2, -4, -4, 1, 1, 1, -4,
                                                -1, -1},
                                               {-4, 5, -4, -4, -4, -4, 2, 2, -4, 2, -4, -4, 1, 1, 1,
                                                -1, -1},
                                               {-4, -4, 5, -4, -4, 2, -4, -4, -4, 2, 2, 1, -4, 1, 1,
                                                -1, -1},
                                               {-4, -4, -4, 5, 5, -4, 2, -4, 2, -4, 2, 1, 1, -4, 1,
                                                -1, -1},
                                               {-4, -4, -4, 5, 5, -4, 2, -4, 2, -4, 2, 1, 1, -4, 1,
                                                -1, -1},
                                               {2, -4, 2, -4, -4, 5, -4, -1, 1, 1, 1, 1, -1, 1, -1, -1,
                                                -1},
                                               {-4, 2, -4, 2, 2, -4, 5, -1, 1, 1, 1, -1, 1, -1, 1, -1,
                                                -1},
                                               {2, 2, -4, -4, -4, -1, -1, 5, 1, 1, -1, -1, 1, 1, -1, -1,
                                                -1},
                                               {2, -4, -4, 2, 2, 1, 1, 1, 5, -1, 1, 1, 1, -1, -1, -1,
                                                -1},
                                               {-4, 2, 2, -4, -4, 1, 1, 1, -1, 5, 1, -1, -1, 1, 1, -1,
                                                -1},
                                               {-4, -4, 2, 2, 2, 1, 1, -1, 1, 1, 5, 1, -1, -1, 1, -1,
                                                -1},
                                               {1, -4, 1, 1, 1, 1, -1, -1, 1, -1, 1, 5, -1, -1, -1, -1,
                                                -1},
                                               {1, 1, -4, 1, 1, -1, 1, 1, 1, -1, -1, -1, 5, -1, -1, -1,
                                                -1},
                                               {1, 1, 1, -4, -4, 1, -1, 1, -1, 1, -1, -1, -1, 5, -1, -1,
                                                -1},
                                               {-4, 1, 1, 1, 1, -1, 1, -1, -1, 1, 1, -1, -1, -1, 5, -1,
                                                -1},
                                               {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                                                -1, -1, -1},
                                               {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                                                -1, -1, -1, -1}};
        // Character i of this string names row and column i of miniMatrix, so its length must
        // equal MATRIX_SIZE.
        final String indexString = "ACGTURYMWSKDHVBNX";
        int index1;
        int index2;
        int index1b;
        int index2b;
        for (int i = 0; i < 128; i++)
            java.util.Arrays.fill(costMatrix[i], -1);

        for (int i = 0; i < MATRIX_SIZE; i++)
        {
            for (int j = 0; j < MATRIX_SIZE; j++)
            {
                index1 = (int) indexString.charAt(i);
                index2 = (int) indexString.charAt(j);
                costMatrix[index1][index2] = miniMatrix[i][j];
                // now set the upper case and lower case the same
                index1b = (int) Character.toLowerCase(indexString.charAt(i));
                index2b = (int) Character.toLowerCase(indexString.charAt(j));
                costMatrix[index1][index2b] = miniMatrix[i][j];
                costMatrix[index1b][index2] = miniMatrix[i][j];
                costMatrix[index1b][index2b] = miniMatrix[i][j];
            }
        }
    }
}
