/*
 * Represents the replacement of one monomer by another at a single position of a reference
 * Sequence. checkWith validates the variant against a reference, and reconcileWith rewrites from
 * after the reference changes. compareTo, equals, duplicates and contains each compare a different
 * subset of position, from and to. deepCloneUsing builds on the shallow clone.
 */
package com.nortaro.seqshared.model.analysis.comparer.variants;

import com.nortaro.seqshared.model.biology.ConfidenceValue;
import com.nortaro.seqshared.model.biology.Monomer;
import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

public abstract class SubstitutionVariant extends Variant implements Cloneable, DeepCloneable {

    //*******************************************************************************
    // Data Members
    //*******************************************************************************

    protected int position;

    protected Monomer from;

    protected Monomer to;

    //*******************************************************************************
    // Constructors
    //*******************************************************************************

    protected SubstitutionVariant() {
        super();
    }


    public SubstitutionVariant(int position, Monomer from, Monomer to) {
        this.position = position;
        this.from = from;
        this.to = to;
        this.confidenceValue = ConfidenceValue.NULL_QV;
    }

    public SubstitutionVariant(int position, int segmentIndex, Monomer from, Monomer to) {
        this.position = position;
        this.from = from;
        this.to = to;
        this.confidenceValue = ConfidenceValue.NULL_QV;
    }

    //*******************************************************************************
    // Derived methods
    //*******************************************************************************

    @Override
    public int checkWith(Sequence reference) {
        // The checks run in a fixed order and the first failure is returned, so position 5 against
        // a 5-monomer reference gives POSITION_TOO_LARGE before any monomer is examined. If from
        // equals to, the result is IDENTITY even when from matches the reference.
        int size = reference.size();
        int pos = getPosition();
        if (pos < 0) {
            return POSITION_TOO_SMALL;
        } else if (pos >= size) {
            return POSITION_TOO_LARGE;
        } else if (from == null) {
            return NULL_FROM;
        } else if (to == null) {
            return NULL_TO;
        } else if (from.equals(to)) {
            return IDENTITY;
        } else if (from.equals(reference.monomerAt(pos))) {
            return OK;
        } else {
            return NOT_EQUAL;
        }
    }


    /**
     * Orders by position, then by from text ignoring case, then by to text with case. From and to
     * must be non-null, or toString throws NullPointerException. An argument that is not a
     * SubstitutionVariant always gets -1.
     */
    public int compareTo(Object that) {
        if (that instanceof SubstitutionVariant) {
            SubstitutionVariant variant = (SubstitutionVariant) that;
            if (getPosition() < variant.getPosition()) {
                return -1;
            } else if (getPosition() > variant.getPosition()) {
                return 1;
            } else {
                String thisStr = from.toString();
                String thatStr = variant.from.toString();
                int comparison = thisStr.compareToIgnoreCase(thatStr);
                if (comparison == 0) {
                    thisStr = to.toString();
                    thatStr = variant.to.toString();
                    return thisStr.compareTo(thatStr);
                } else {
                    return comparison;
                }
            }
        } else {
            // We can't compare a SubstitutionVariant to some other type.
            return -1;
        }
    }


    @Override
    public boolean contains(Variant variant) {
        if (variant.getClass() != this.getClass()) {
            // we return false for anything other than exactly the same class
            return false;
        }
        SubstitutionVariant that = (SubstitutionVariant) variant;
        // Position and from must match exactly, while the to comparison is left to
        // Monomer.contains.
        return (getPosition() == that.getPosition() &&
                from.equals(that.from) &&
                to.contains(that.to));
    }

    @Override
    public boolean duplicates(Object object) {
        if (object instanceof SubstitutionVariant) {
            SubstitutionVariant that = (SubstitutionVariant) object;
            // From is ignored, so two variants at the same position reaching the same monomer are
            // duplicates even when their from monomers differ. Unlike contains, this accepts any
            // SubstitutionVariant subclass.
            return (getPosition() == that.getPosition() &&
                    to.equals(that.to));
        } else {
            return false;
        }
    }

    public boolean equals(Object object) {
        if (object instanceof SubstitutionVariant) {
            SubstitutionVariant that = (SubstitutionVariant) object;
            // Uses instanceof, so instances of different subclasses with equal fields compare
            // equal.
            return (getPosition() == that.getPosition() &&
                    from.equals(that.from) &&
                    to.equals(that.to));
        } else {
            return false;
        }
    }

    /**
     * Agrees with equals, so equal variants meet in hash-based sets and maps.
     */
    public int hashCode() {
        return java.util.Objects.hash(getPosition(), from, to);
    }


    @Override
    public boolean hasMeanConfidenceValue() {
        return false;
    }

    public int getNumPositions() {
        return 1;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Monomer getTo() {
        return to;
    }

    public Monomer getFrom() {
        return from;
    }

    @Override
    public int reconcileWith(Sequence reference) {
        // If the reference now holds the to monomer, from is left untouched and IDENTITY is
        // returned. Otherwise from is overwritten: reference C with to G makes from C and returns
        // OK. The position is not bounds-checked here.
        final Monomer fromRef = reference.monomerAt(getPosition());
        if (to.equals(fromRef)) {
            return IDENTITY;
        }
        from = fromRef;
        return OK;
    }

    public String toString() {
        return "Substitute " + from + " to " + to + " at position " + getPosition();
    }

    protected Object clone() {
        try {
            // The class implements Cloneable, so Object.clone does not throw, and the copy shares
            // every field.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError("Could not super.clone() in SubstitutionVariant");
        }
    }

    @Override
    public DeepCloneable deepCloneUsing(CloneUniquenessManager manager) {
        // Position and confidence value stay shared from the shallow clone; only from and to
        // become the manager's copies.
        SubstitutionVariant copy = (SubstitutionVariant) this.clone();
        copy.from = (Monomer) manager.getClone(this.from);
        copy.to = (Monomer) manager.getClone(this.to);
        return copy;
    }
}
