package com.nortaro.seqshared.model.analysis.msidassembly;

import com.nortaro.seqshared.model.analysis.alignment.AlignmentParams;
import com.nortaro.seqshared.model.analysis.alignment.MultipleAligner;
import com.nortaro.seqshared.model.analysis.alignment.PairwiseAlignmentAlgorithm;
import com.nortaro.seqshared.model.analysis.alignment.PairwiseJNIDPaligner;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.biology.Sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Dynamic-programming based multiple aligner.
 */
public class JNIDPMultipleAligner implements MultipleAligner
{
	
	protected List pending;
	protected PairwiseAlignmentAlgorithm pairwise;
	
	
	public JNIDPMultipleAligner()
	{
		pending = new ArrayList();
		pairwise = new PairwiseJNIDPaligner();
	}
	
	
	// *******************************  MultipleAligner Interface  ******************************

	/**
	 * Add a sequence to be aligned.
	 * @param sequence Sequence to be added.
	 */
	public AlignedSequence add(Sequence sequence)
	{
		AlignedSequence aSeq = new AlignedSequence(sequence);
		pending.add(aSeq);
		return aSeq;
	}
	
	
	
	/**
	 * Align all of the previously-specified sequences, and add them to
	 * the given alignment.
	 * 
	 * @param alignment Alignment that will contain result.
	 */
	public void align(Alignment alignment)
	{
	    AlignedSequence aRef = null;
	    Sequence ref = null;
	    AlignedSequence aSeq;
	    Sequence seq;
	    AlignedSequence aS;
	    Alignment tmpAlignment;
	    int[][] spaces;
	    int[] insertions;
	    
	    // No pending sequences leaves the alignment untouched. A single sequence is added as it
	    // is, with no pairwise call.
	    Iterator i = pending.iterator();
	    
	    // Start with the first sequence as the reference - this
	    // will get updated with the multi-aligned consensus
	    // as we move along
	    if (i.hasNext())
	    {
	        aRef = (AlignedSequence)i.next();
	        ref = aRef.getSequence();
	        
	        // If it's the only sequence, we're done
	        if (!i.hasNext())
	        {
	            alignment.add(aRef);
	            pending.clear();
	            return;
	        }
	        
	        // At lest 2 sequences: add the rest
	        while (i.hasNext())
	        {
	            // Arrange the sequence, and transfer the alignment
	            // to it
	            aSeq = (AlignedSequence)i.next();
	            seq = aSeq.getSequence();
	            // This cast requires pairwise to still be a PairwiseJNIDPaligner, or it throws
	            // ClassCastException. The result holds the seq spaces in [0] and the ref spaces in
	            // [1].
	            spaces = ((PairwiseJNIDPaligner)pairwise).align(seq, ref);
	            aSeq.setSpaces(spaces[0]);
	            // Spaces the reference already carries from earlier rounds, and that this pairwise
	            // result lacks, become extra insertions in the new sequence, so it lines up with
	            // the whole alignment.
	            insertions = toInsertions(aRef.getSpaces(), spaces[1]);
	            aSeq.insertSpaces(insertions);
	            
	            // Now update the reference with any new spaces,
	            // and then update all aligned sequences with the
	            // new spaces in the reference
	            insertions = toInsertions(spaces[1], aRef.getSpaces());
	            aRef.insertSpaces(insertions);
	            Iterator j = alignment.iterator();
	            // The reference is only added while the alignment is still empty, which is on the
	            // first pass.
	            if (j.hasNext())
	            {
	                while (j.hasNext())
	                {
	                    aS = (AlignedSequence)j.next();
	                    aS.insertSpaces(insertions);
	                }
	            }
	            else
	            {
	                // First time through, so add the reference to the alignment
	                alignment.add(aRef);
	            }
	            
	            // Now add the sequence itself to the alignment,
	            // and create a new consensus from the partial alignment.
	            alignment.add(aSeq);
	            // The next reference is the consensus of just the previous reference and the new
	            // sequence, so each later sequence is aligned against a running consensus.
	            tmpAlignment = new Alignment();
	            tmpAlignment.add(aRef);
	            tmpAlignment.add(aSeq);
	            ref = tmpAlignment.getConsensus();
	            aRef = new AlignedSequence(ref);
	        }
	        
	        // Clear the list of pending sequences
	        pending.clear();
	    }
	}
	
