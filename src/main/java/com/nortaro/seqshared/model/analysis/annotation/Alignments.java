/*
 * Keeps an ordered list of Alignment objects and answers two kinds of question about it: mapping a
 * position in one sequence to the matching position in another, through the first alignment that
 * holds both, and writing all alignments as XML. Sequences are matched by object identity of their
 * underlying sequence, not by content or name. The XML goes alignment by alignment, with each row
 * written as its space positions in a compact run encoding, and a reference alignment adds an
 * extra row first.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.wbcompatibility.mapping.UnalignedCoordinate;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A collection of alignments.
 */
public class Alignments
{
    /**
     * Holds Alignment instances in insertion order; getAlignment(int) and the search below rely on
     * that order.
     */
    private ArrayList alignments = new ArrayList();

    public Iterator iterator()
    {
        return alignments.iterator();
    }

    public int size()
    {
        return alignments.size();
    }

    public void addAlignment(Alignment alignment)
    {
        alignments.add(alignment);
    }

    /**
     * Maps a reference (Unaligned) coordinate in one sequence to the corresponding reference coordinate in another.
     *
     * @param seq1 a sequence map from
     * @param pos  the position in seq1
     * @param seq2 a sequence map to
     * @return the Unaligned Coordinate in seq2
     */
    public UnalignedCoordinate mapCoordinate(NtSequenceElement seq1, int pos, NtSequenceElement seq2)
    {
        AlignedSequence aSeq1 = null;
        AlignedSequence aSeq2 = null;
        // The lookup returns the first alignment in list order that holds both sequences, so when
        // several qualify the earliest added one wins.
        Alignment alignment = getAlignment(seq1, seq2);
        if (alignment == null)
            return new UnalignedCoordinate(-1, -1);

        for (Iterator j = alignment.iterator(); j.hasNext(); )
        {
            AlignedSequence aSeq = (AlignedSequence) j.next();
            if (aSeq.getSequence() == seq1.getSequence()) aSeq1 = aSeq;
            if (aSeq.getSequence() == seq2.getSequence()) aSeq2 = aSeq;
        }
        // Conversion takes two steps: pos in seq1 becomes a column index shared by all rows of the
        // alignment, then that column becomes seq2's own coordinate, written into semi as two
        // parts.
        int normal = aSeq1.toNormal(pos, 0);
        int[] semi = new int[2];
        aSeq2.toSemicolon(normal, semi);
        return new UnalignedCoordinate(semi[0], semi[1]);

    }

    public Alignment getAlignment(int index)
    {
        return ((Alignment) alignments.get(index));
    }

    private Alignment getAlignment(NtSequenceElement seq1, NtSequenceElement seq2)
    {
        for (Iterator i = alignments.iterator(); i.hasNext(); )
        {
            Alignment alignment = (Alignment) i.next();
            boolean found1 = false;
            boolean found2 = false;
            // The loop stops as soon as both sequences have been seen, so the rest of the
            // alignment is not scanned.
            for (Iterator j = alignment.iterator(); !(found1 && found2) && j.hasNext(); )
            {
                AlignedSequence aSeq = (AlignedSequence) j.next();
                // Comparison is by identity (==), so a different Sequence object with the same
                // bases does not count. Both checks run on each row, so if seq1 and seq2 share one
                // sequence a single row satisfies both.
                if (aSeq.getSequence() == seq1.getSequence()) found1 = true;
                if (aSeq.getSequence() == seq2.getSequence()) found2 = true;
            }
            if (found1 && found2) return alignment;
        }
        return null;
    }

    public String getXmlRepresentation(final SequencingData data)
    {
        StringBuffer buffer = new StringBuffer();
        // With no alignments the result is the empty string, not an empty element.
        if (alignments.size() > 0)
        {
            buffer.append("<alignments>");
            for (Iterator i = alignments.iterator(); i.hasNext(); )
            {
                Alignment alignment = (Alignment) i.next();
                buffer.append(getAlignmentXml(data, alignment));
            }
            buffer.append("</alignments>");
        }
        return buffer.toString();
    }

    private String getAlignmentXml(final SequencingData data, final Alignment alignment)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<alignment>");
        // The reference row is written first, under the fixed id "reference" rather than an id
        // looked up in data.
        if (alignment instanceof ReferenceAlignment)
        {
            AlignedSequence aSeq = ((ReferenceAlignment) alignment).getAlignedReference();
            buffer.append("<alignedSequence seqid=");
            buffer.append(AnnotationModelElement.quoteString("reference"));
            buffer.append(">");
            buffer.append(getGapString(aSeq));
            buffer.append("</alignedSequence>");
        }
        for (Iterator i = alignment.iterator(); i.hasNext(); )
        {
            AlignedSequence aSeq = (AlignedSequence) i.next();
            String seqRef = data.getSequenceId((NtSequence) aSeq.getSequence());
            // Rows whose sequence has no id in data (an empty string) are left out of the XML
            // entirely.
            if (seqRef.length() > 0)
            {
                buffer.append("<alignedSequence seqid=");
                buffer.append(AnnotationModelElement.quoteString(seqRef));
                buffer.append(">");
                buffer.append(getGapString(aSeq));
                buffer.append("</alignedSequence>");
            }
        }
        buffer.append("</alignment>");
        return buffer.toString();
    }

    /**
     * Returns a list of the spaces in the Aligned Sequence separated by commas and colons.
     * A run of consecutive spaces is written as first:last; runs and single spaces
     * are separated by commas.
     *
     * @return this encoding
     */
    private String getGapString(AlignedSequence aSeq)
    {
        int[] spaces = aSeq.getSpaces();
        StringBuffer buffer = new StringBuffer();
        boolean startRun = true;
        // Example: spaces {2,3,4,7,9,10} give "2:4,7,9:10". 2 opens a run because 3 follows, 4
        // closes it because 7 does not follow, 7 stands alone, and 9 opens a run that the last
        // element 10 closes. An empty array gives "".
        for (int i = 0; i < spaces.length; i++)
        {
            // startRun is true when the current space begins a new group; a lone space is followed
            // by a comma unless it is the last one.
            if (startRun)
            {
                buffer.append(spaces[i]);
                if (i < spaces.length - 1)
                {
                    if (spaces[i + 1] == spaces[i] + 1)
                    {
                        buffer.append(":");
                        startRun = false;
                    } else buffer.append(",");
                }
            } else if (i < (spaces.length - 1))
            {
                // Inside a run only its last space is written, after the colon; the middle spaces
                // write nothing.
                if (spaces[i + 1] != spaces[i] + 1)
                {
                    buffer.append(spaces[i]);
                    buffer.append(",");
                    startRun = true;
                }
            } else buffer.append(spaces[i]);
        }
        return buffer.toString();
    }

}
