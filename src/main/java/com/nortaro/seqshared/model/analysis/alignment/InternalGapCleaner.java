package com.nortaro.seqshared.model.analysis.alignment;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Collapses "offset" internal gaps in a multiple alignment.
 * Gaps of similar length and nearby position in different sequences are
 * shifted so that they line up, and then spaces common to all sequences
 * are removed.
 * <p>
 * Only gaps that are 2 or more characters wide get compared (this is to avoid
 * having 2 adjacent length-1 gaps collapsed into one).
 * <p>
 * This is a heuristic meant for sets of sequences with an ambiguous alignment.
 * It is not meant for formalized alignments like ReferenceAlignment.
 */
public class InternalGapCleaner
	implements AlignmentCleaner
{
	/** Minimum length a gap must have to be considered for collapsing. */
	protected final int minGapSize = 2;
	
	/** How much longer can one gap be compared to its mate, before the cleaner decides to ignore their alignment? */
	protected final int maxGapDifference = 0;
	
	/**
	 * Finds gaps in an alignment that can be collapsed, and collapses them, so that the
	 * alignment is shorter.
	 * @param inAlignment The alignment to be gap-collapsed
	 */
	public void cleanup(Alignment inAlignment)
	{
		// look for gaps that are the same size and likely to be
		// the same gap -- if exactly the same size and in the same
		// position, but in different sequences, they should have been caught
		// by the original aligner.  gaps that are one off are interesting.
		int numSeqs = inAlignment.getNumSequences();
		// keep track of sequences that have begin gap
		boolean[] inBeginningGap = new boolean[numSeqs];
		// and their starting positions (others should be zero)
		int[] seqStarts = new int[numSeqs];
		Arrays.fill(seqStarts, 0);
		// also keep track of sequences' end positions
		int[] seqEnds = new int[numSeqs];
		Iterator aSeqIter = inAlignment.iterator();
		GapList gapList = new GapList();
		int k = 0;
		while (aSeqIter.hasNext())
		{
			AlignedSequence aSeq = (AlignedSequence)aSeqIter.next();
			int[] aSeqSpaces = aSeq.getSpaces();
			// gap starts at gapStart, ends at (i - 1)
			int gapStart = 0;
			boolean beginningGap = false;
			int i;
			for (i = 0; i < aSeqSpaces.length; i++)
			{
				if (i == 0)
				{
					// A space at column 0 means the sequence opens with a gap. That leading run is
					// never added to gapList; it only sets seqStarts[k].
					if (aSeqSpaces[i] == 0)
					{
						beginningGap = true;
					}
					else
					{
						gapStart = aSeqSpaces[i];
					}
				}
				else
				{
					// A jump of more than 1 between neighbouring space positions ends one run and
					// starts the next. For example, spaces {3,4,5,9,10} give the runs 3..5 and
					// 9..10.
					if (aSeqSpaces[i] - aSeqSpaces[i - 1] > 1)
					{
						if (beginningGap)
						{
							beginningGap = false;
							seqStarts[k] = i;
							gapStart = aSeqSpaces[i];
						}
						else
						{
							int gapEnd = aSeqSpaces[i - 1];
							gapList.add(new Gap(gapStart, gapEnd, k), k);
							gapStart = aSeqSpaces[i];
						}
					}
				}
			}
			// handle end of sequence exceptions
			if (beginningGap)
			{
				// if beginning gap is still true after looping, no jump
				// between neighbouring spaces was found, so the sequence
				// starts after its last space
				if (aSeqSpaces.length > 0)
					seqStarts[k] = aSeqSpaces[aSeqSpaces.length - 1] + 1;
			}
			// After the loop, i equals aSeqSpaces.length, so this branch runs only when the
			// sequence has at least one space.
			if (i > 0)
			{
				// for the last position, just create the gap between
				// the gapStart and the last space, unless the last space
				// lies beyond the last monomer of the sequence.
				if (aSeqSpaces[i-1] <= aSeq.getLastMonomerIndex())
				{
					int gapEnd = aSeqSpaces[i-1];
					if (!beginningGap)
						gapList.add(new Gap(gapStart, gapEnd, k), k);
					seqEnds[k] = aSeq.getNumChars() - 1;
				}
				else
					seqEnds[k] = gapStart - 1;
			}
			else
			{
				// no spaces in this sequence
				seqEnds[k] = aSeq.getNumChars() - 1;
			}
			k++;
		}
            // now, for each sequence, iterate through the gapList and
            // adjust the spaces in the alignedSequence for that sequence.
            aSeqIter = inAlignment.iterator();
            int aSeqIndex = 0;
            while (aSeqIter.hasNext())
            {
                AlignedSequence aSeq = (AlignedSequence)aSeqIter.next();
                int[] spaces = aSeq.getSpaces();
                Iterator aGapIter = gapList.iterator();
                while (aGapIter.hasNext())
                {
                    Gap aGap = (Gap)aGapIter.next();
                    // the gap may extend before a sequence's start or
                    // after its end, in which case that sequence cannot
                    // take part in it; count only the sequences that cover
                    // the whole gap.
                    int numToCompare = inAlignment.getNumSequences();
                    // k is reused here as a plain sequence counter; seqStarts and seqEnds must
                    // still hold the values from the first pass.
                    for (k = 0; k < numSeqs; k++)
                    {
                        if (aGap.position < seqStarts[k] ||
                            aGap.position+aGap.length > seqEnds[k])
                        {
                            numToCompare--;
                        }
                    }
                    // A gap is shifted only when every sequence that spans it also shares it.
                    if (aGap.getNumSeqs() == numToCompare)
                    {
                        // shift this sequence's part of the gap so that it
                        // starts at the gap's common position.
                        int mappedGapIndex = aGap.getGapIndexFromSeqIndex(aSeqIndex);
                        if (mappedGapIndex >= 0)
                        {
                            int	targetPosition = aGap.getInternalPosition(mappedGapIndex);
                            // For example, a gap at 40 whose part in this sequence sits at 41 with
                            // length 2 gives a shift of -1, which moves spaces 41 and 42 to 40 and
                            // 41.
                            int targetShift = aGap.position - targetPosition;
                            int targetLength = aGap.getGapLength(mappedGapIndex);
	                        // targetPosition is position in this seq corresp. to the aGap.position.
	                        // targetShift is then (global gap offset - local offset)
	                        if (targetShift != 0)
	                        {
		                        // find the spaces index in the spaces array of targetPosition
		                        // and shift the following (targetLength) spaces by targetShift.
		                        for (int i = 0; i < spaces.length; i++)
								{
			                        if (spaces[i] == targetPosition)
									{
				                        // The gap's spaces are taken to be the targetLength
				                        // consecutive entries starting at i.
				                        for (int j = 0; j < targetLength; j++)
					                        spaces[i + j] += targetShift;
				                        break;
									}
								}
	                        }
                        }
                    }
                }
                // This runs once per sequence, after all of its gaps have been shifted.
                aSeq.normalizeSpaces();
                aSeqIndex++;
            }
		// the last step is to remove spaces that are now common
		// to all sequences.
		inAlignment.removeCommonSpaces();
	}
	
	protected boolean isSpace(char nt)
	{
		return nt == '-';
	}
	
	////////        private data structures   ///////
	
	/**
	 * A gap (start position and length), together with the
	 * per-sequence information of every sequence that shares it.
	 */
	protected class Gap
	{
		public int position;
		public int length;
		
		/** Information about each sequence's occurrence of this gap. */
		protected ArrayList gapInfo;
		
		/** Creates a new Gap from start to end (inclusive) in sequence number seqNo.
		 */
		public Gap( int start, int end, int seqNo )
		{  
			position = start;
			// The end is inclusive, so start 5 and end 7 give a length of 3.
			length = end-start+1;
			gapInfo = new ArrayList(10);
			// The creating sequence is the first entry, so getNumSeqs() is never below 1.
			gapInfo.add(new GapInfo(start, seqNo, length));
		}
		
		/** How many sequences share this gap? */
		public int getNumSeqs()
		{
			return gapInfo.size();
		}
		
		/**
		 * Store information on a particular gap for this Gap instance.
		 */
		public void addSeq(int pos, int seqNo, int len)
		{
			gapInfo.add(new GapInfo(pos, seqNo, len));
		}
		
		public int getInternalPosition(int i)
		{
			return ((GapInfo)gapInfo.get(i)).internalPosition;
		}
		
		public int getGapLength(int i)
		{
			return ((GapInfo)gapInfo.get(i)).length;
		}
		
		/** Find and return the index of the gap array corresponding to the sequence with index=i. if
		 * there is no such gap, return -1.
		 */
		public int getGapIndexFromSeqIndex(int i)
		{
			Iterator gapInfoIter = gapInfo.iterator();
			int j = 0;
			while(gapInfoIter.hasNext())
			{
				GapInfo aGapInfo = (GapInfo)gapInfoIter.next();
				if (aGapInfo.sequenceIndex == i)
					return j;
				j++;
			}
			return -1;
		}
		
		public String toString()
		{
			StringBuffer buffer = new StringBuffer(10);
			buffer.append("(");
			buffer.append(Integer.toString(position));
			buffer.append(",");
			buffer.append(Integer.toString(length));
			buffer.append(")");
			return buffer.toString();
		}
		
		protected class GapInfo
		{
			public int internalPosition;
			public int sequenceIndex;
			public int length;
			
			public GapInfo(int pos, int seqNo, int len)
			{
				internalPosition = pos;
				sequenceIndex = seqNo;
				length = len;
			}
			
		} // end: class GapInfo
		
	} // end: class Gap
	
	/** A list of gap objects; gaps can be added either as new gaps or appended to existing
	 * gap objects.
	 */
	protected class GapList
	{
		protected ArrayList gapList;
		
		public GapList()
		{
			gapList = new ArrayList(10);
		}

		/** Try to add the gap into the gap list.  If it is near an
		 * already existing gap of similar length, append it to that gap.
		 * if not, create a new gap object.
		 */
		public void add(Gap gap, int seqNo)
		{
			// Only the first existing gap that is in range is considered. Gaps shorter than
			// minGapSize never match and always become new gaps. The window is 2*length+10
			// columns, so a gap of length 3 matches existing gaps up to 16 columns away.
			Iterator aGapIter = gapList.iterator();
			boolean found = false;
			Gap gapToAdd = gap;
			while (aGapIter.hasNext())
			{
				Gap aGap = (Gap)aGapIter.next();
				// gaps shorter than minGapSize are not considered for
				// collapsing, nor are gaps that are too far apart
				if (gap.length >= minGapSize &&
					Math.abs(aGap.position-gap.position) <= (2*gap.length + 10))
				{
					// is this gap number already represented in the
					// gap object?
					if (aGap.getGapIndexFromSeqIndex(seqNo) != -1)
					{
						// it has its own gap already found, it should
						// not be further aligned
						break;
					}
					// perfect match!
					if (aGap.length == gap.length)
					{
						// A gap that already holds this sequence also ends the search, but found
						// stays false, so the new gap is added separately.
						found = true;
						aGap.addSeq(gap.position, seqNo, gap.length);
						break;
					}
					// one longer than the existing gap
					else if (gap.length == aGap.length + 1)
					{
						// the existing gap takes aGap.length spaces of this one,
						// and a new gap of length 1 is created for the rest.
						aGap.addSeq(gap.position + 1, seqNo, aGap.length);
						// For example, an existing gap of length 2 and a new gap spanning 30..32
						// give addSeq(31, seqNo, 2) and a new gap of length 1 at 30. found stays
						// false, so that new gap is added below.
						gapToAdd = new Gap(gap.position, gap.position, seqNo);
						break;
					}
					// one shorter than the existing gap:  add directly
					else if (gap.length == aGap.length - 1)
					{
						found = true;
						aGap.addSeq(gap.position, seqNo, gap.length);
						break;
					}
				}
			}
			// none in range, so add the gap as a new one
			if (!found)
			{
				gapList.add(gapToAdd);
			}
		} // end: add
		
		public Iterator iterator()
		{
			return gapList.iterator();
		}
		
	} // end: class GapList
	
} // end: class InternalGapCleaner
