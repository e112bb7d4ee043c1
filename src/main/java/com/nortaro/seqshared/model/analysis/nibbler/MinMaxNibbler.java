/*
 * Clamps a clear range between a minimum start and either a fixed maximum end or the sequence size
 * minus a 3' trim amount. A null incoming range means the whole sequence.
 */
package com.nortaro.seqshared.model.analysis.nibbler;

import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.core.primitives.Interval;
import com.nortaro.seqshared.model.core.primitives.Range;

public class MinMaxNibbler implements Nibbler {

	private MinMaxNibblerParams params;

	public MinMaxNibbler() {
	}

	public MinMaxNibbler(MinMaxNibblerParams mmnp) {
		this.params = mmnp;
	}

	public Interval trim(NtSequence seq, Interval currentClearRange) {

		Range clearRange;
		int newMin, newMax;
		
		if(currentClearRange!=null){
			clearRange = currentClearRange.asRange();
		}
		else{
			// There's no input clear range, so use the whole sequence.
			clearRange = new Range(0, seq.size());
		}

		// The minimum is compared as one-based. With min 20, a start of 0 gives 1 < 20, so newMin
		// becomes 19. A start of 25 is kept.
		if (clearRange.getStart() + 1 < params.getMinClearRange()) {
			newMin = params.getMinClearRange() - 1;
		} else {
			newMin = clearRange.getStart();
		}
		
		// With 3' trimming on, the maximum end is not applied. For example, a size of 600 with 20
		// bases trimmed caps the end at 580.
		if (params.getTrimFromThreePrimeEnd()){
			int trimmedEnd = seq.size() - params.getAmountToTrimFromThreePrimeEnd();
			if (clearRange.getEnd() > trimmedEnd) {
				newMax = trimmedEnd;
			}
			else{
				newMax = clearRange.getEnd();
			}
		} else if (clearRange.getEnd() > params.getMaxClearRange()) {
			newMax = params.getMaxClearRange();
		} else {
			newMax = clearRange.getEnd();
		}

		if (newMax < newMin) {
			newMax = newMin;
		}
		
		// This handles a zero-width range after the start was raised. For example, range 0..10
		// with min 20 gives 19 and 19, and then both fall back to 9, inside the original range.
		if( (newMax-newMin)==0 ){
			if (newMin>clearRange.getStart()){
				newMin = clearRange.getEnd()-1;
				newMax = newMin;
			}
		}
		
		return new Interval(new Range(newMin, newMax));
	} // end trim

	public void setParams(NibblerParams np) {
		this.params = (MinMaxNibblerParams) np;

	} // end setParams

} // end MinMaxNibbler
