package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.biology.Monomer;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;
import com.nortaro.seqshared.model.core.primitives.Range;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * An Alignment is a collection of AlignedSequences sharing a common reference system of "columns". As such, it represents a matrix corresponding to the linear alignment of these sequences. Of
 * course, such a matrix may have holes.
 *
 * This Alignment class does not have any concept of a Reference Alignment. That is in the province of ReferenceAlignment.
 */

public class Alignment implements Cloneable, DeepCloneable
{
    /**
     * Holds only AlignedSequence objects, and every reader casts elements to AlignedSequence. Row
     * order is insertion order, and it is the order getSequence indexes.
     */
    private ArrayList alignedSequences = new ArrayList();

    public AlignedSequence add(final AlignedSequence alignedSequence)
    {
        // The row is appended as given, with no check that its width matches the other rows. The
        // same object is returned.
        alignedSequences.add(alignedSequence);
        return alignedSequence;
    }

    /**
     * Adds a Sequence described by an alignment string, i.e. the Sequence with its spaces marked by '-',
     * shifted right by offset leading spaces.
     */
    public AlignedSequence add(final String alignedString,
                               final int offset, final Sequence sequence) throws AlignmentException
    {
        // semantics of alignedString are that it's the Sequence but spaces are marked with '-' signs
        // so first must make sure that aligned sequence corresponds to the passed arrays
        int numSequence = sequence.size();
        int numAligned = alignedString.length();

        // First pass: every non '-' character must equal the next Sequence character, ignoring
        // case. Running past the end of the Sequence, or stopping short of it, throws
        // AlignmentException.
        int numSpaces = 0;
        int j = 0;
        for (int i = 0; i < numAligned; i++)
        {
            char aChar = alignedString.charAt(i);
            if (aChar == '-') ++numSpaces;
            else
            {
                if (j >= numSequence)
                    throw new AlignmentException("AlignedString must equal sequence - spaces.");
                if (Character.toUpperCase(aChar) != Character.toUpperCase(sequence.charAt(j++)))
                    throw new AlignmentException("AlignedString must equal sequence - spaces.");
            }
        }
        if (j < numSequence)
            throw new AlignmentException("AlignedString must equal sequence - spaces.");

        // looks good. construct arrays.
        int[] spaces = new int[numSpaces + offset];
        numSpaces = 0;
        // The spaces array holds column indexes in ascending order: first the offset leading
        // columns 0..offset-1, then each '-' shifted by offset. For example, offset 2 and "A-C"
        // give {0, 1, 3}.
        for (numSpaces = 0; numSpaces < offset; numSpaces++)
            spaces[numSpaces] = numSpaces;

        for (int i = 0; i < numAligned; i++)
        {
            char aChar = alignedString.charAt(i);
            if (aChar == '-') spaces[numSpaces++] = i + offset;
        }

        // now actually create and return the AlignedSequence
        AlignedSequence alignedSequence = new AlignedSequence(sequence, spaces);
        return add(alignedSequence);
    }

    public void clear()
    {
        alignedSequences.clear();
    }

    /**
     * called prior to AlignedSequence being edited to have index removed from it's space array.
     * It might be that all other AlignedSequences have an end space, in which case, those are
     * popped off all the other ones; or, failing that condition, the aligned sequence pushes a space to match
     * other rows
     */
    public void dealWithDelete(final AlignedSequence alignedSequence, final int index)
    {
        // The edited row is about to lose a space. If every other row ends in a space, those end
        // spaces are popped so all rows shrink together. Otherwise the edited row pushes a space
        // to keep its width. With no other rows, nothing is pushed or popped.
        boolean haveEndSpaces = true;
        for (Iterator i = iterator(); i.hasNext(); )
        {
            AlignedSequence s = (AlignedSequence) i.next();
            if (s != alignedSequence && !s.hasEndSpace())
            {
                haveEndSpaces = false;
                break;
            }
        }
        if (haveEndSpaces)
        {
            for (Iterator i = alignedSequences.iterator(); i.hasNext(); )
            {
                AlignedSequence s = (AlignedSequence) i.next();
                if (s != alignedSequence) s.popSpace();
            }
        } else alignedSequence.pushSpace();
    }

