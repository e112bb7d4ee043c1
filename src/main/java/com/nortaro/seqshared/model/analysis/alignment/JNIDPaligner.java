/*
 * Aligns each queued sequence against the reference of a ReferenceAlignment, using the natively
 * backed pairwise aligner given in the constructor, and then adds it to that alignment. For each
 * sequence it takes two space lists from the pairwise run, one for the new sequence and one for
 * the reference. It inserts spaces in both directions so the new sequence, the aligned reference
 * and the sequences already added keep the same columns. The caller's arrays receive one entry per
 * pending sequence, in queue order: an orientation flag, an OrientTrimmingInfo, or a cost. Penalty
 * and cost-matrix calls are forwarded to the pairwise aligner.
 */
package com.nortaro.seqshared.model.analysis.alignment;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.analysis.annotation.ReferenceAlignment;
import com.nortaro.seqshared.model.biology.Sequence;

import java.util.Iterator;

/**
 * Use this alignment class when your sequences can be profitably aligned to a reference alignment. This class will align 
 * sequences using a Dynamic Programming aligner implemented in native code.
 */
public class JNIDPaligner extends ReferenceAligner
{
	/** Instantiate a JNIDPaligner, ie, one that uses a pairwise aligner
	 * backed by native code through the JNI.
	 */
	public JNIDPaligner()
	{
		// The casts of pairwise further down assume the PairwiseJNIDPaligner supplied here.
		super(new PairwiseJNIDPaligner());
	}

	
	/**
	 * sequenceShouldBeReversed is filled in pending-queue order, so it needs at least one slot per
	 * pending sequence; the queue is emptied at the end.
	 */
	public void alignAndOrient( Alignment referenceAlignment,
		boolean[] sequenceShouldBeReversed )
	{
		// Throws ClassCastException unless the alignment really is a ReferenceAlignment.
		ReferenceAlignment alignment = (ReferenceAlignment)referenceAlignment;

		// calculate the normalized spaces of the pending alignedSeqs
		AlignedSequence aRef = alignment.getAlignedReference();
		Sequence ref = aRef.getSequence();
		
		// One-element out-parameter that the native call fills for the current sequence; it is
		// reused on every iteration.
		boolean[] reverseSequence = new boolean[1];
		int k = 0;
		for (Iterator i = pending.iterator(); i.hasNext();)
		{
			AlignedSequence aSeq = (AlignedSequence)i.next();
			Sequence seq = aSeq.getSequence();
			// spaces[0] holds the new sequence's spaces and spaces[1] the reference's spaces from
			// this pairwise run only, without the spaces the reference already has in the
			// alignment.
			int[][] spaces = ((PairwiseJNIDPaligner)pairwise).alignAndOrient(seq, ref, reverseSequence);
         sequenceShouldBeReversed[k++] = reverseSequence[0];
			aSeq.setSpaces(spaces[0]);

			// now insert any spaces that were made in s into the other aSeqs

			// into aref...
			int[] insertions = toInsertions(aRef.getSpaces(), spaces[1]);
			aSeq.insertSpaces(insertions);

			// ...and into the other aSeqs
			insertions = toInsertions(spaces[1], aRef.getSpaces());
			// The arguments are swapped relative to the call above, so spaces that the pairwise
			// run added to the reference are inserted into the reference and into each sequence
			// already in the alignment.
			aRef.insertSpaces(insertions);
			for (Iterator j = alignment.iterator(); j.hasNext();)
			{
				AlignedSequence aS = (AlignedSequence)j.next();
				aS.insertSpaces(insertions);
			}
			// The sequence is added only after that loop, so the insertions just computed are not
			// applied to it.
			alignment.add(aSeq);
		}
		pending.clear();
	}

	public void alignAndOrientAndTrim( Alignment referenceAlignment,
		boolean[] trimSequence, OrientTrimmingInfo[] sequenceInfo )
	{
		// Delegates with clearPending true, so the queue is emptied.
		alignAndOrientAndTrim(
			referenceAlignment, trimSequence, sequenceInfo, true );
	}

