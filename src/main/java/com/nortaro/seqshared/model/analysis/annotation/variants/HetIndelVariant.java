/*
 * Represents a heterozygous insertion or deletion, flagged by isInsertion, whose interval covers
 * the position and the indel length and whose bases sit in the sequence field. Validation and
 * reconciliation always return OK, and it never reports containment or duplication. setIsInsertion
 * mirrors the flag in an "indelType" attribute, and restoreFromAttributes reads it back. compareTo
 * places these variants after substitutions, insertions and deletions.
 */
package com.nortaro.seqshared.model.analysis.annotation.variants;

import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;
import com.nortaro.seqshared.model.core.primitives.Interval;

public abstract class HetIndelVariant
extends Variant implements Cloneable {

    protected boolean isInsertion;

    protected HetIndelVariant() {
        super("", "");
    }

    protected HetIndelVariant(String name, String type) {
        super(name, type);
    }

    /**
     * Sets the interval, the sequence and the flag in that order; the type name is fixed to "HIM"
     * whichever subclass calls it.
     */
    protected HetIndelVariant (String name, int position, int indelLength, Sequence sequence, boolean isInsertion) {
        
        super(name, "HIM");

        setInterval(new Interval(position, indelLength));

        setSequence(sequence);
        setIsInsertion(isInsertion);
    }

    public int checkWith (Sequence reference) {
        return OK;
    }

    public boolean contains (Variant variant) {
        return false;
    }

    public boolean duplicates (Object object) {
        return false;
    }

    public int getNumPositions() {
        // The length comes from the interval rather than the stored sequence, so it is the indel
        // length given to the constructor.
        return interval.getLength();
    }

    public int getPosition() {
        return interval.getLocOnParent();
    }

    public void setPosition (int position) {
        interval = interval.withLocOnParent(position);
    }

    public boolean isInsertion () {
        return isInsertion;
    }

    public boolean hasMeanConfidenceValue() {
        return false;
    }

    public int reconcileWith (Sequence reference) {
        return OK;
    }

    public String toWtcHuGo(int offset) {
        return toHuGo(offset); 
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer(50);
        buffer.append("heterozygous indel at ");
        buffer.append(interval.getLocOnParent());
        buffer.append("; length=");
        buffer.append(interval.getLength());
        buffer.append("; sequence=");
        buffer.append(sequence);
        return buffer.toString();
    }

    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError("Could not super.clone() in HetIndelVariant");
        }
    }

    public DeepCloneable deepCloneUsing (CloneUniquenessManager manager) {
        HetIndelVariant copy = (HetIndelVariant)this.clone();
        copy.sequence = (Sequence)(manager.getClone(sequence));
        return copy;
    }

    /**
     * Within this type the order is by position and then by base string; against other variants it
     * returns 1 for substitutions, insertions and deletions, and -1 otherwise.
     */
    public int compareTo (Object that) {
        if (that instanceof HetIndelVariant) {
            HetIndelVariant variant = (HetIndelVariant)that;
            if (getPosition() < variant.getPosition()) return -1;
            if (getPosition() > variant.getPosition()) return 1;
            String thisStr = sequence.toString(); 
            String thatStr = variant.sequence.toString();       
            return thisStr.compareTo(thatStr);
        }
        if (that instanceof SubstitutionVariant) return 1;
        if (that instanceof InsertionVariant) return 1;
        if (that instanceof DeletionVariant) return 1;
        return -1;
    }

    /**
     * Keeps the field and the attribute in step, so a variant rebuilt through
     * restoreFromAttributes gets the same flag back.
     */
    protected void setIsInsertion (boolean isInsertion) {
        this.isInsertion = isInsertion;
        setAttribute("indelType", isInsertion ? "insertion" : "deletion");
    }

    public void restoreFromAttributes() {
        super.restoreFromAttributes();
        // A missing or unrecognised attribute reads as a deletion.
        isInsertion = "insertion".equals(getAttribute("indelType"));
    }

}
