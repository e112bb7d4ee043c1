package com.nortaro.seqshared.model.analysis.annotation.variants;

import com.nortaro.seqshared.model.analysis.annotation.SequenceFeature;
import com.nortaro.seqshared.model.biology.ConfidenceValue;
import com.nortaro.seqshared.model.biology.ConfidenceValueFactory;
import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

/**
 * Variant objects describe a single difference from a reference
 * sequence, i.e. a substitution, insertion, or deletion
 */
public abstract class Variant extends SequenceFeature implements DeepCloneable, Comparable {

    /**
     * Result codes for checkWith and reconcileWith. OK is 0, and each failure has its own value.
     */
    public static final int OK = 0; 
    public static final int POSITION_TOO_SMALL = 1;
    public static final int POSITION_TOO_LARGE = 2;
    public static final int SUBSTRING_TOO_LONG = 3;
    public static final int NULL_SUBSTRING = 4;
    public static final int NULL_FROM = 5;
    public static final int NULL_TO = 6;
    public static final int NOT_EQUAL = 7;
    public static final int IDENTITY = 8;

    protected ConfidenceValue confidenceValue;

    protected Variant() {
        super("", "");
    }

    protected Variant (String name, String type) {
        super(name, type);
    }

    public abstract int checkWith (Sequence referenceElement);

    public abstract boolean contains (Variant variant);

    /**
     * As contrasted to 'equals', 'duplicates' means that this second variant
     * could be a subsequent version of the same variant, or some other
     * variant at the same position. The point is that if it is likely that
     * either may have occurred, one is a duplicate of the other and should
     * be eliminated.
     */
    public abstract boolean duplicates(Object object);

    public abstract int getNumPositions();

    public abstract int getPosition();

    public abstract void setPosition (int position);

    protected String mutationalEffect = "";

    public String getMutationalEffect() {
        return mutationalEffect;
    }

    /**
     * The effect is mirrored into the "effect" attribute so restoreFromAttributes can recover it.
     */
    public void setMutationalEffect (String effect) {
        mutationalEffect = effect;
        setAttribute("effect", mutationalEffect);
    }

    public abstract boolean isAminoAcid();

    public ConfidenceValue getConfidenceValue() {
        return confidenceValue;
    }

    public abstract boolean hasMeanConfidenceValue();

    public void setConfidenceValue (int value) {
        confidenceValue = ConfidenceValueFactory.getConfidenceValue(value);
        setAttribute("qualityValue", confidenceValue.toString());
    }

    public void setConfidenceValue (ConfidenceValue value) {
        // Clones the value so later changes to the caller's object do not reach this variant. The
        // value must not be null.
        confidenceValue = (ConfidenceValue)value.clone();
        setAttribute("qualityValue", confidenceValue.toString());
    }

    public abstract int reconcileWith (Sequence reference);

    public abstract String toHuGo(int offset);

    public abstract String toWtcHuGo(int offset);

    /**
     * Produces the same output as toHuGo.
     */
    public String toHumanGenome(int offset) {
        return toHuGo(offset); 
    }

    public abstract String toString();

    /**
     * A missing qualityValue restores as NULL_QV, and a non-numeric one throws
     * NumberFormatException. A missing effect attribute gets no default, so mutationalEffect may
     * be null afterward.
     */
    protected void restoreFromAttributes() {
        super.restoreFromAttributes();
        String cvString = getAttribute("qualityValue");
        if (cvString != null) {
            confidenceValue = ConfidenceValueFactory.getConfidenceValue(Integer.parseInt(cvString));
        } else {
            confidenceValue = ConfidenceValue.NULL_QV;
        }
        mutationalEffect = getAttribute("effect");
    }

}