    /**
     * called prior to AlignedSequence being edited to have index added to it's space array
     * It might be that the alignedSequence has an end space, in which case, that is popped off
     * instead; otherwise all other rows push on a space.
     */
    public void dealWithInsert(final AlignedSequence alignedSequence, final int index)
    {
        // The edited row is about to gain a space. If it already has an end space, that space is
        // popped to keep its width. Otherwise every other row pushes one, so they all grow by one
        // column.
        if (alignedSequence.hasEndSpace()) alignedSequence.popSpace();
        else
        {
            for (Iterator i = iterator(); i.hasNext(); )
            {
                AlignedSequence s = (AlignedSequence) i.next();
                if (s != alignedSequence) s.pushSpace();
            }
        }
    }

    /**
     * Creates a Sequence representing a consensus of all the AlignedSequences currently defined
     * in the Alignment. Each position is the sum of all AlignedSequence Monomers at that position,
     * with the space Monomer subtracted out. Returns null if there are no AlignedSequences.
     */
    public Sequence getConsensus()
    {
        Sequence consensus = summarize();
        // the summary includes spaces, so subtract out the space Monomer at every position
        if (consensus != null)
        {
            Monomer space = consensus.getSpace();
            ListIterator i = consensus.listIterator(0);
            while (i.hasNext())
            {
                Monomer monomer = (Monomer) i.next();
                i.set(monomer.getDifference(space));
            }
        }
        return consensus;
    }

    /**
     * Returns the number of AlignedSequences in the Alignment
     */
    public int getNumSequences()
    {
        return alignedSequences.size();
    }

    /**
     * Returns a particular AlignedSequence by postion (numbered starting from 0) or null if invalid
     */
    public AlignedSequence getSequence(final int i)
    {
        // Out-of-range indexes, negative ones included, give null rather than an exception.
        if (i >= getNumSequences() || i < 0) return null;
        return (AlignedSequence) alignedSequences.get(i);

    }

    public Iterator iterator()
    {
        return alignedSequences.iterator();
    }

    public void merge(Alignment alignment)
    {
        throw new UnsupportedOperationException();
    }

    public void printIUB()
    {
        for (Iterator i = alignedSequences.iterator(); i.hasNext(); )
        {
            AlignedSequence s = (AlignedSequence) i.next();
            System.out.println(s);
        }
    }

    public void remove(final AlignedSequence alignedSequence)
    {
        remove(alignedSequence, true);
    }

    public void remove(final AlignedSequence alignedSequence, final boolean removeCommonSpaces)
    {
        // Column cleanup runs after removal so the removed row's spaces no longer count. Passing
        // false leaves the columns for a later removeCommonSpaces call.
        alignedSequences.remove(alignedSequence);
        if (removeCommonSpaces) removeCommonSpaces();
    }

    /**
     * This removes any column through the Alignment where each Aligned Sequence has a space,
     * keeping only those columns that lie between Aligned Sequences without being spanned by any of them.
     */

    public void removeCommonSpaces()
    {
        // Snapshots every row's spaces and its first and last monomer columns in iterator order,
        // so index i of each array refers to the same row.
        int[] leftEndpoints = new int[getNumSequences()];
        int[] rightEndpoints = new int[getNumSequences()];

        int[][] allSpaces = new int[getNumSequences()][];
        int nSeqs = 0;
        for (Iterator s = iterator(); s.hasNext(); )
        {
            AlignedSequence aSeq = (AlignedSequence) s.next();
            allSpaces[nSeqs] = aSeq.getSpaces();
            leftEndpoints[nSeqs] = aSeq.getFirstMonomerIndex();
            rightEndpoints[nSeqs] = aSeq.getLastMonomerIndex();
            nSeqs++;
        }

        // removeSpaceColumns compacts these space arrays in place and returns each row's new space
        // count.
        int[] nNew = removeSpaceColumns(allSpaces, leftEndpoints, rightEndpoints);

        // Now shove the new arrays into the Sequences.
        int i = 0;
        for (Iterator seqs = iterator(); seqs.hasNext(); )
        {
            AlignedSequence aSeq = (AlignedSequence) seqs.next();
            // Space values only change when a column is dropped, and every drop shortens every
            // row. So a row whose count is unchanged needs no update; otherwise its first nNew
            // entries become its spaces.
            if (nNew[i] < allSpaces[i].length)               //this may have changed!
            {
                int[] spaces = new int[nNew[i]];
                System.arraycopy(allSpaces[i], 0, spaces, 0, nNew[i]);
                aSeq.setSpaces(spaces);
            }
            i++;
        }
    }


