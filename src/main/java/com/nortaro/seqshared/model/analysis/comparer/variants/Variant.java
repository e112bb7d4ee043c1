package com.nortaro.seqshared.model.analysis.comparer.variants;

import com.nortaro.seqshared.model.biology.ConfidenceValue;
import com.nortaro.seqshared.model.biology.ConfidenceValueFactory;
import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

/**
 * A difference between a sequence and a reference Sequence.
 */
public abstract class Variant implements DeepCloneable, Comparable {

    //*******************************************************************************
    // Global Return Values
    //
    // These return codes are returned by subclasses since this class is abstract.
    //*******************************************************************************

    public static final int OK = 0;

    /**
     * SubstitutionVariant returns this when the position is negative.
     */
    public static final int POSITION_TOO_SMALL = 1;

    /**
     * SubstitutionVariant returns this when the position is at or beyond the reference size.
     */
    public static final int POSITION_TOO_LARGE = 2;

    /**
     * The endpoint (right end) of this substring is beyond the sequence.
     */
    public static final int SUBSTRING_TOO_LONG = 3;

    /**
     * The substring is null.
     */
    public static final int NULL_SUBSTRING = 4;

    /**
     * The "from" member is null or missing.
     */
    public static final int NULL_FROM = 5;

    /**
     * The "to" member is null or missing.
     */
    public static final int NULL_TO = 6;

    /**
     * The variant's reference monomers do not correspond to the reference sequence.
     */
    public static final int NOT_EQUAL = 7;

    /**
     * The variant does not actually differ from the reference.
     */
    public static final int IDENTITY = 8;


    //*******************************************************************************
    // Data Members
    //*******************************************************************************

    protected ConfidenceValue confidenceValue;


    //*******************************************************************************
    // Constructors
    //*******************************************************************************

    protected Variant() {
    }

    //*******************************************************************************
    // Derived methods
    //*******************************************************************************

    /**
     * Check a particular Variant for integrity when compared with a reference
     * Sequence from which it is derived.
     *
     * @param reference a Sequence that applies to this Variant
     * @return one of the check codes.
     */
    public abstract int checkWith(Sequence reference);


    /**
     * Used to "reconcile" the Variant with a Sequence following a modification
     * conducted by the user.
     *
     * @param reference any instance of Sequence
     * @return one of the check codes.
     */
    public abstract int reconcileWith(Sequence reference);

    /**
     * Whether this Variant contains another Variant.
     *
     * @param that a Variant to test
     * @return compare result
     */
    public abstract boolean contains(Variant that);

    /**
     * Whether an object duplicates this Variant.
     *
     * @param o an Object which may be a Variant that we wish to know is a dup.
     * @return compare result
     */
    public abstract boolean duplicates(Object o);


    /**
     * The number of reference positions the variant spans; a substitution reports 1.
     */
    public abstract int getNumPositions();

    public abstract int getPosition();

    public abstract void setPosition(int position);

    /**
     * Starts as the empty string; it is null only if set to null.
     */
    protected String mutationalEffect = "";

    public String getMutationalEffect() {
        return mutationalEffect;
    }

    public void setMutationalEffect(String mutationalEffect) {
        this.mutationalEffect = mutationalEffect;
    }

    //*******************************************************************************
    // Methods
    //*******************************************************************************

    public abstract String toString();

    public abstract boolean isAminoAcid();


    //*******************************************************************************
    // Confidence Value Methods
    //*******************************************************************************

    public ConfidenceValue getConfidenceValue() {
        // This is null until a subclass constructor or a setter assigns it. The
        // SubstitutionVariant constructors that take monomers set it to NULL_QV.
        return confidenceValue;
    }

    /**
     * @return true if this Variant has a confidence value that is a mean value.
     */
    public abstract boolean hasMeanConfidenceValue();

    /**
     * @param confidenceValue an integer quality value.
     */
    public void setConfidenceValue(int confidenceValue) {
        // The integer is turned into a ConfidenceValue by the factory rather than stored directly.
        this.confidenceValue = ConfidenceValueFactory.getConfidenceValue(confidenceValue);
    }

    /**
     * Stores a copy of the given confidence value.
     *
     * @param confidenceValue a ConfidenceValue object
     */
    public void setConfidenceValue(ConfidenceValue confidenceValue) {
        // A null argument throws NullPointerException.
        this.confidenceValue = (ConfidenceValue) confidenceValue.clone();
    }


    //*******************************************************************************
    // Nomenclature methods
    //*******************************************************************************


    /**
     * Return the variant in HuGo nomenclature.
     */
    public abstract String toHuGo(int offset);

    /**
     * Return the variant in the WTC variant of HuGo nomenclature.
     */
    public abstract String toWtcHuGo(int offset);

    /**
     * Same as {@link #toHuGo(int)}.
     */
    public String toHumanGenome(int offset) {
        // Alias kept so both names give identical output.
        return toHuGo(offset);
    }
}