	public void alignAndOrientAndTrim( Alignment referenceAlignment,
		boolean[] trimSequence, OrientTrimmingInfo[] sequenceInfo, boolean clearPending )
	{
		ReferenceAlignment alignment = (ReferenceAlignment)referenceAlignment;
		
		// calculate the normalized spaces of the pending alignedSeqs
		AlignedSequence aRef = alignment.getAlignedReference();
		Sequence ref = aRef.getSequence();
		
		boolean[] reverseSequence = new boolean[1];
		int[] newClearRange = new int[2];
		int k = 0;
		for (Iterator i = pending.iterator(); i.hasNext();)
		{
			AlignedSequence aSeq = (AlignedSequence)i.next();
			Sequence seq = aSeq.getSequence();
			int[][] spaces;
			// trimSequence and sequenceInfo are indexed in pending order and need a slot per
			// pending sequence.
			if (trimSequence[k])
			{
				spaces = ((PairwiseJNIDPaligner)pairwise).alignAndOrientAndTrim(
					seq, ref, reverseSequence, newClearRange);
			}
			else
			{
				spaces = ((PairwiseJNIDPaligner)pairwise).alignAndOrient( seq, ref, reverseSequence );
			}

			if (reverseSequence[0])
			{
				if (trimSequence[k])
				{
					// The inclusive clear range is mirrored onto the reversed sequence and its end
					// becomes exclusive: with size 100 and range 10..79, start is 100-79-1 = 20
					// and end is 100-10 = 90.
					int		revCrStart = seq.size()-newClearRange[1]-1;
					int		revCrEnd   = seq.size()-newClearRange[0];
					sequenceInfo[k++] =
						new OrientTrimmingInfo(reverseSequence[0], revCrStart, revCrEnd);
				}
				else
				{
					// Untrimmed sequences get a placeholder range of 0 to 0.
					sequenceInfo[k++] = new OrientTrimmingInfo(reverseSequence[0], 0, 0);
				}
			}
			else
			{
				if (trimSequence[k])
				{
					// The inclusive end becomes one past it, so 10..79 is stored as 10 to 80.
					sequenceInfo[k++] = new OrientTrimmingInfo(reverseSequence[0],
						newClearRange[0], newClearRange[1] + 1);
				}
				else
				{
					sequenceInfo[k++] = new OrientTrimmingInfo(reverseSequence[0], 0, 0);
				}
			}

			aSeq.setSpaces(spaces[0]);

			// now insert any spaces that were made in s into the other aSeqs

			// into aref...
			int[] insertions = toInsertions(aRef.getSpaces(), spaces[1]);
			aSeq.insertSpaces(insertions);

			// ...and into the other aSeqs
			insertions = toInsertions(spaces[1], aRef.getSpaces());
			aRef.insertSpaces(insertions);
			for (Iterator j = alignment.iterator(); j.hasNext();)
			{
				AlignedSequence aS = (AlignedSequence)j.next();
				aS.insertSpaces(insertions);
			}
			alignment.add(aSeq);
		}
		// With clearPending false, the sequences stay queued even though they have already been
		// added to the alignment.
		if (clearPending) pending.clear();
	}

	public void alignAndOrientAndTrimAndGetCosts( Alignment referenceAlignment,
		boolean[] trimSequence, OrientTrimmingInfo[] sequenceInfo, int[] costs, boolean clearPending )
	{
		// Delegates with tryBothOrientations set to true.
		alignAndOrientAndTrimAndGetCosts(
			referenceAlignment, trimSequence, sequenceInfo, costs, clearPending, true );
	}