    /**
     * Adjusts each Aligned Sequence so that it agrees with the supplied consensus: the part of the
     * consensus covered by the Aligned Sequence, without gaps, becomes its new raw Sequence.
     *
     * @param consensus the original DNA consensus
     * @return the orginally-specified consensus sans gaps
     * @throws AlignmentException if the consensus covered by a row is not a nucleotide sequence
     */
    public String forceConsensusAgreement(final String consensus) throws AlignmentException
    {
        // For each row, the consensus between its first and last monomer columns, with gaps
        // removed, becomes its new Sequence. deleteInternalGaps is called first with the
        // difference between that length and the current Sequence size.
        int numSeqs = getNumSequences();
        Range[] seqRanges = new Range[numSeqs];
        for (int i = 0; i < numSeqs; i++)
        {
            AlignedSequence aSeq = (AlignedSequence) alignedSequences.get(i);
            String subString = consensus.substring(aSeq.getFirstMonomerIndex(), aSeq.getLastMonomerIndex() + 1);
            String gaplessString = deleteGapsFromString(subString);
            aSeq.deleteInternalGaps(gaplessString.length() - aSeq.getSequence().size());
            // If the NtSequence cannot be built, AlignmentException is thrown, after
            // deleteInternalGaps has already run on this row.
            try
            {
                NtSequence newSeq = new NtSequence(gaplessString);
                aSeq.setSequence(newSeq);
            } catch (Exception e)
            {
                throw new AlignmentException("Consensus is not a nucleotide sequence: " + e.getMessage());
            }
        }

        // The returned string is the whole consensus with every '-' removed.
        return deleteGapsFromString(consensus);
    }


    /**
     * Removes the internal gaps of every AlignedSequence, then deletes as many beginning and end
     * spaces as the aligned consensus has spaces before the start and after the end of that
     * AlignedSequence.
     */
    public void deleteAllInternalGaps(final AlignedSequence alignedConsensus)
    {
        int numSpaces;
        // The consensus spaces are read as ascending, so the counts below are the spaces before
        // this row's first monomer and after its last one.
        int[] spaces = alignedConsensus.getSpaces();
        for (Iterator aSeqIter = alignedSequences.iterator(); aSeqIter.hasNext(); )
        {
            AlignedSequence aSeq = (AlignedSequence) aSeqIter.next();
            // The endpoints are captured before deleteInternalGaps, so they are compared against
            // the column positions as they were.
            int aSeqStart = aSeq.getFirstMonomerIndex();
            int aSeqEnd = aSeq.getLastMonomerIndex();

            aSeq.deleteInternalGaps(0);

            numSpaces = 0;
            int i = 0;
            for (; i < spaces.length && spaces[i] < aSeqStart; i++) numSpaces++;
            aSeq.deleteBeginningSpaces(numSpaces);

            numSpaces = 0;
            i = spaces.length - 1;
            for (; i >= 0 && spaces[i] > aSeqEnd; i--) numSpaces++;
            aSeq.deleteEndSpaces(numSpaces);
        }
    }

    protected String deleteGapsFromString(final String alignedString)
    {
        // i indexes the original string and j counts the characters already removed, so i - j
        // finds the same character in the buffer. For "A--C", the dashes at 1 and 2 are both
        // deleted at buffer index 1, giving "AC".
        StringBuffer workingBuffer = new StringBuffer(alignedString);
        int i = -1;
        int j = 0;
        while ((i = alignedString.indexOf('-', i + 1)) != -1)
        {
            workingBuffer.deleteCharAt(i - j);
            j++;
        }

        return workingBuffer.toString();
    }

