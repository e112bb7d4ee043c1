/*
 * Narrows a clear range by sliding a fixed-length window over the whole sequence, counting the
 * ambiguous bases in each window. The interval runs from the start of the first passing window,
 * found from the left, to the end of the first passing window found from the right. It is then
 * clamped inside the incoming clear range.
 */
package com.nortaro.seqshared.model.analysis.nibbler;

import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.core.primitives.Interval;

import java.util.Iterator;
import java.util.ListIterator;

public class AmbiguityNibbler implements Nibbler {
	
private AmbiguityNibblerParams params;
	
	public AmbiguityNibbler(){
		this.params = AmbiguityNibblerParams.getDefaultParams();
	}
	
	public AmbiguityNibbler(NibblerParams params){
		// The cast throws ClassCastException for any other NibblerParams subclass, for example
		// CvNibblerParams.
		this.params = (AmbiguityNibblerParams) params;
	}
	
	

	public void setParams(NibblerParams params) {
		this.params = (AmbiguityNibblerParams) params;
	} // end setParams


	/**
	 * Trims both ends of the clear range with a sliding window, stopping at
	 * the first window holding fewer ambiguities than the allowed maximum.
	 */
	public Interval trim(NtSequence seq, Interval currentClearRange) {
		
		Iterator seqRtIter = seq.iterator();
		Iterator seqLtIter = seq.iterator();
		MixedNt currBase;
		int numAmbInWindow = 0;
		int pos = 0;
		int windowSize = params.getWindowSize();
		int maxAmbiguity = params.getNumAmbiguity();
		
		// A sequence no longer than one window cannot form a full window, so the clear range comes
		// back unchanged.
		if(seq.size() <= windowSize) return currentClearRange;
		
		
		
		
		while(seqRtIter.hasNext()) {
			currBase = (MixedNt) seqRtIter.next();
			if(currBase.isAmbiguity()) numAmbInWindow++;
			// From pos windowSize-1 onward, the window holds exactly windowSize bases ending at
			// pos. It passes when its count is strictly below the maximum, so the default of 5
			// accepts at most 4.
			if(pos >= windowSize - 1) {
				if(numAmbInWindow < maxAmbiguity) break;
				MixedNt leftBase = (MixedNt) seqLtIter.next();
				if(leftBase.isAmbiguity()) numAmbInWindow--;
			}
			pos++;
		} // end while scanning from left
		// Reaching the end without a break means no window passed, which gives an empty interval
		// at the old start.
		if(pos == seq.size()) return new Interval(currentClearRange.getLocOnParent(), 0);
		// Example: with a window of 20, a first passing window ending at pos 30 gives newBegin 11.
		// The clamp that follows keeps the begin from moving left of the old clear range.
		int newBegin = pos - windowSize + 1;
		if(newBegin < currentClearRange.getLocOnParent()) newBegin = currentClearRange.getLocOnParent();
		
		int seqEnd = seq.size()-1;
		ListIterator revRtIter = seq.listIterator(seqEnd + 1);
		ListIterator revLtIter = seq.listIterator(seqEnd + 1);
		numAmbInWindow = 0; pos = seqEnd;
		
		while(revLtIter.hasPrevious()) {
			currBase = (MixedNt) revLtIter.previous();
			if(currBase.isAmbiguity()) numAmbInWindow++;
			// The backward scan mirrors the forward one: revLtIter leads and revRtIter removes the
			// rightmost base. With a sequence of 100 and a window of 20, the first full window is
			// 80..99, checked at pos 80.
			if(pos <= seqEnd - windowSize + 1){
				if(numAmbInWindow < maxAmbiguity) break;
				MixedNt rightBase = (MixedNt) revRtIter.previous();
				if(rightBase.isAmbiguity()) numAmbInWindow--;
			}
			pos--;
		}
		int newEnd = pos + windowSize - 1;
		int crEnd = currentClearRange.getLocOnParent() + currentClearRange.getLength() - 1;
		
		if(newEnd > crEnd) newEnd = crEnd;
		// When the clamped end falls before the begin, the length becomes zero.
		if(newEnd < newBegin) newEnd = newBegin - 1;
		
		return new Interval(newBegin, newEnd - newBegin + 1);
	} // end trim


} // end AmbiguityNibbler class
