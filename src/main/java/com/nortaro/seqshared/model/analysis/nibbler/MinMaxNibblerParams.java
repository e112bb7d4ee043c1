/*
 * Holds the start and end limits for MinMaxNibbler, plus an optional 3' trim that MinMaxNibbler
 * uses in place of the end limit.
 */
package com.nortaro.seqshared.model.analysis.nibbler;

import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

public class MinMaxNibblerParams extends NibblerParams {

	private int minClearRangePos;
	private int maxClearRangePos;
	private boolean trimFromThreePrimeEnd;
	private int amountToTrimFromThreePrimeEnd;
	
	/**
	 * This form turns 3' trimming off with zero bases to trim, so MinMaxNibbler caps the end at
	 * max.
	 */
	public MinMaxNibblerParams(int min, int max) {
		this.minClearRangePos = min;
		this.maxClearRangePos = max;
		this.trimFromThreePrimeEnd = false;
		this.amountToTrimFromThreePrimeEnd = 0;
	}

	/**
	 * The trim amount comes before the flag. With the flag true, MinMaxNibbler caps the end at the
	 * sequence size minus this amount and ignores max.
	 */
	public MinMaxNibblerParams(int min, int max, int amountToTrimFromThreePrimeEnd, boolean trimFromThreePrimeEnd) {
		this.minClearRangePos = min;
		this.maxClearRangePos = max;
		this.amountToTrimFromThreePrimeEnd = amountToTrimFromThreePrimeEnd;
		this.trimFromThreePrimeEnd = trimFromThreePrimeEnd;
	}
	
	/**
	 * MinMaxNibbler subtracts one from this value when it uses it to raise a start.
	 */
	public int getMinClearRange() {
		return minClearRangePos;
	}

	public int getMaxClearRange() {
		return maxClearRangePos;
	}

	public boolean getTrimFromThreePrimeEnd(){
		return trimFromThreePrimeEnd;
	}
	
	public int getAmountToTrimFromThreePrimeEnd(){
		return amountToTrimFromThreePrimeEnd;
	}
	
	/**
	 * Only min and max have setters. The 3' flag and amount stay as they were at construction.
	 */
	public void setMinClearRange(int min){
		this.minClearRangePos = min;
	}
	
	public void setMaxClearRange(int max){
		this.maxClearRangePos = max;
	}
	
	/**
	 * All four fields are primitives, so Object.clone's field copy gives an independent copy.
	 */
	protected Object clone() {
		MinMaxNibblerParams theClone;
		try {
			theClone = (MinMaxNibblerParams) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError("Could not super.clone() in ShortStringNibblerParams");
		} // end try/catch
		return theClone;
	} // end clone

	public DeepCloneable deepCloneUsing(CloneUniquenessManager manager) {
		return (MinMaxNibblerParams) clone();
	} // end deepCloneUsing

}
