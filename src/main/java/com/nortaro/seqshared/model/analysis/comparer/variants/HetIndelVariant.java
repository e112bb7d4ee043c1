package com.nortaro.seqshared.model.analysis.comparer.variants;

import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

/**
 * The Class HetIndelVariant.
 */
abstract class HetIndelVariant extends Variant {
    /**
     * getNumPositions reports indelLength, not sequence.size(). Only the constructors keep the two
     * in step, since setPosition changes position alone.
     */
    protected int position;
    protected int indelLength;
    protected Sequence sequence;
    protected boolean isInsertion;

    
    /**
     * Instantiates a new het indel variant.
     */
    protected HetIndelVariant() {
    }
    
    
    /**
     * Instantiates a new het indel variant.
     *
     * @param position     the position
     * @param indelLength  the indel length
     * @param sequence     the sequence
     * @param isInsertion  is the het indel an insertion (or a deletion?)
     */
    protected HetIndelVariant(int position, int indelLength, Sequence sequence, boolean isInsertion) {
	this.position = position;
	this.indelLength = indelLength;
	this.sequence = sequence;
	this.isInsertion = isInsertion;
    }

    /**
     * These are fixed. checkWith always passes, and contains and duplicates are always false, so a
     * het indel never merges with another variant. reconcileWith changes nothing.
     */
    public int checkWith(Sequence reference) {
	return OK;
    }

    public boolean contains(Variant that) {
	return false;
    }

    public boolean duplicates(Object object) {
	return false;
    }

    public int getNumPositions() {
	return indelLength;
    }

    public int getPosition() {
	return position;
    }
    
	public void setPosition(int position)
	{
		this.position = position;
	}

    /**
     * Helper to determine whether this is an insertion or a deletion.
     *
     * @return true if this is an insertion, false if this is a deletion
     */
    public boolean isInsertion() {
	return isInsertion;
    }

    public boolean hasMeanConfidenceValue() {
	return false;
    }

    public int reconcileWith(Sequence reference) {
	return OK;
    }

    public String toWtcHuGo(int offset) {
	return toHuGo(offset);
    }

    
    /**
     * For example, "heterozygous deletion at 5; length=2; sequence=" followed by the sequence.
     */
    public String toString() {
	StringBuffer buffer = new StringBuffer(50);
	buffer.append("heterozygous " + (isInsertion() ? "insertion" : "deletion") + " at ");
	buffer.append(position);
	buffer.append("; length=");
	buffer.append(indelLength);
	buffer.append("; sequence=");
	buffer.append(sequence);
	return buffer.toString();
    }
   
    protected Object clone() {
	try {
	    return super.clone();
	}
	catch (CloneNotSupportedException e) {
	    throw new InternalError("Could not super.clone() in HetIndelVariant");
	}
    }

    /**
     * The shallow clone keeps position, length and type; sequence is replaced by the manager's
     * clone.
     */
    public DeepCloneable deepCloneUsing(CloneUniquenessManager manager) {
	HetIndelVariant copy = (HetIndelVariant) clone();
	copy.sequence = (Sequence) manager.getClone(sequence);
	return copy;
    }


    /**
     * Orders by position, then by sequence text, ignoring isInsertion. An insertion and a deletion
     * of the same sequence at the same position therefore compare as 0. Het indels sort after
     * substitutions, insertions and deletions.
     */
    public int compareTo(Object that) {
	if (that instanceof HetIndelVariant) {
	    HetIndelVariant variant = (HetIndelVariant) that;
	    if (getPosition() < variant.getPosition()) {
		return -1;
	    } else if (getPosition() > variant.getPosition()) {
		return 1;
	    }

	    String thisStr = sequence.toString();
	    String thatStr = variant.sequence.toString();
	    return thisStr.compareTo(thatStr);
	} else if (that instanceof SubstitutionVariant) {
	    return 1;
	} else if (that instanceof InsertionVariant) {
	    return 1;
	} else if (that instanceof DeletionVariant) {
	    return 1;
	} else {
	    return -1;
	}
    }

    /**
     * Gets the sequence.
     *
     * @return the sequence
     */
    public Sequence getSequence() {
	return sequence;
    }
}
