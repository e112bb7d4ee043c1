/*
 * Nucleotide form of a heterozygous indel. It is built directly, where the name-only constructor
 * defaults to an insertion, or by converting an existing nucleotide insertion or deletion. toHuGo
 * wraps the change in brackets and appends "+[=]".
 */
package com.nortaro.seqshared.model.analysis.annotation.variants;

import com.nortaro.seqshared.model.analysis.annotation.NtSequenceElement;
import com.nortaro.seqshared.model.biology.ConfidenceValue;
import com.nortaro.seqshared.model.biology.Sequence;

public class NtHetIndelVariant
extends HetIndelVariant {

    public NtHetIndelVariant (String name) {
        super(name, "HIM");
        setIsInsertion(true);
    }

    /**
     * The indel length is the sequence's length, and the confidence starts at NULL_QV.
     */
    public NtHetIndelVariant (String name, int position, NtSequenceElement reference, Sequence sequence, boolean isInsertion) {
        super(name, position, sequence.size(), sequence, isInsertion);
        setSeqReference(reference);
        setConfidenceValue(ConfidenceValue.NULL_QV);
    }

    /**
     * Runs the no-argument HetIndelVariant constructor, so the name and type start empty; the flag
     * is assigned directly, without the "indelType" attribute that setIsInsertion would write.
     */
    public NtHetIndelVariant (Variant variant) {

        if (variant instanceof NtInsertionVariant) {
            NtInsertionVariant ntVariant = (NtInsertionVariant)variant;
            setInterval(ntVariant.getInterval());
            setSequence(ntVariant.getSequence());
            isInsertion = true;

        } else if (variant instanceof NtDeletionVariant) {
            NtDeletionVariant ntVariant = (NtDeletionVariant)variant;
            setInterval(ntVariant.getInterval());
            setSequence(ntVariant.getSequence());
            isInsertion = false;

        } else {
            throw new IllegalArgumentException ("Illegal variant type passed to NtHetIndelVariant(Variant)");
        }
        // Taken straight from the source variant, without the copy and the "qualityValue"
        // attribute that setConfidenceValue makes.
        confidenceValue = variant.getConfidenceValue();
    }

    public boolean isAminoAcid() {
        return false;
    }

    /**
     * For example, with position 10 and offset 1, an insertion of AC gives [11-12insAC]+[=] and a
     * deletion of ACG gives [11-13delACG]+[=]; the deletion's end uses the interval length.
     */
    public String toHuGo (int offset) {

        int lPos = getPosition()+offset;        
        StringBuffer buffer = new StringBuffer(20);
        buffer.append("[");

        if (isInsertion) {
            buffer.append(lPos);
            buffer.append("-");
            buffer.append(lPos+1);
            buffer.append("ins");
            buffer.append(sequence);

        } else {
            int rPos = lPos+interval.getLength()-1;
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
