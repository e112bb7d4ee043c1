/*
 * Nucleotide deletion that builds its interval from the start position and the number of deleted
 * bases, and writes itself as a position or position range, then "del", then the bases.
 */
package com.nortaro.seqshared.model.analysis.annotation.variants;

import com.nortaro.seqshared.model.analysis.annotation.NtSequenceElement;
import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.core.primitives.Interval;

public class NtDeletionVariant
extends DeletionVariant {

    public NtDeletionVariant (String name) {
        super(name, "deletion");
    }

    public NtDeletionVariant(String name, int position, NtSequenceElement reference, Sequence substring) {

        super(name, "deletion");

        setInterval(new Interval(position, substring.size()));
        setSeqReference(reference);
        setSequence(substring);
    }

    public boolean isAminoAcid() {
        return false;
    }

    /**
     * The offset shifts positions into the caller's numbering; for example, position 10, offset 1
     * and bases ACG give 11-13delACG, while the single base A gives 11delA.
     */
    public String toHuGo (int offset) {

        StringBuffer buffer = new StringBuffer();

        int lPos = getPosition()+offset;
        int endPosition = getPosition()+sequence.size()-1;
        int rPos = endPosition+offset;

        buffer.append(lPos);
        if (getPosition() < endPosition) {
            buffer.append("-");
            buffer.append(rPos);
        }
        buffer.append("del");

        // Past the limit only the first and last 20 bases are kept, around "...", 43 characters in
        // all.
        if (sequence.size() > MAX_LEN_DELETION_STRING) {
            StringBuffer reducedString = new StringBuffer(43);
            reducedString.append(sequence.substring(0,20));
            reducedString.append("...");
            reducedString.append(sequence.substring(sequence.size()-20, sequence.size()));
            buffer.append(reducedString.toString());
        } else {
            buffer.append(sequence);
        }

        return buffer.toString(); 
    }

    public String toWtcHuGo(int offset) {
        return toHuGo(offset); 
    }

}
