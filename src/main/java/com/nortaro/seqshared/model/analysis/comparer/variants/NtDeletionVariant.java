/*
 * Nucleotide deletion written position-first: the offset start, a dash and end position when more
 * than one base is deleted, the suffix del, then the deleted bases. Bases beyond the
 * DeletionVariant limit are shortened to the first and last 20 around an ellipsis. toWtcHuGo
 * returns the same text.
 */
package com.nortaro.seqshared.model.analysis.comparer.variants;

import com.nortaro.seqshared.model.biology.ConfidenceValue;
import com.nortaro.seqshared.model.biology.Sequence;

public class NtDeletionVariant extends DeletionVariant
{
	public NtDeletionVariant(int position, Sequence substring)
	{
		this.position = position;
		this.substring = substring;
		this.confidenceValue = ConfidenceValue.NULL_QV;
	}
	
	public boolean isAminoAcid()
	{
		return false;
	}
	
	public String toHuGo(int offset)
	{
		StringBuffer buffer = new StringBuffer();
		final int lPos = getPosition()+offset;
		final int endPosition = getPosition() + substring.size() - 1;
		final int rPos = endPosition+offset;
		buffer.append(lPos);
		// Position 99, two bases, offset 1 gives 100-101del followed by the bases; a single base
		// gives 100del.
		if (getPosition() < endPosition) {
			buffer.append("-");
			buffer.append(rPos);
		}
		buffer.append("del");
		//remove long strings in variants
		if(substring.size() > DeletionVariant.MAX_LEN_DELETION_STRING){
		    StringBuffer reducedString = new StringBuffer(43);//2*20+3
		    reducedString.append(substring.substring(0,20));
		    reducedString.append("...");
		    reducedString.append(substring.substring(substring.size()-20,substring.size()));
		    buffer.append(reducedString.toString());
		}else{
		    buffer.append(substring);
		}

		return buffer.toString();
	}

	public String toWtcHuGo(int offset) {
		return toHuGo(offset);
	}
}