    private int[] removeSpaceColumns(int[][] allSpaces, int[] leftEndpoints, int[] rightEndpoints)
    {
        // Sweeps all space arrays in parallel, compacting each in place; the returned array holds
        // the new number of spaces of each row.
        int maxSpace = -1;

        int nAllSpaces = allSpaces.length;
        int[] indices = new int[nAllSpaces];
        int[] nNew = new int[nAllSpaces];

        boolean areAllProcessed = false;
        // Each space array must be ascending. maxSpace carries over between rounds and only grows.
        // Once any row has no spaces left, it becomes Integer.MAX_VALUE: no further column can be
        // common, and the remaining spaces of every row are copied with their shift.
        while (!areAllProcessed)
        {
            for (int i = 0; i < nAllSpaces; i++)
            {
                int[] spaces = allSpaces[i];
                if (indices[i] < spaces.length)                //if on the current row we're still in this array
                {
                    int currentSpace = spaces[indices[i]];                //then set max = larger of it and current max also
                    if (currentSpace > maxSpace)
                    {
                        maxSpace = currentSpace;
                    }
                } else maxSpace = Integer.MAX_VALUE;
            }


            //now keep moving every row up to the current max
            for (int i = 0; i < nAllSpaces; i++)
            {
                // Spaces below the current maximum cannot be common to all rows, so they are
                // copied down to index n. index - n is the number of columns dropped so far; after
                // one drop, a space at column 5 moves to 4.
                int index = indices[i];
                int n = nNew[i];
                int[] spaces = allSpaces[i];
                while (index < spaces.length && spaces[index] < maxSpace)
                {
                    spaces[n] = spaces[index] - index + n;                    //shifted down by the columns removed so far
                    index++;
                    n++;
                }
                indices[i] = index;
                nNew[i] = n;
            }
            //
            // now determine if we have a column we can delete
            boolean areAllThere = true;
            // A column is common only when every row's next space is exactly maxSpace. A row with
            // no spaces left rules it out.
            for (int i = 0; i < nAllSpaces; i++)
            {
                int index = indices[i];
                if (index >= allSpaces[i].length || allSpaces[i][index] != maxSpace)
                {
                    areAllThere = false;
                    break;
                }
            }

            if (areAllThere)                                    //the column is kept only if it lies between Aligned Seqs
            {                                                    //and none of them spans it.
                boolean isToRight = false;
                boolean isToLeft = false;
                boolean isSpanned = false;
                for (int i = 0; i < nAllSpaces; i++)
                {
                    // maxSpace past a row's last monomer puts the column right of that row, and
                    // before its first monomer puts it left. Anything else means the row spans the
                    // column, which forces the drop.
                    if (maxSpace > rightEndpoints[i])
                    {
                        isToRight = true;
                    } else if (maxSpace < leftEndpoints[i])
                    {
                        isToLeft = true;
                    } else
                    {
                        isSpanned = true;
                        break;
                    }
                }

                if (!isToRight || !isToLeft || isSpanned)                //drop the column
                {
                    // Dropping skips the shared entry in every row without copying, so index - n
                    // grows by one in every row alike.
                    for (int i = 0; i < nAllSpaces; i++)
                    {
                        indices[i]++;
                    }
                } else
                {
                    //keep the column: it is right of some Aligned Seqs and left of others
                    for (int i = 0; i < nAllSpaces; i++)
                    {
                        int index = indices[i];
                        int n = nNew[i];
                        int[] spaces = allSpaces[i];
                        spaces[n] = spaces[index] - index + n;
                        indices[i]++;                                //advance truly parallel
                        nNew[i]++;
                    }
                }
            }
            // The sweep ends only when every row's spaces have been consumed.
            areAllProcessed = true;
            for (int i = 0; i < nAllSpaces; i++)
            {
                if (indices[i] < allSpaces[i].length)
                {
                    areAllProcessed = false;
                    break;
                }
            }
        }
        return nNew;
    }


    protected int score(final AlignedSequence seq1, final AlignedSequence seq2)
    {
        int score = 0;
        // Columns are compared only up to the shorter row. A space in seq1 costs 1 against a
        // non-space; otherwise matches decides. Identical rows score 0.
        for (Iterator j = seq1.iterator(), k = seq2.iterator(); j.hasNext() && k.hasNext(); )
        {
            Monomer refMonomer = (Monomer) j.next();
            Monomer seqMonomer = (Monomer) k.next();
            score += (refMonomer.isSpace() ?
                    (seqMonomer.isSpace() ? 0 : 1) :
                    (refMonomer.matches(seqMonomer) ? 0 : 1));
        }
        return score;
    }

