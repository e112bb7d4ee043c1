package com.nortaro.seqshared.model.analysis.sample;

import com.nortaro.seqshared.model.analysis.alignment.PairwiseJNIDPaligner;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequenceIterator;
import com.nortaro.seqshared.model.biology.CVsequence;
import com.nortaro.seqshared.model.biology.ConfidenceValue;
import com.nortaro.seqshared.model.biology.Monomer;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;

/***
 * Maps the positions of an original sequence to an arbitrary edited sequence.
 * 
 * Constructed from a clean original sequence, and a modified sequence.
 */
public class MappedSequence {
   
   private CVsequence sequence;
   /**
    * Maps an original index to an edited index. The value is -1 where the original base was
    * removed.
    */
   private int[] seqIndexToRefIndex;
   /**
    * Maps an edited index to an original index. The value is -1 for inserted bases.
    */
   private int[] refIndexToSeqIndex;
   
   public MappedSequence(CVsequence seq) {
   	// Cloned so that later changes to seq do not alter the reference bases.
   	sequence = (CVsequence) CloneUniquenessManager.makeClone(seq);
   	seqIndexToRefIndex = new int[sequence.size()];
   	refIndexToSeqIndex = new int[sequence.size()];
   	// With no edits, every position maps to itself.
   	for (int i = 0; i < sequence.size(); i++) {
   		seqIndexToRefIndex[i] = i;
   		refIndexToSeqIndex[i] = i;
   	}
   }
   
   /***
    * creates a mapped sequence capable of mapping indices of origSeq to the edited seq.
    * @param origSeq
    * @param editedSeq
    */
   public MappedSequence(NtSequence origSeq, NtSequence editedSeq) {
   	int[][] spaces;
   	// Equal text, ignoring case, skips the aligner and adds no gaps.
   	if (origSeq.size() == editedSeq.size() && origSeq.toString().equalsIgnoreCase(editedSeq.toString())) {
   		// identical sequences need no gaps
   		spaces = new int[2][];
   		spaces[0] = new int[0];
   		spaces[1] = new int[0];
   	}
   	else 
   	{
   		PairwiseJNIDPaligner aligner = new PairwiseJNIDPaligner();
      		// spaces[0] holds the gaps for origSeq and spaces[1] those for editedSeq.
      		spaces = aligner.align(origSeq, editedSeq);
   	}
   	
   	AlignedSequence alignOrig = new AlignedSequence(origSeq, spaces[0]);
   	AlignedSequence alignEdit = new AlignedSequence(editedSeq, spaces[1]);

   	AlignedSequenceIterator origIter = alignOrig.iterator();
   	AlignedSequenceIterator editIter = alignEdit.iterator();
   	sequence = (NtSequence) CloneUniquenessManager.makeClone(origSeq);
   	seqIndexToRefIndex = new int[origSeq.size()];
   	refIndexToSeqIndex = new int[editedSeq.size()];
   	// Only origIter is tested, so both aligned iterators must have the same length. A gap position
   	// yields -1 from nextIndex.
   	while (origIter.hasNext()) {
   		int origIndex = origIter.nextIndex();
   		int editIndex = editIter.nextIndex();
   		
   		if (origIndex == -1) {
   			// base only in the edited sequence: it maps to no original position.
   			refIndexToSeqIndex[editIndex] = origIndex;
   		} 

   		else if (editIndex == -1) {
   			// base only in the original sequence: it maps to no edited position.
   			seqIndexToRefIndex[origIndex] = editIndex;
   		} 
   		
   		else {
   			refIndexToSeqIndex[editIndex] = origIndex;
   			seqIndexToRefIndex[origIndex] = editIndex;
   		}
   	}
   	
   }
   
