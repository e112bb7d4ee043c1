/*
 * Heterozygous nucleotide insertion or deletion, built from a sequence and a flag or by converting
 * an NtInsertionVariant or NtDeletionVariant, whose position, sequence and confidence value it
 * takes over. Both constructors set the indel length to the sequence size. toHuGo wraps the indel
 * notation in brackets and appends +[=] for the other allele.
 */
package com.nortaro.seqshared.model.analysis.comparer.variants;

import com.nortaro.seqshared.model.biology.ConfidenceValue;
import com.nortaro.seqshared.model.biology.Sequence;

/**
 * Class representing a heterozygous insertion or deletion.
 */
public class NtHetIndelVariant extends HetIndelVariant {
	
    public NtHetIndelVariant(int position, Sequence sequence, boolean isInsertion) {
	super(position, sequence.size(), sequence, isInsertion);
	this.confidenceValue = ConfidenceValue.NULL_QV;
    }

	public NtHetIndelVariant(Variant variant) {
		if (variant instanceof NtInsertionVariant) {
			NtInsertionVariant ntVariant = (NtInsertionVariant)variant;
			this.position = ntVariant.getPosition();
			this.sequence = ntVariant.getInsertedSequence();
			this.indelLength = sequence.size();
			this.isInsertion = true;
		} else if (variant instanceof NtDeletionVariant){
			NtDeletionVariant ntVariant = (NtDeletionVariant)variant;
			this.position = ntVariant.getPosition();
			this.sequence = ntVariant.getDeletedSequence();
			this.indelLength = sequence.size();
			this.isInsertion = false;
		} else {
			// Any other variant type, such as a substitution or an amino-acid indel, is rejected.
			throw new IllegalArgumentException("Illegal variant type passed to NtHetIndelVariant(Variant)");
		}
		this.confidenceValue = variant.getConfidenceValue();
	}

    public boolean isAminoAcid() {
	return false;
    }

    public String toHuGo(int offset) {
	final int lPos = getPosition()+offset;
	StringBuffer buffer = new StringBuffer(20);
	buffer.append("[");
	if (isInsertion) {
	    buffer.append(lPos);
	    buffer.append("-");
	    buffer.append(lPos+1);
	    buffer.append("ins");
	    buffer.append(sequence);
	} else {
	    // Deletions always print a range, even of length one: position 5, offset 1, length 1 gives
	    // [6-6del...]+[=].
	    int rPos = lPos+indelLength-1;
	    buffer.append(lPos);
	    buffer.append("-");
	    buffer.append(rPos);
	    buffer.append("del");
	    buffer.append(sequence);
	}
	buffer.append("]+[=]");
	return buffer.toString();
    }
}
