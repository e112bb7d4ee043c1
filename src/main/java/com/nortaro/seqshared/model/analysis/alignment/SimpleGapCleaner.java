/*
 * Lines up gaps of equal length that sit near each other in every sequence of an alignment. A
 * first pass splits each sequence's space positions into runs of consecutive columns, skips a run
 * starting at column 0, and files each run as a Gap in one shared GapList. That list merges a run
 * into an existing Gap of the same length nearby unless this sequence gave that Gap its last
 * entry. A second pass takes each Gap with as many entries as the alignment has sequences and
 * moves each sequence's copy to the column where the Gap was first seen. Progress goes to stderr
 * and stdout.
 */
package com.nortaro.seqshared.model.analysis.alignment;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;

import java.util.ArrayList;
import java.util.Iterator;

public class SimpleGapCleaner implements AlignmentCleaner {

    /**
     * A gap merges only if its start is within this many columns of an entry's start, its length
     * differs by at most maxGapDifference (zero, so the lengths must be equal), and it is at least
     * minGapSize long.
     */
    protected final int gapWindow = 12;
    protected final int minGapSize = 3;

    protected final int maxGapDifference = 0;

    public SimpleGapCleaner() {

    }

    public void cleanup(Alignment alignment) {

        System.err.println("Starting cleanup...alignment = ");
        System.err.println(alignment.toString());

        Iterator aSeqIter = alignment.iterator();

        GapList gapList = new GapList();
        // Sequence index passed as seqNo, so GapList can refuse a merge into an entry this same
        // sequence gave last.
        int k = 0;

        while (aSeqIter.hasNext()) {

            AlignedSequence aSeq = (AlignedSequence) aSeqIter.next();

            int[] aSeqSpaces = aSeq.getSpaces();
            int gapStart = 0;
            boolean beginningGap = false;

            int i;
            for (i = 0; i < aSeqSpaces.length; i++) {

                // A first space at column 0 marks a leading gap: that run is skipped and the next
                // run's start becomes gapStart. For example, spaces [0,1,5,6,7] yield only
                // Gap(5,7), and only if 7 is within the last monomer index.
                if (i == 0) {

                    if (aSeqSpaces[i] == 0) {
                        beginningGap = true;
                    } else {
                        gapStart = aSeqSpaces[i];
                    }

                } else if (aSeqSpaces[i] - aSeqSpaces[i - 1] > 1) {

                    if (beginningGap) {
                        beginningGap = false;
                        gapStart = aSeqSpaces[i];
                    } else {
                        int gapEnd = aSeqSpaces[i - 1];
                        gapList.add(new Gap(gapStart, gapEnd), k);
                        gapStart = aSeqSpaces[i];
                    }
                }
            }
            // The final run is filed only when it ends at or before the last monomer index, so a
            // trailing run past it is left out.
            if (i > 0 && aSeqSpaces[i - 1] <= aSeq.getLastMonomerIndex()) {
                
            	int gapEnd = aSeqSpaces[i - 1];
                gapList.add(new Gap(gapStart, gapEnd), k);
            }

            // Prints the whole list built so far, so each later line repeats the gaps of earlier
            // sequences.
            Iterator aGapIter = gapList.iterator();
            while (aGapIter.hasNext()) {
                Gap aGap = (Gap) aGapIter.next();
                System.out.print(" (" + Integer.toString(aGap.position) + "," + Integer.toString(aGap.length) + "," + Integer.toString(aGap.getNumSeqs()) + ",[");
                for (int j = 0; j < aGap.getNumSeqs(); j++) {
                    System.out.print(Integer.toString(aGap.getInternalPosition(j)) + ",");
                }
                System.out.print("] )");
            }
            System.out.println();
            k++;
        }

        aSeqIter = alignment.iterator();
        int aSeqIndex = 0;
        while (aSeqIter.hasNext()) {

            AlignedSequence aSeq = (AlignedSequence) aSeqIter.next();
            int[] spaces = aSeq.getSpaces();

            Iterator aGapIter = gapList.iterator();
            while (aGapIter.hasNext()) {

                Gap aGap = (Gap) aGapIter.next();

                // A sequence gives a gap at most one entry, so with one entry per sequence, entry n
                // is the copy from the nth sequence.
                if (aGap.getNumSeqs() == alignment.getNumSequences()) {
                    // The shift moves this sequence's copy to the recorded column. For example, a
                    // Gap at 10 of length 3 with entry 12 gives a shift of -2, turning spaces
                    // 12,13,14 into 10,11,12.
                    int targetPosition = aGap.getInternalPosition(aSeqIndex);
                    int targetShift = aGap.position - targetPosition;

                    if (targetShift != 0) {
                        for (int i = 0; i < spaces.length; i++) {
                            if (spaces[i] == targetPosition) {
                                for (int j = 0; j < aGap.length; j++) {
                                    spaces[i + j] += targetShift;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            aSeqIndex++;
        }
        System.out.println("...after cleanup...alignment = ");
        System.out.println(alignment.toString());
    }

    protected class Gap {

        public int position;
        public int length;
        protected ArrayList internalPositions;
        /** The sequence that gave the last entry. */
        protected int lastSeq;

        /**
         * Length counts both ends, so Gap(5,7) has length 3. The creator's own start is both the
         * first entry and position.
         */
        public Gap(int start, int end) {

            this.position = start;
            this.length = end - start + 1;
            this.internalPositions = new ArrayList(10);
            this.internalPositions.add(new Integer(start));
        }

        public int getNumSeqs() {
            return internalPositions.size();
        }

        public void addSeq(int pos) {
            internalPositions.add(new Integer(pos));
        }

        public int getInternalPosition(int i) {
            return ((Integer) internalPositions.get(i)).intValue();
        }
    }

    protected class GapList {

        protected ArrayList gapList;

        public GapList() {
            gapList = new ArrayList(10);
        }

        public void add(Gap gap, int seqNo) {
            Iterator aGapIter = gapList.iterator();
            boolean found = false;

            while (aGapIter.hasNext()) {
                Gap aGap = (Gap) aGapIter.next();

                // Compares with each existing gap's own first start and merges into the first
                // match that seqNo has no entry in yet. Gaps shorter than minGapSize are never
                // merged and always become new entries.
                if (gap.length >= minGapSize && Math.abs(aGap.length - gap.length) <= maxGapDifference &&
                        Math.abs(aGap.position - gap.position) <= gapWindow && aGap.lastSeq != seqNo) {
                    found = true;
                    aGap.addSeq(gap.position);
                    aGap.lastSeq = seqNo;
                    break;
                }
            }

            // With no match, the gap becomes a new entry tagged with seqNo.
            if (!found) {
                gap.lastSeq = seqNo;
                gapList.add(gap);
            }
        }

        public Iterator iterator() {
            return gapList.iterator();
        }
    }
}
