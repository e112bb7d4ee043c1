/*
 * Nucleotide insertion whose interval spans the inserted bases from the given position, written as
 * the two flanking positions, then "ins", then the bases.
 */
package com.nortaro.seqshared.model.analysis.annotation.variants;

import com.nortaro.seqshared.model.analysis.annotation.NtSequenceElement;
import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.core.primitives.Interval;

public class NtInsertionVariant
extends InsertionVariant {

    public NtInsertionVariant (String name) {
        super(name, "insertion");
    }

    public NtInsertionVariant(String name, int position, NtSequenceElement reference, Sequence substring) {

        super(name, "insertion");

        setInterval(new Interval(position, substring.size()));

        setSeqReference(reference);
        setSequence(substring);
    }

    public boolean isAminoAcid() {
        return false;
    }

    /**
     * Position 10 with offset 1 and bases AC gives 11-12insAC; the two numbers are the shifted
     * position and the one after it.
     */
    public String toHuGo (int offset) {

        int lPos = getPosition()+offset; 
        String insString;

        // Inserts longer than MAX_LEN_INSERTION_STRING keep only their first and last 20 bases,
        // around "...".
        if (sequence.size() > MAX_LEN_INSERTION_STRING) {
            StringBuffer reducedString = new StringBuffer(43);
            reducedString.append(sequence.substring(0,20));
            reducedString.append("...");
            reducedString.append(sequence.substring(sequence.size()-20, sequence.size()));
            insString = reducedString.toString();

        } else {
            insString = sequence.toString();
        }

        StringBuffer returnString = new StringBuffer(20+insString.length());
        returnString.append(lPos);
        returnString.append("-");
        returnString.append(lPos+1);
        returnString.append("ins");
        returnString.append(insString); 
        return returnString.toString();
    }

    public String toWtcHuGo(int offset) {
        return toHuGo(offset); 
    }

}
