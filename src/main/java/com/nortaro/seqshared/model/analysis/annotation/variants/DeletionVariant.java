/*
 * Models a deletion of a run of bases starting at getPosition(), with the deleted bases held in
 * the inherited sequence field and the start kept in the interval. checkWith tests it against a
 * reference, and reconcileWith replaces the stored bases with the reference's own. equals,
 * hashCode, duplicates and contains let callers compare or merge deletions. compareTo places
 * deletions after substitutions and insertions and before any other variant, and orders deletions
 * by position and then by base string.
 */
package com.nortaro.seqshared.model.analysis.annotation.variants;

import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

import java.util.Iterator;
import java.util.ListIterator;

public abstract class DeletionVariant
extends Variant
implements Cloneable, DeepCloneable {

    /**
     * Length above which NtDeletionVariant.toHuGo shortens the deleted bases; it is static and not
     * final, so any assignment changes it for every deletion.
     */
    protected static int MAX_LEN_DELETION_STRING = 10000;

    protected DeletionVariant() {
        super("", "");
    }

    protected DeletionVariant (String name, String type) {
        super (name, type);
    }

    /**
     * Checks run in order and the first failure wins; for example, position 5 with three deleted
     * bases against a seven-base reference gives SUBSTRING_TOO_LONG, since 5+3 exceeds 7.
     */
    public int checkWith (Sequence reference) {
        int n = reference.size();
        if (getPosition() < 0) {
            return POSITION_TOO_SMALL;
        }
        if (getPosition() >= n) {
            return POSITION_TOO_LARGE;
        }
        if (sequence == null) {
            return NULL_SUBSTRING;
        }
        if (getPosition() + sequence.size() > reference.size()) {
            return SUBSTRING_TOO_LONG;
        }
        
        // The length check above guarantees that the reference iterator, started at the deletion's
        // position, has a base for every deleted base.
        Iterator i = sequence.iterator();
        ListIterator j = reference.listIterator(getPosition());
        while (i.hasNext()) {
            if (!i.next().equals(j.next())) {
                return NOT_EQUAL;
            }
        }
        return OK;
    }

    public int compareTo (Object that) {

        if (that instanceof DeletionVariant) {

            DeletionVariant variant = (DeletionVariant)that;

            if (getPosition() < variant.getPosition()) return -1;
            
            if (getPosition() > variant.getPosition()) return 1;

            // Deletions at the same position fall back to the lexical order of their base strings,
            // which gives zero when the strings match.
            String thisStr = sequence.toString(); 
            String thatStr = variant.sequence.toString();       
            return thisStr.compareTo(thatStr);
        }

        if (that instanceof SubstitutionVariant) return 1;

        if (that instanceof InsertionVariant) return 1;

        return -1;
    }

    /**
     * True only for a deletion of the same concrete class whose span lies inside this one with
     * matching bases; for example, this at 10 deleting ACGT and that at 11 deleting CG give offset
     * 1, C and G match, so the result is true.
     */
    public boolean contains (Variant variant) {
        if (variant.getClass() != this.getClass()) return false;
        DeletionVariant that = (DeletionVariant)variant;
        int m = sequence.size();
        int n = that.sequence.size();
        int thatEndPos = that.getPosition()+n-1;
        int thisEndPos = getPosition()+m-1;
        if ((getPosition() <= that.getPosition())
        && (thatEndPos <= thisEndPos)) {
            int i = that.getPosition()-getPosition();
            for (int j = 0; j < n; ++j) {
                if (!sequence.monomerAt(i).equals(that.sequence.monomerAt(j)))
                    return false;
                ++i;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * As contrasted to 'equals', 'duplicates' means that this second variant
     * could be a subsequent version of the same variant, or some other
     * variant at the same position. The point is that if it is likely that
     * either may have occurred, one is a duplicate of the other and should
     * be eliminated.
     */
    public boolean duplicates(Object object) {

        if (object instanceof DeletionVariant) {
            DeletionVariant that = (DeletionVariant)object;
            // The same start and the same length count as duplicates even when the deleted bases
            // differ.
            return (getPosition() == that.getPosition()) && (sequence.size() == that.sequence.size());
        }

        return false;
    }

    public boolean equals (Object object) {
        if (object instanceof DeletionVariant) {
            DeletionVariant that = (DeletionVariant)object;
            return (that.getPosition() == getPosition()) && this.sequence.equals(that.sequence);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return java.util.Objects.hash(getPosition(), sequence);
    }

    public boolean hasMeanConfidenceValue() {
        return true;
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

    Sequence getDeletedSequence() {
        return sequence;
    }

    /**
     * Overwrites the deleted bases with the reference's bases between getPosition() and
     * getPosition()+size, leaves the position unchanged, and always reports OK.
     */
    public int reconcileWith (Sequence reference) {
        sequence = reference.getSubsequence(getPosition(), getPosition()+sequence.size());
        return OK;
    }

    public String toString() {
        int endPosition = getPosition()+sequence.size()-1;
        // A one-base deletion has equal start and end, so it takes the single-position wording.
        if (getPosition() < endPosition) {
            return "Delete "+sequence+" from positions "+getPosition()+" through "+endPosition; 
        } else {
            return "Delete "+sequence+" from position "+getPosition(); 
        }
    }

    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError("Could not super.clone() in DeletionVariant");
        }
    }

    public DeepCloneable deepCloneUsing (CloneUniquenessManager manager) {
        // The copy gets its sequence from the manager; its other fields are whatever clone()
        // copied.
        DeletionVariant copy = (DeletionVariant)this.clone();
        copy.sequence = (Sequence)(manager.getClone(sequence));
        return copy;
    }

}