    /**
     * Scores the Alignment using the Sum of Pairs method. One takes each Aligned Sequennce
     * and compare it versus every other Aligned Sequence, pair-wise, compare their monomers
     * in the obvious way and where they are the same score 0, else 1.
     *
     * @return the calculation described above
     */

    public int scoreSumOfPairs()
    {
        int score = 0;
        for (ListIterator i = alignedSequences.listIterator(); i.hasNext(); )
        {
            AlignedSequence si = (AlignedSequence) i.next();
            // After i.next(), i.nextIndex() is the following row. So each unordered pair is scored
            // once and no row is scored against itself: n rows give n(n-1)/2 calls.
            for (ListIterator j = alignedSequences.listIterator(i.nextIndex()); j.hasNext(); )
            {
                AlignedSequence sj = (AlignedSequence) j.next();
                score += score(si, sj);
            }
        }
        return score;
    }

    /**
     * Summarizes the Alignment to a Sequence as long as the longest AlignedSequence, whose
     * Monomer at each position is the sum of the AlignedSequence Monomers at that position.
     * A gap is treated as the space monomer.
     *
     * @return the summarized sequence, or null if there are no AlignedSequences
     */
    public Sequence summarize()
    {
        // The longest row by getNumChars sets the width, and the first of equally long rows wins.
        // With no rows, or only zero-width rows, null is returned.
        int numSummary = 0;
        AlignedSequence longest = null;
        for (Iterator i = alignedSequences.iterator(); i.hasNext(); )
        {
            AlignedSequence s = (AlignedSequence) i.next();
            int n = s.getNumChars();
            if (n > numSummary)
            {
                longest = s;
                numSummary = n;
            }
        }
        if (longest == null) return null;

        // The summary takes the longest row's Sequence type through getNew. It is filled with
        // empty monomers so each sum starts neutral, and shorter rows only add to their own
        // leading columns.
        Sequence summary = longest.getSequence().getNew(numSummary);

        for (int col = 0; col < numSummary; col++)
            summary.add(summary.getEmptyMonomer());

        for (Iterator seqIter = alignedSequences.iterator(); seqIter.hasNext(); )
        {
            AlignedSequence s = (AlignedSequence) seqIter.next();
            ListIterator j = summary.listIterator(0);
            AlignedSequenceIterator k = s.iterator();
            while (j.hasNext() && k.hasNext())
            {
                Monomer summaryMonomer = (Monomer) j.next();
                Monomer sequenceMonomer = (Monomer) k.next();
                j.set(summaryMonomer.getSum(sequenceMonomer));
            }
        }
        return summary;
    }

    /**
     * Summarizes the Alignment to a Sequence as long as the longest AlignedSequence, whose
     * Monomer at each position is the sum of the AlignedSequence Monomers at that position.
     * A gap is treated as the space monomer.
     *
     * @param isLibrarySummary if set, null is returned when any summarized position is a space
     * @return the summarized sequence, or null as described above
     */
    public Sequence summarize(final boolean isLibrarySummary)
    {

        // Same width choice and summing as summarize().
        int numSummary = 0;
        AlignedSequence longest = null;
        for (Iterator i = alignedSequences.iterator(); i.hasNext(); )
        {
            AlignedSequence s = (AlignedSequence) i.next();
            int n = s.getNumChars();
            if (n > numSummary)
            {
                longest = s;
                numSummary = n;
            }
        }
        if (longest == null) return null;

        Sequence summary = longest.getSequence().getNew(numSummary);

        for (int col = 0; col < numSummary; col++)
            summary.add(summary.getEmptyMonomer());

        for (Iterator seqIter = alignedSequences.iterator(); seqIter.hasNext(); )
        {
            AlignedSequence s = (AlignedSequence) seqIter.next();
            ListIterator j = summary.listIterator(0);
            AlignedSequenceIterator k = s.iterator();
            while (j.hasNext() && k.hasNext())
            {
                Monomer summaryMonomer = (Monomer) j.next();
                Monomer sequenceMonomer = (Monomer) k.next();
                j.set(summaryMonomer.getSum(sequenceMonomer));
            }
        }
        // This is checked after all rows are summed, so one position showing '-' rejects the whole
        // summary.
        if (isLibrarySummary)
            for (ListIterator summaryIter = summary.listIterator(0); summaryIter.hasNext(); )
            {
                Monomer summaryMonomer = (Monomer) summaryIter.next();
                if (summaryMonomer.toChar() == '-') return null;
            }
        return summary;
    }

