/*
 * Holds the two settings of the ambiguity window trim: the window length and the ambiguity count
 * that makes a window fail. It also provides a copy path for deep cloning.
 */
package com.nortaro.seqshared.model.analysis.nibbler;

import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

public class AmbiguityNibblerParams extends NibblerParams {

	private int numAmbiguity;
	private int windowSize;
	
	
	public AmbiguityNibblerParams(int numAmbiguity, int windowSize) {
		this.numAmbiguity = numAmbiguity;
		this.windowSize = windowSize;
	}
	
	public int getNumAmbiguity() {
		return numAmbiguity;
	}

	public int getWindowSize() {
		return windowSize;
	}
	
	public void setNumAmbiguity(int n){
		this.numAmbiguity = n;
	}
	
	public void setWindowSize(int ws){
		this.windowSize = ws;
	}

	public static AmbiguityNibblerParams getDefaultParams(){
		// The defaults give a 20-base window that passes only with fewer than 5 ambiguities.
		return new AmbiguityNibblerParams(5,20);
	}
	
	/**
	 * Object.clone copies both int fields, so the copy is already independent of the original. If
	 * super.clone refuses, the checked exception becomes an InternalError.
	 */
	protected Object clone() {
		AmbiguityNibblerParams theClone;
		try {
			theClone = (AmbiguityNibblerParams) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError("Could not super.clone() in AmbiguityNibblerParams");
		} // end try/catch
		return theClone;
	} // end clone

	/**
	 * The manager goes unused, since there are no object references to share.
	 */
	public DeepCloneable deepCloneUsing(CloneUniquenessManager manager) {
		return (AmbiguityNibblerParams) clone();
	} // end deepCloneUsing
	
}
