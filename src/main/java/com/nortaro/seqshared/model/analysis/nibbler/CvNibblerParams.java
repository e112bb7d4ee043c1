/*
 * Holds the three settings of the confidence-value window trim, with setters, defaults and a clone
 * path used for deep cloning.
 */
package com.nortaro.seqshared.model.analysis.nibbler;

import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

public class CvNibblerParams extends NibblerParams {
	
	/**
	 * CvNibbler counts a confidence value as low quality when it is strictly below this threshold.
	 */
	private int lowQualityThreshold;
	private int windowSize;
	private int maxLowQuality;
	
	
	/**
	 * The argument order is max count, window size, threshold, which differs from the field order.
	 * All three are ints, so swapping them still compiles.
	 */
	public CvNibblerParams(int maxLQ, int windowSize, int lqThreshold) {
		this.lowQualityThreshold = lqThreshold;
		this.windowSize = windowSize;
		this.maxLowQuality = maxLQ;
	} // end constructor
	

	public int getLowQualityThreshold() {
		return lowQualityThreshold;
	}

	public int getWindowSize() {
		return windowSize;
	}

	public int getMaxLowQuality() {
		return maxLowQuality;
	}
	
	/*
	 * Setters
	 * */
	public void setLowQualityThreshold(int lqt){
		this.lowQualityThreshold = lqt;
	}
	
	public void setWindowSize(int ws){
		this.windowSize = ws;
	}
	
	public void setMaxLowQuality(int mlq){
		this.maxLowQuality = mlq;
	}

	public static CvNibblerParams getDefaultParams(){
		// The defaults give a 20-value window that passes with at most 4 values below 17.
		return new CvNibblerParams(5,20,17);
	}
	
	/**
	 * The int fields make a shallow copy enough. A refusal from super.clone is turned into an
	 * InternalError.
	 */
	protected Object clone() {
		CvNibblerParams theClone;
		try {
			theClone = (CvNibblerParams) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError("Could not super.clone() in AmbiguityNibblerParams");
		} // end try/catch
		return theClone;
	} // end clone

	public DeepCloneable deepCloneUsing(CloneUniquenessManager manager) {
		return (CvNibblerParams) clone();
	} // end deepCloneUsing
	
} // end CvNibblerParams