    /**
     * Returns the length of the longest summarized Sequence in the AlignedSequence vector
     *
     * @return the length described above
     */
    public int getLength()
    {
        // 0 when there are no rows.
        int numSummary = 0;
        for (Iterator i = alignedSequences.iterator(); i.hasNext(); )
        {
            AlignedSequence s = (AlignedSequence) i.next();
            int n = s.getNumChars();
            if (n > numSummary) numSummary = n;
        }
        return numSummary;
    }


    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        for (Iterator i = iterator(); i.hasNext(); )
        {
            AlignedSequence aSeq = (AlignedSequence) i.next();
            // Every row is preceded by a newline, so non-empty output starts with one and an empty
            // alignment gives "".
            buffer.append('\n');
            buffer.append(aSeq);
        }
        return buffer.toString();
    }


    @Override
    protected Object clone()
    {
        try
        {
            // Shallow copy: the clone shares this alignedSequences list until deepCloneUsing
            // replaces it.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError("Could not super.clone() in Alignment");
        }
    }

    public DeepCloneable deepCloneUsing(CloneUniquenessManager manager)
    {
        Alignment copy = (Alignment) this.clone();
        // Without this line, the copy and the original would add to and remove from the same list.
        copy.alignedSequences = manager.makeCloneOfArrayList(alignedSequences);
        return copy;
    }

    public Monomer summarizePosition(int position)
    {
        // Starts from the empty monomer and adds each row's monomer at position. Then it subtracts
        // the space monomer once, as getConsensus does per column.
        Monomer monomer = MonomerFactory.getEmptyMonomer();
        for (ListIterator i = alignedSequences.listIterator(0); i.hasNext(); )
        {
            AlignedSequence aSeq = (AlignedSequence) i.next();
            monomer = monomer.getSum(aSeq.monomerAt(position));
        }
        monomer = monomer.getDifference(MonomerFactory.getSpaceMonomer());
        return monomer;
    }

    /**
     * Constructs a consensus sequence of all covered bases.
     *
     * @param position the index of the position below which the results will be ignored
     * @return the consensus of the appropriate bases
     */
    public Sequence summarizeSuffix(int position)
    {

        int width = getLength();

        // A width of zero, a position at or past the end, or no rows give an empty NtSequence
        // rather than null.
        if (width == 0 || width <= position || getNumSequences() == 0)
            return new NtSequence(0);
        int suffixWidth = width - position;
        // The result uses the first row's Sequence type. suffixWidth is width - position; for
        // example, width 10 and position 4 give 6 entries for alignment columns 4..9.
        Sequence consensus = getSequence(0).getSequence().getNew(suffixWidth);

        for (int i = 0; i < suffixWidth; i++)
            consensus.add(MonomerFactory.getEmptyMonomer());

        for (Iterator i = iterator(); i.hasNext(); )
        {
            AlignedSequence s = (AlignedSequence) i.next();

            int index = 0;
            AlignedSequenceIterator k = s.iterator();

            // index is the column of k. Consensus positions advance only from column position on,
            // so each row's leading monomers are read and discarded, and a row shorter than
            // position adds nothing.
            for (ListIterator j = consensus.listIterator(index); j.hasNext() && k.hasNext(); )
            {
                Monomer alignmentMonomer = (Monomer) k.next();
                if (index >= position)
                {
                    Monomer summaryMonomer = (Monomer) j.next();
                    j.set(summaryMonomer.getSum(alignmentMonomer));
                }
                index++;
            }
        }

        // Same per-column space subtraction as getConsensus.
        Monomer space = MonomerFactory.getSpaceMonomer();
        for (ListIterator consensusIter = consensus.listIterator(0); consensusIter.hasNext(); )
        {
            Monomer monomer = (Monomer) consensusIter.next();
            consensusIter.set(monomer.getDifference(space));
        }

        return consensus;
    }


}