   /***
    * given this mapped sequence, and indicated by index a deleted monomer, adapt, so that we can still answer
    * "what is the original sequence position corresponding to this edited seq position."
    * @param index
    */
   public void dealWithDelete(int index) {
   	
   	// three phases:
   	
   	// first, for every item of the seqIndexToRefIndex array > index, subtract one
   	for (int i = 0; i < seqIndexToRefIndex.length; i++) {
   		// Mapped entries after index shift down by one; -1 entries stay -1.
   		if (seqIndexToRefIndex[i] > index) seqIndexToRefIndex[i]--;
   	}
   	
   	// second make whatever once pointed to this location, to point nowhere 
   	if (refIndexToSeqIndex[index] >= 0) seqIndexToRefIndex[refIndexToSeqIndex[index]] = -1;
   	
   	// third, collapse the refIndexToSeqIndex array
   	int[] newRefIndex = new int[refIndexToSeqIndex.length - 1];
   	// Needs 0 <= index < refIndexToSeqIndex.length. For example, deleting index 1 from [0,1,2,3]
   	// gives [0,2,3].
   	System.arraycopy(refIndexToSeqIndex, 0, newRefIndex, 0, index);
   	
   	// When index is the last position, there is no tail to copy.
   	if (index < refIndexToSeqIndex.length - 1) System.arraycopy(refIndexToSeqIndex, index + 1, newRefIndex, index, refIndexToSeqIndex.length - index - 1);
   	
   	refIndexToSeqIndex = newRefIndex;
   }
   
   /**
	 * given this mapped sequence, and indicated by index an inserted monomer, adapt, so that we can still answer
	 * "what is the original sequence position corresponding to this edited seq position."
	 * @param index
	 */
   public void dealWithInsert(int index) {
   	
   	// phases are straight-forward...
	for (int i = 0; i < seqIndexToRefIndex.length; i++) {
		// Mapped entries at or after index shift up by one.
		if (seqIndexToRefIndex[i] >= index) seqIndexToRefIndex[i]++;
	}
	
	// second grow the array by one
	int[] newRefIndex = new int[refIndexToSeqIndex.length + 1];
	// Needs 0 <= index <= length. An index equal to length appends.
	System.arraycopy(refIndexToSeqIndex, 0, newRefIndex, 0, index);
	// The inserted base has no original. getOriginalMonomer turns -1 into a space monomer. For
	// example, inserting at 1 in [0,1,2] gives [0,-1,1,2].
	newRefIndex[index] = -1;
	System.arraycopy(refIndexToSeqIndex, index, newRefIndex, index + 1, refIndexToSeqIndex.length - index);
	refIndexToSeqIndex = newRefIndex;
   }
   
   /***
    * Maps an index on the original sequence to the corresponding edited sequence index
    * @param originalIndex
    * @return the edited index, or -1 if there is none
    */
   public int mapOriginalToEdited(int originalIndex) {
   	// Range is checked here, while the getters below rely on array bounds.
   	if (originalIndex < 0 || originalIndex >= seqIndexToRefIndex.length) throw new IndexOutOfBoundsException("originalIndex=" + originalIndex + "; seqIndexToRefIndex.length="+seqIndexToRefIndex.length);
   	return seqIndexToRefIndex[originalIndex];
   }
   
   /***
    * given an index in the edited sequence, get the original monomer.  If the monomer is a insertion into
    * the edited sequence, this method returns a special space monomer.
    * @param i
    * @return
    */
   public Monomer getOriginalMonomer(int i) {
   	if (refIndexToSeqIndex[i] == -1) return MonomerFactory.getSpaceMonomer();
   	return sequence.monomerAt(refIndexToSeqIndex[i]);
   }
   
   /***
    * given an index in the edited sequence, get the original's singular confidence value.
    * If this is an insertion, returns ConfidenceValue.NULL_QV
    * @param i
    * @return
    */
   public ConfidenceValue getOriginalConfidenceValue(int i) {
   	if (refIndexToSeqIndex[i] == -1) return ConfidenceValue.NULL_QV;
   	return sequence.confidenceValueAt(refIndexToSeqIndex[i]);
   }
   
   public CVsequence getSequence() {
   	return sequence;
   }
   
   public String toString() {
   	// Allows about three characters per printed index.
   	StringBuffer buffer = new StringBuffer(sequence.size() + seqIndexToRefIndex.length * 3 + refIndexToSeqIndex.length * 3);
   	buffer.append(sequence.toString());
   	buffer.append('\n');
   	for (int i = 0; i < seqIndexToRefIndex.length; i++) {
   		buffer.append(seqIndexToRefIndex[i]);
   		buffer.append(" ");
   	}
   	buffer.append('\n');
   	for (int i = 0; i < refIndexToSeqIndex.length; i++) {
   		buffer.append(refIndexToSeqIndex[i]);
   		buffer.append(" ");
   	}
   	
   	return buffer.toString();
   }
}
