/*
 * Amino-acid insertion written as the inserted residues, the offset position, a dash, the next
 * position and the suffix ins. Inserted runs longer than the InsertionVariant limit are shortened
 * to their first and last 20 residues around an ellipsis. updateForNewSequence does nothing, so
 * the inserted residues stay as constructed.
 */
package com.nortaro.seqshared.model.analysis.comparer.variants;

import com.nortaro.seqshared.model.biology.AASequence;
import com.nortaro.seqshared.model.biology.ConfidenceValue;
import com.nortaro.seqshared.model.biology.Sequence;

public class AaInsertionVariant extends InsertionVariant
{
    public AaInsertionVariant(int position, Sequence substring)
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
	final int lPos = getPosition()+offset;

	//remove long strings in variants
	final String insString;
	if(substring.size() > InsertionVariant.MAX_LEN_INSERTION_STRING){
	    StringBuffer reducedString = new StringBuffer(43);//2*20+3
	    reducedString.append(substring.substring(0,20));
	    reducedString.append("...");
	    reducedString.append(substring.substring(substring.size()-20,substring.size()));
	    insString = reducedString.toString();
	}else{
	    insString = substring.toString();
	}

	StringBuffer buffer = new StringBuffer(20+insString.length());
	buffer.append(insString);
	buffer.append(lPos);
	buffer.append("-");
	// The stored position is the one after which residues are inserted, so position 9 with offset
	// 1 reads ...10-11ins.
	buffer.append(lPos+1);
	buffer.append("ins");
	return buffer.toString();
    }

    public String toWtcHuGo(int offset) {
	return toHuGo(offset);
    }
    
    public void updateForNewSequence(AASequence aaSequence)
    {
    }
}
