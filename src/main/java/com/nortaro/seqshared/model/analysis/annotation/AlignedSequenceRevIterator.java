package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.biology.Sequence;

import java.util.Iterator;

/**
 * This class is the same as AlignedSequenceIterator, except that it starts at the end, instead of the beginning
 * of the sequence.
 */

public class AlignedSequenceRevIterator implements Iterator {

	private int  nAlignment;
	private int  iAlignment;
	private int  iSequence;
	private Sequence sequence;
	private int  iSpaces;
	private int [] spaces;
	private int  nSpaces; 

	public AlignedSequenceRevIterator(AlignedSequence s)  {
		this.nAlignment = s.getNumChars();
		// Walks from the last column back to 0, with iSequence and iSpaces starting at their final
		// entries.
		this.iAlignment = this.nAlignment - 1;       // this is the index spot of the NEXT thing to be found in the alignedSequence   
		this.sequence   = s.getSequence();
		this.iSequence  = this.sequence.size() - 1;
		this.spaces     = s.getSpaces();
		this.iSpaces    = this.spaces.length - 1;
		this.nSpaces    = s.getNumSpaces();
	}

	public boolean hasNext() { return iAlignment >= 0; }

	public Object next() {
		if (iSpaces >= 0 && spaces[iSpaces]==iAlignment) {
			iSpaces--;
			iAlignment--;
			return sequence.getSpace();
		}
		else {
			iAlignment--;
			return sequence.monomerAt(iSequence--);
		}
	}

	/*
	 *  This number tells us in a hidden way the current Monomer in the underlying, ungapped (unaligned) sequence
	 */

	public int nextIndex() {
		if (iSpaces >= 0 && spaces[iSpaces]==iAlignment) {
			iSpaces--;
			iAlignment--;           // move down to the next one in the list (towards the beginning of the AlignedSequence)
			return -1;
		}
		else {
			iAlignment--;
			return iSequence--;
		}
	}

	public void remove() {
	}

}
