/*
 * Amino-acid deletion whose notation lists the deleted residues first, then the offset start
 * position, an end position when more than one residue is removed, and the suffix del. It relies
 * on the position, substring and length-limit fields of DeletionVariant. updateForNewSequence
 * re-reads the deleted residues from a new protein sequence over the same span.
 */
package com.nortaro.seqshared.model.analysis.comparer.variants;

import com.nortaro.seqshared.model.biology.AASequence;
import com.nortaro.seqshared.model.biology.ConfidenceValue;
import com.nortaro.seqshared.model.biology.Sequence;

public class AaDeletionVariant extends DeletionVariant
{
    public AaDeletionVariant(int position, Sequence substring)
    {
	this.position = position;
	this.substring = substring;
	this.confidenceValue = ConfidenceValue.NULL_QV;
    }

    public boolean isAminoAcid()
    {
	return true;
    }

    public String toHuGo(int offset) {
	StringBuffer buffer = new StringBuffer();
	final int lPos = getPosition()+offset;
	final int endPosition = getPosition() + substring.size() - 1;
	final int rPos = endPosition+offset;
	//remove long strings in variants
	if(substring.size() > DeletionVariant.MAX_LEN_DELETION_STRING){
	    // Runs over the limit keep their first and last 20 residues joined by an ellipsis, 43
	    // characters in all.
	    StringBuffer reducedString = new StringBuffer(43);//2*20+3
	    reducedString.append(substring.substring(0,20));
	    reducedString.append("...");
	    reducedString.append(substring.substring(substring.size()-20,substring.size()));
	    buffer.append(reducedString.toString());
	}else{
	    buffer.append(substring);
	}
	buffer.append(lPos);
	// Only a multi-residue deletion gets a range: position 4, length 3, offset 1 yields ...5-7del,
	// while length 1 yields ...5del.
	if (getPosition() < endPosition) {
	    buffer.append("-");
	    buffer.append(rPos);
	}
	buffer.append("del");
	
	return buffer.toString();
    }

    public String toWtcHuGo(int offset) {
	return toHuGo(offset);
    }

    public void updateForNewSequence(AASequence aaSequence)
    {
        substring = aaSequence.getSubsequence(position, position+getNumPositions());
    }
}