       public void alignAndOrientAndTrimAndGetCosts( Alignment referenceAlignment,
		boolean[] trimSequence, OrientTrimmingInfo[] sequenceInfo, int[] costs,
            boolean clearPending, boolean tryBothOrientations )
	{
		ReferenceAlignment alignment = (ReferenceAlignment)referenceAlignment;
		
		// calculate the normalized spaces of the pending alignedSeqs
		AlignedSequence aRef = alignment.getAlignedReference();
		Sequence ref = aRef.getSequence();
		
		boolean[] reverseSequence = new boolean[1];
		int[] newClearRange = new int[2];
		int[] cost = new int[1];
		int k = 0;
		for (Iterator i = pending.iterator(); i.hasNext();)
		{
			AlignedSequence aSeq = (AlignedSequence)i.next();
			Sequence seq = aSeq.getSequence();
			// alignAndTrimAndGetCost does not orient, so a sequence aligned by it is forward.
			reverseSequence[0] = false;
			int[][] spaces;
			if (trimSequence[k])
			{
                            // With tryBothOrientations false, a trimmed sequence stays forward;
                            // untrimmed sequences are oriented whatever the flag says.
                            if (tryBothOrientations)
                                spaces = ((PairwiseJNIDPaligner)pairwise).alignAndOrientAndTrimAndGetCost(
                                    seq, ref, reverseSequence, newClearRange, cost );
                            else
                                spaces = ((PairwiseJNIDPaligner)pairwise).alignAndTrimAndGetCost(
                                    seq, ref, newClearRange, cost );
			}
			else
			{
				spaces = ((PairwiseJNIDPaligner)pairwise).alignAndOrientAndGetCost(
					seq, ref, reverseSequence, cost );
			}
			
			// costs needs a slot per pending sequence; cost[0] holds the value written by
			// whichever native call ran.
			costs[k] = cost[0];
			if (reverseSequence[0])
			{
				if (trimSequence[k])
				{
					int		revCrStart = seq.size()-newClearRange[1]-1;
					int		revCrEnd   = seq.size()-newClearRange[0];
					sequenceInfo[k] =
						new OrientTrimmingInfo(reverseSequence[0], revCrStart, revCrEnd);
				}
				else
				{
					sequenceInfo[k] = new OrientTrimmingInfo(reverseSequence[0], 0, 0);
				}
			}
			else
			{
				if (trimSequence[k])
				{
					sequenceInfo[k] = new OrientTrimmingInfo(reverseSequence[0],
						newClearRange[0], newClearRange[1] + 1);
				}
				else
				{
					sequenceInfo[k] = new OrientTrimmingInfo(reverseSequence[0], 0, 0);
				}
			}

			aSeq.setSpaces(spaces[0]);

			// now insert any spaces that were made in s into the other aSeqs

			// into aref...
			int[] insertions = toInsertions(aRef.getSpaces(), spaces[1]);
			aSeq.insertSpaces(insertions);

			// ...and into the other aSeqs
			insertions = toInsertions(spaces[1], aRef.getSpaces());
			aRef.insertSpaces(insertions);
			for (Iterator j = alignment.iterator(); j.hasNext();)
			{
				AlignedSequence aS = (AlignedSequence)j.next();
				aS.insertSpaces(insertions);
			}
			alignment.add(aSeq);
			// k advances once per sequence here, after costs, trimSequence and sequenceInfo have
			// all used it.
			k++;
		}
		if (clearPending) 
			pending.clear();
	}
		
	/**
	 * These accessors and setCostMatrix only forward to the pairwise aligner and keep no state of
	 * their own.
	 */
	public void setGapPenalty(double penalty)
	{
		((PairwiseJNIDPaligner)pairwise).setGapPenalty(penalty);
	}

	public double getGapPenalty()
	{
		return ((PairwiseJNIDPaligner)pairwise).getGapPenalty();
	}

	public void setExtensionPenalty(double penalty)
	{
		((PairwiseJNIDPaligner)pairwise).setExtensionPenalty(penalty);
	}

	public double getExtensionPenalty()
	{
		return ((PairwiseJNIDPaligner)pairwise).getExtensionPenalty();
	}

      public void setCostMatrix(String costMatrix) {
	  ((PairwiseJNIDPaligner)pairwise).setCostMatrix(costMatrix);
      }
}
