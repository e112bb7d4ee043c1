/*
 * Walks an AlignedSequence left to right, returning the sequence's space monomer at each position
 * listed in its spaces array and the next monomer otherwise. The length and the spaces array are
 * read once at construction, and next and nextIndex share the same cursors, so a call to either
 * advances one position.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.biology.Sequence;

import java.util.Iterator;

/**
 * This class iterates over an AlignedSequence and returns either Monomers or spaces.
 */

public class AlignedSequenceIterator implements Iterator {

	private int  nAlignment;
	private int  iAlignment;
	private int  iSequence;
	private Sequence sequence;
	private int  iSpaces;
	private int [] spaces;
	private int  nSpaces; 

	public AlignedSequenceIterator(AlignedSequence s)  {
		nAlignment = s.getNumChars();
		iAlignment = 0;
		sequence   = s.getSequence();
		iSequence  = 0;
		spaces     = s.getSpaces();
		iSpaces    = 0;
		nSpaces    = s.getNumSpaces();
	}

	public boolean hasNext() { return iAlignment < nAlignment; }

	public Object next() {
		// Only the next unused space is checked, so spaces must be ascending; for "a-b-" with
		// spaces {1,3}, positions 0 to 3 give a, space, b, space.
		if (iSpaces < nSpaces && spaces[iSpaces]==iAlignment) {
			iSpaces++;
			iAlignment++;
			return sequence.getSpace();
		}
		else {
			iAlignment++;
			return sequence.monomerAt(iSequence++);
		}
	}

	public int nextIndex() {
		if (iSpaces < nSpaces && spaces[iSpaces]==iAlignment) {
			iSpaces++;
			iAlignment++;
			// -1 marks a space, the same value AlignedSequence uses for SPACE.
			return -1;
		}
		else {
			iAlignment++;
			return iSequence++;
		}
	}

	public void remove() {
	}

}
