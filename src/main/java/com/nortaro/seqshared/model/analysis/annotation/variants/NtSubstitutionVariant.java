/*
 * Nucleotide substitution of one base: its interval has length one, the new base is kept as a
 * one-element sequence, and the original base is read from the reference.
 */
package com.nortaro.seqshared.model.analysis.annotation.variants;

import com.nortaro.seqshared.model.analysis.annotation.NtSequenceElement;
import com.nortaro.seqshared.model.biology.Monomer;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.core.primitives.Interval;

public class NtSubstitutionVariant
extends SubstitutionVariant {

    public NtSubstitutionVariant (String name) {
        super(name, "substitution");
    }

    public NtSubstitutionVariant (String name, int position, NtSequenceElement reference, Monomer to) {
        super(name, "substitution");

        setInterval(new Interval(position, 1));

        setSeqReference(reference);

        // The substituted monomer is stored as a one-element sequence
        NtSequence seq = new NtSequence(1);
        seq.add(to);
        setSequence(seq);
    }

    public boolean isAminoAcid() {
        return false;
    }

    /**
     * from() reads the reference at the position, so the reference must be set; for example,
     * position 10, offset 1 and A to G give 11A>G.
     */
    public String toHuGo (int offset) {
        int lPos = getPosition()+offset;
        return lPos + from().toString() + ">" + to().toString();
    }

    public String toWtcHuGo(int offset) {
        return toHuGo(offset); 
    }

}
