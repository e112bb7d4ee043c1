/*
 * Holds the mixed-base threshold for an RQ_ConCaller, a fraction that the setter restricts to the
 * closed range 0 to 1; the no-argument constructor installs the default of 0.15 instead.
 */
package com.nortaro.seqshared.model.analysis.assembly;

/**
 * RQ_ConCallerParams is a standard parameter container for RQ_ConCallers.
 */
@SuppressWarnings("nls")
public class RQ_ConCallerParams extends ConCallerParams {
	private float mixedBaseThreshold;

	// ------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------

	public RQ_ConCallerParams() {
		this.setupDefaultParams();
	}

	public RQ_ConCallerParams(float mbt) {
		// Goes through the setter, so a value such as 1.2 or -0.1 makes construction throw
		// IllegalArgumentException.
		setMixedBaseThreshold(mbt);
	}

	// ------------------------------------------------------------------------
	// Business logic methods
	// ------------------------------------------------------------------------

	public void setMixedBaseThreshold(float mbt) {
		if (mbt < 0 || mbt > 1) {
			throw new IllegalArgumentException(
					"Mixed-base threshold for RQ_ConCaller must be in [0,1]");
		}
		mixedBaseThreshold = mbt;
	}

	public float getMixedBaseThreshold() {
		return mixedBaseThreshold;
	}

	public void setupDefaultParams() {
		mixedBaseThreshold = .15f;
	}

}
