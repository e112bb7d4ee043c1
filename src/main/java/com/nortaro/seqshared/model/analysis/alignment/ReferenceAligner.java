/*
 * Builds a multiple alignment against a reference, one queued sequence at a time. The add method
 * queues sequences. The align method pairs each queued sequence with the reference's raw sequence
 * through the pairwise algorithm, then uses toInsertions to translate spaces between the two gap
 * layouts, so the reference, earlier members and the new sequence share one column layout. The
 * alignTrivially method adds the queue as it is and pads the members to a common width. Both empty
 * the queue.
 */
package com.nortaro.seqshared.model.analysis.alignment;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.analysis.annotation.ReferenceAlignment;
import com.nortaro.seqshared.model.biology.Sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReferenceAligner implements MultipleAligner {
	
	/**
	 * Holds AlignedSequence wrappers added since the last align or alignTrivially call.
	 */
	protected List pending;
	protected PairwiseAlignmentAlgorithm pairwise;
	

    public ReferenceAligner(PairwiseAlignmentAlgorithm pairwise) {
    	
    	this.pending = new ArrayList();
		this.pairwise = pairwise;
    }
	
	public AlignedSequence add(Sequence sequence) {
		
		AlignedSequence aSeq = new AlignedSequence(sequence);
		this.pending.add(aSeq);
		return aSeq;
	}
	
	public void align(Alignment referenceAlignment) {
		
		ReferenceAlignment ra = (ReferenceAlignment)referenceAlignment;
		AlignedSequence aRef = ra.getAlignedReference();
		Sequence ref = aRef.getSequence();
		
		for (Iterator i = this.pending.iterator(); i.hasNext();)  {
			
			AlignedSequence aSeq = (AlignedSequence)i.next();
			Sequence seq = aSeq.getSequence();

		    // Index 0 holds the spaces for seq and index 1 the spaces for ref, both in this pair's
		    // own layout.
		    int[][] spaces = pairwise.align(seq, ref);
			aSeq.setSpaces(spaces[0]);
			// Spaces the reference already carries but this pairwise result lacks are inserted
			// into the new sequence, so it fits the current layout.
			int[] insertions = toInsertions(aRef.getSpaces(), spaces[1]);
			aSeq.insertSpaces(insertions);

			// The reverse direction: spaces new to this pair go into the reference and into every
			// member already in ra, and aSeq joins only afterwards, so it does not receive them.
			insertions = toInsertions(spaces[1] , aRef.getSpaces());
			aRef.insertSpaces(insertions);
			for (Iterator j = ra.iterator(); j.hasNext();)  {
				
				AlignedSequence aS = (AlignedSequence)j.next();
				aS.insertSpaces(insertions);
			}
			
			ra.add(aSeq);
		}
		
		this.pending.clear();
	}
	public void alignTrivially(Alignment referenceAlignment) {
		ReferenceAlignment ra = (ReferenceAlignment)referenceAlignment;
		for (Iterator i = this.pending.iterator(); i.hasNext();)  {
			AlignedSequence aSeq = (AlignedSequence)i.next();
			ra.add(aSeq);
		}
		this.pending.clear();
		AlignedSequence aRef = ra.getAlignedReference();
		// Width is the largest monomer count found, and each sequence is then padded by its
		// shortfall.
		int width = aRef.getNumMonomers();
		for (Iterator j = ra.iterator(); j.hasNext();)  {
			AlignedSequence s = (AlignedSequence)j.next();
			int nS = s.getNumMonomers();
			if (nS > width) {
				width = nS;
			}
		}
		
		aRef.pushSpaces(width-aRef.getNumMonomers());
		for (Iterator k = ra.iterator(); k.hasNext();)  {
			AlignedSequence s= (AlignedSequence)k.next();
			s.pushSpaces(width-s.getNumMonomers());
		}
	}

    public void setParams(AlignmentParams params) {
		pairwise.setParams(params);
	}
	
	/**
	 * Walks both arrays of space positions in step. nJ counts context entries with no match and nI
	 * counts own entries with no match, so inContext is where spaces[i] falls in context's layout.
	 * Unmatched entries become insertion points and matched ones are skipped. For example, spaces
	 * [1,3] with context [1] gives [3].
	 */
	protected int[] toInsertions (int[] spaces, int[] context) {

		int nSpaces = spaces.length;
		int nContext = context.length;
		int[] insertions = new int[nSpaces];
		int nInsertions = 0;
		
		boolean haveBeginningSpace = false;
		boolean inBeginningRun = true;
		int endOfBeginningRun = -1;
		int i = 0, nI = 0, j = 0, nJ = 0;
		while (0 < nSpaces && i < nSpaces) {
			int inContext = nJ + spaces[i];
			if ((j >= nContext) || (inContext < nI + context[j]) ) {
				// When a shared space sits at 0, unmatched spaces right after that leading run are
				// put at 0, which keeps them in front. For example, spaces [0,1] with context [0]
				// gives [0].
				if (haveBeginningSpace && inBeginningRun) {
					if (inContext != (endOfBeginningRun + 1)) {
						inBeginningRun = false;
						insertions[nInsertions++] = inContext - nI;
					}
					else {
						insertions[nInsertions++] = 0;
						endOfBeginningRun = inContext;
					}
				}
				else {
					insertions[nInsertions++] = inContext - nI;
				}
				
				i++;
				nI++;
			}
			else if ( (j < nContext) && (inContext == nI + context[j]) ) {
				if (j == 0 && i == 0 && inContext == 0) {
					haveBeginningSpace = true;
				}
				if (haveBeginningSpace) {
					endOfBeginningRun++;
				}
				i++;
				j++;
			}
			else {
				j++;
				nJ++;
			}
		}
		if (nInsertions < nSpaces) {
			int[] temp = insertions;
			insertions = new int[nInsertions];
			System.arraycopy(temp, 0, insertions, 0, nInsertions);
		}
		return insertions;
	}

	/**
	 * Touches only queued sequences, not members already in an alignment.
	 */
	protected void normalizeSpaces() {
				
		for (Iterator seqIter = pending.iterator(); seqIter.hasNext(); ) {
				
			AlignedSequence aSeq = (AlignedSequence)seqIter.next();
			aSeq.normalizeSpaces();
		}
	}
}
