/*
 * Nucleotide insertion written as the offset position, a dash, the following position, the suffix
 * ins and the inserted bases. Runs over the InsertionVariant limit are cut to their first and last
 * 20 bases around an ellipsis, 43 characters.
 */
package com.nortaro.seqshared.model.analysis.comparer.variants;

import com.nortaro.seqshared.model.biology.ConfidenceValue;
import com.nortaro.seqshared.model.biology.Sequence;

/**
 * The Class NtInsertionVariant.
 */
public class NtInsertionVariant extends InsertionVariant
{
	public NtInsertionVariant(int position, Sequence substring)
	{
		this.position = position;
		this.substring = substring;
		this.confidenceValue = ConfidenceValue.NULL_QV;
	}
	
	public boolean isAminoAcid()
	{
		return false;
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

		StringBuffer returnString = new StringBuffer(20+insString.length());
		returnString.append(lPos);
		returnString.append("-");
		// Position is the base after which the insertion lies, so position 9 with offset 1 reads
		// 10-11ins.
		returnString.append(lPos+1);
		returnString.append("ins");
		returnString.append(insString);
		return returnString.toString();
	}
	
	public String toWtcHuGo(int offset) {
		return toHuGo(offset);
	}
}