	/**
	 * Does nothing.
	 *
	 * @param alignment Ignored.
	 */
	public void alignTrivially(Alignment alignment)
	{
	}
	
	
	 /**
     * Assign new AlignmentParams
     * @param params New params, to override the old ones.
     */
    public void setParams(AlignmentParams params)
    {
        pairwise.setParams(params);
    }
    
	
	// *******************************  Local Methods  ******************************
	
	
	/**
     * The two passed-in arrays contain space insertion indices for
     * two different sequences that are part of a counterpart's alignment.
     * We want to figure out what <code>spaces</code> should look like
     * in order for that sequence to be aligned, WITHOUT INSERTING
     * SPACES BETWEEN EXISTING CONTEXT CHARACTERS.
     * 
     * Runs of spaces at the front of a sequence are kept when
     * building the new spaces array, so that later stages
     * know that the sequence starts somewhere other than at position 0.
     * 
     * @param spaces Insertion indices for sequence we want to align
     * inside of an alignment whose other sequences the <code>context</code>
     * array represents.
     * @param context Insertion indices of the other sequences already in
     * the alignment (as a whole, or treating them as a block).
     * @return Insertion indices for the first sequence such that that
     * sequence is aligned with the rest of the sequences represented by
     * <code>context</code>.
     */
    protected int[] toInsertions(int[] spaces, int[] context)
    {
        // Both arrays are walked forward only once, so they must be ascending. The result never
        // has more entries than spaces, and empty spaces gives an empty array. Examples:
        // ([1,3],[1]) gives [3], because 1 already exists in the context; ([3],[1]) gives [4],
        // because the context space at 1 shifts the later position by one.
        int  nSpaces  = spaces.length;
        int  nContext = context.length;
     
        int[] insertions = new int[nSpaces];
        int   nInsertions = 0;
        
        boolean haveBeginningSpace  = false; // So we don't set it unless we find one at "nI=0"
        boolean inBeginningRun      = true;  // False as soon as we stop inserting into our beginning run
        int     endOfBeginningRun   = -1;    // End of run matching context
        
        // i = our spaces' insertion indices
        // j = others' spaces' insertion indices
        // nI = number of insertions emitted so far
        // nJ = number of context spaces skipped so far
        int i = 0;
        int nI = 0;
        int j = 0;
        int nJ = 0;
        while (i < nSpaces)
        {
            int inContext = nJ + spaces[i];
            
            // Walk through context spaces at or before our position
            if ( (j < nContext) && (inContext >= context[j] + nI) )
            {
                // Our space coincides with a context space
                if ( (j < nContext) && (inContext == context[j] + nI) )
                {
                    // A beginning run is only recognised when the first space of both arrays is at
                    // 0.
                    if ((j == 0) && (i == 0) && (inContext == 0))
                    {
                        haveBeginningSpace = true; // Flag the fact that we saw a beginning space
                    }
                    if (haveBeginningSpace)
                    {
                        ++endOfBeginningRun;
                    }
                    i++;
                }
                else
                {
                    // This context space lies before ours, so our position moves right by one.
                    nJ++; // Skip 
                }
                ++j;
                continue;
            }
            
            // Special case - insert in run of beginning spaces
            if (haveBeginningSpace && inBeginningRun)
            {
                // A space that directly extends the leading run is recorded at 0, keeping the run
                // contiguous at the front. The first one that does not extend it ends the run.
                if (inContext != endOfBeginningRun+1)
                {
                    inBeginningRun = false;
                    insertions[nInsertions++] = inContext - nI;
                }
                else
                {
                    insertions[nInsertions++] = 0;
                    endOfBeginningRun = inContext;
                }
            }
            else
            {
                // Normal case: 1 and only 1 space.
                insertions[nInsertions++] = inContext - nI;
            }
            i++;
            nI++;
        }

        // Compact array when the number of insertions differs from
        // our source array
        if (nInsertions < nSpaces)
        {
            // Trims unused slots left by spaces that matched context spaces.
            int[] temp = insertions;
            insertions = new int[nInsertions];
            System.arraycopy(temp, 0, insertions, 0, nInsertions);
        }
    
        return insertions;
    }
    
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
	
}
