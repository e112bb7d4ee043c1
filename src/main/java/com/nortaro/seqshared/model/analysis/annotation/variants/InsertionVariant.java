/*
 * Models bases inserted after getPosition(), with the inserted bases in the sequence field.
 * checkWith checks only the position range and a non-null sequence, because the inserted bases
 * have no counterpart in the reference, and reconcileWith changes nothing. Equality and
 * duplication both mean same position and same bases. compareTo orders insertions after
 * substitutions and before every other variant.
 */
package com.nortaro.seqshared.model.analysis.annotation.variants;

import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

public abstract class InsertionVariant
extends Variant implements Cloneable, DeepCloneable {

    /**
     * Length above which NtInsertionVariant.toHuGo shortens the inserted bases; it is static and
     * not final.
     */
    protected static int MAX_LEN_INSERTION_STRING = 10000;

    protected InsertionVariant() {
        super("", "");
    }

    protected InsertionVariant (String name, String type) {
        super(name, type);
    }

    public int checkWith (Sequence reference) {
        int n = reference.size();
        // Position -1 is allowed, which places the insertion before the first reference base; the
        // upper bound is the last base index, n-1.
        if (getPosition() < -1) {
            return POSITION_TOO_SMALL;
        }
        if (getPosition() >= n) {
            return POSITION_TOO_LARGE;
        }
        if (sequence == null) {
            return NULL_SUBSTRING;
        }
        return OK;
    }

    public int compareTo (Object that) {
        if (that instanceof InsertionVariant) {

            InsertionVariant variant = (InsertionVariant)that;

            if (getPosition() < variant.getPosition()) return -1;
            if (getPosition() > variant.getPosition()) return 1;

            String thisStr = sequence.toString(); 
            String thatStr = variant.sequence.toString();       
            return thisStr.compareTo(thatStr);
        }

        if (that instanceof SubstitutionVariant) return 1;

        return -1;
    }

    /**
     * Requires the same concrete class and the same position, and that this insertion's bases
     * contain the other's as judged by Sequence.contains.
     */
    public boolean contains (Variant variant) {
        if (variant.getClass() != this.getClass()) return false;
        InsertionVariant that = (InsertionVariant)variant;
        return (getPosition() == that.getPosition())
            && (this.sequence.contains(that.sequence));
    }

    /**
     * As contrasted to 'equals', 'duplicates' means that this second variant
     * could be a subsequent version of the same variant, or some other
     * variant at the same position. The point is that if it is likely that
     * either may have occurred, one is a duplicate of the other and should
     * be eliminated.
     */
    public boolean duplicates(Object object) {
        // Duplication here is stricter than for deletions: the same position is not enough, and
        // the bases must also match.
        return this.equals(object);
    }

    public boolean equals (Object object) {
        if (object instanceof InsertionVariant) {
            InsertionVariant that = (InsertionVariant)object;
            return (that.getPosition() == getPosition()) && this.sequence.equals(that.sequence);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return java.util.Objects.hash(getPosition(), sequence);
    }

    public boolean hasMeanConfidenceValue() {
        // A single inserted base reports no mean confidence value; two or more bases do.
        if (sequence.size() > 1) return true;
        else return false;
    }

    public int getNumPositions() {
        return sequence.size();
    }

    public int getPosition() {
        return interval.getLocOnParent();
    }

    public void setPosition (int position) {
        interval = interval.withLocOnParent(position);
    }

    public Sequence getInsertedSequence() {
        return sequence;
    }

    public int reconcileWith (Sequence reference) {
        return OK;
    }

    public String toString() {
        return "Insert "+sequence+" after position "+getPosition(); 
    }

    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError("Could not super.clone() in InsertionVariant");
        }
    }

    /**
     * The copy's sequence is replaced by the one the manager supplies.
     */
    public DeepCloneable deepCloneUsing (CloneUniquenessManager manager) {
        InsertionVariant copy = (InsertionVariant)this.clone();
        copy.sequence = (Sequence)(manager.getClone(sequence));
        return copy;
    }

}
