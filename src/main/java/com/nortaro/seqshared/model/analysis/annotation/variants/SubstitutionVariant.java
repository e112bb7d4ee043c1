/*
 * Models a single-base change: to() is the first base of the stored sequence, and from() is read
 * from the reference element's sequence at the interval start, so the original base is not stored.
 * checkWith tests the position, both bases and the match with a given reference. reconcileWith
 * only reports whether the new base already matches. equals, hashCode, duplicates and contains
 * compare substitutions, and compareTo sorts substitutions before any other variant.
 */
package com.nortaro.seqshared.model.analysis.annotation.variants;

import com.nortaro.seqshared.model.biology.Monomer;
import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

public abstract class SubstitutionVariant
extends Variant implements Cloneable, DeepCloneable {

    protected SubstitutionVariant() {
        super("", "");
    }

    protected SubstitutionVariant (String name, String type) {
        super(name, type);
    }

    /**
     * Checks run in order and stop at the first failure; for example, A to A returns IDENTITY
     * before the reference is consulted, and A against a reference base C returns NOT_EQUAL.
     */
    public int checkWith (Sequence reference) {
        int n = reference.size();
        int pos = getPosition();
        if (pos < 0) {
            return POSITION_TOO_SMALL;
        }
        if (pos >= n) {
            return POSITION_TOO_LARGE;
        }
        if (from() == null) {
            return NULL_FROM;
        }
        if (to() == null) {
            return NULL_TO;
        }
        if (from().equals(to())) {
            return IDENTITY;
        }
        // OK needs the original base to equal the argument's base at this position.
        if (from().equals(reference.monomerAt(pos))) {
            return OK;
        }
        return NOT_EQUAL;
    }

    /**
     * Within substitutions the order is by position, then by original base ignoring case, then by
     * new base with case; any other variant sorts after this one.
     */
    public int compareTo (Object that) {
        if (that instanceof SubstitutionVariant) {
            SubstitutionVariant variant = (SubstitutionVariant)that;
            if (getPosition() < variant.getPosition()) return -1;
            if (getPosition() > variant.getPosition()) return 1;
            String thisStr = from().toString(); 
            String thatStr = variant.from().toString();     
            int comparison = thisStr.compareToIgnoreCase(thatStr);
            if (comparison == 0) {
                thisStr = to().toString(); 
                thatStr = variant.to().toString();      
                return thisStr.compareTo(thatStr);
            } else {
                return comparison;
            }
        } else {
            return -1;
        }
    }

    /**
     * Requires the same concrete class, position and original base, and leaves the comparison of
     * the new bases to Monomer.contains.
     */
    public boolean contains (Variant variant) {
        if (variant.getClass() != this.getClass()) return false;
        SubstitutionVariant that = (SubstitutionVariant)variant;
        return (getPosition() == that.getPosition())
            && from().equals(that.from())
            && to().contains(that.to());
    }

    /**
     * As contrasted to 'equals', 'duplicates' means that this second variant
     * could be a subsequent version of the same variant, or some other
     * variant at the same position. The point is that if it is likely that
     * either may have occurred, one is a duplicate of the other and should
     * be eliminated.
     */
    public boolean duplicates(Object object) {

        if (object instanceof SubstitutionVariant) {
            SubstitutionVariant that = (SubstitutionVariant)object;
            // The same position and the same new base are enough, so differing original bases
            // still count as duplicates.
            return (getPosition() == that.getPosition()) && to().equals(that.to());
        }

        return false;
    }

    public boolean equals (Object object) {
        if (object instanceof SubstitutionVariant) {
            SubstitutionVariant that = (SubstitutionVariant)object;
            return (getPosition() == that.getPosition()) && from().equals(that.from()) && to().equals(that.to());
        } else {
            return false;
        }
    }

    /**
     * Agrees with equals, so equal variants meet in hash-based sets and maps.
     */
    public int hashCode() {
        return java.util.Objects.hash(getPosition(), to());
    }

    public boolean hasMeanConfidenceValue() {
        return false;
    }

    public int getNumPositions() {
        // Always one, whatever the stored sequence's length.
        return 1;
    }

    public int getPosition() {
        return interval.getLocOnParent();
    }

    public void setPosition (int position) {
        interval = interval.withLocOnParent(position);
    }

    public Monomer getTo() {
        return to();
    }

    public Monomer getFrom() {
        return from();
    }

    /**
     * Does not change the variant; returns IDENTITY when the reference base at the position
     * already equals the new base, and OK otherwise.
     */
    public int reconcileWith (Sequence reference) {
        Monomer fromRef = reference.monomerAt(getPosition());
        if (to().equals(fromRef)) {
            return IDENTITY;
        } else {
            return OK;
        }
    }

    public String toString() {
        return "Substitute "+from()+" to "+to()+" at position "+getPosition(); 
    }

    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError("Could not super.clone() in SubstitutionVariant");
        }
    }

    public DeepCloneable deepCloneUsing (CloneUniquenessManager manager) {
        // The copy shares its reference with this variant; its sequence is replaced by the one
        // the manager supplies.
        SubstitutionVariant copy = (SubstitutionVariant)this.clone();
        copy.sequence = (Sequence)(manager.getClone(sequence));
        return copy;
    }

    protected Monomer from() {
        // Needs seqRef set and a position inside its sequence.
        return seqRef.getSequence().monomerAt(interval.getLocOnParent());
    }

    protected Monomer to() {
        // Only the first stored base counts, so a longer stored sequence adds nothing to the
        // variant.
        return sequence.monomerAt(0);
    }

}
