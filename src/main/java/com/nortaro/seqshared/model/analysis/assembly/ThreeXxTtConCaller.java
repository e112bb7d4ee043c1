/*
 * Configures RQ_ConCaller with a fixed set of tuning values: both constructors run the superclass
 * constructor first and then setupDefaultParameters, so these values replace whatever the
 * superclass constructor left in the inherited fields.
 */
package com.nortaro.seqshared.model.analysis.assembly;

/**
 * ThreeXxTtConCaller is a consensus caller wherein mixed base calls are
 * determined as those CV's within a certain range. <p>
 */
@SuppressWarnings("nls")
public class ThreeXxTtConCaller extends RQ_ConCaller {

    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------

    protected final float CV_WEIGHT_VECTOR[] = {0.2f, 0.5f, 1.0f, 2.0f, 1.0f,
            0.5f, 0.2f};

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    public ThreeXxTtConCaller() {
        super();
        setupDefaultParameters();
    }

    public ThreeXxTtConCaller(ConCallerParams ccp) {
        super(ccp);
        setupDefaultParameters();
    }

    // ------------------------------------------------------------------------
    // Business logic methods
    // ------------------------------------------------------------------------

    protected void setupDefaultParameters() {
        // Window
        mbNoiseWindow = 13;

        // cv weight vector
        cvWeightVector = new float[CV_WEIGHT_VECTOR.length];
        // Copies the constant weights so that later edits to cvWeightVector leave
        // CV_WEIGHT_VECTOR, itself a mutable array, unchanged; the seven weights are symmetric
        // around the 2.0 centre.
        System.arraycopy(CV_WEIGHT_VECTOR, 0, cvWeightVector, 0, CV_WEIGHT_VECTOR.length);

        // epsilon
        epsilon = 1.67f;

        // CompleteData
        deltaMax = 100;

        // CleanUpMixedBases 
        lowestDisagreeingCv = 3;
        cvUpperLimit = 50;
        zeta = 1.2f;

        // DetermineWinningBase
        beta = 0.15f;

        // RecalcMergedCvs
        betaLowerConfidenceIntercept = 0.30f;
        betaLowerConfidenceSlope = 0.70f;
        phi = 0.06f;
        eta = 0.40f;

        // TestForTripleBase
        tripleBaseSensitivity = 0.5f;

        // RescaleConfidence
        pureBaseRescalingSlope = 0.0113402065f;
        // Makes the pure-base line pass through 0.9 at 3: 0.0113402065 * 3 + 0.8659794 = 0.9.
        pureBaseRescalingIntercept = 0.9f - 3.0f * pureBaseRescalingSlope;
        mixedBaseRescalingSlope = 0.020618556f;
        // Likewise the mixed-base line reaches 1.0 at 3, giving an intercept of about 0.9381443.
        mixedBaseRescalingIntercept = 1.0f - 3.0f * mixedBaseRescalingSlope;
        theta = 0.5f;
    }


}
