package com.nortaro.seqshared.model.analysis.nibbler;

import com.nortaro.seqshared.model.biology.ConfidenceValue;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.core.primitives.Interval;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * Same two-pass window scan as AmbiguityNibbler, counting confidence values below a threshold
 * instead of ambiguity codes.
 */
public class CvNibbler implements Nibbler {

	private CvNibblerParams params;

	public CvNibbler() {
		this.params = CvNibblerParams.getDefaultParams();
	}

	public CvNibbler(NibblerParams params) {
		this.params = (CvNibblerParams) params;
	}

	public void setParams(NibblerParams params) {
		this.params = (CvNibblerParams) params;
	} // end setParams

	/**
	 * Trims both ends of the clear range with a sliding window, stopping at
	 * the first window holding fewer low-quality values than the allowed maximum.
	 */
	public Interval trim(NtSequence seq, Interval currentClearRange) {

		Iterator seqRtIter = seq.cvIterator();
		Iterator seqLtIter = seq.cvIterator();

		ConfidenceValue currCV;
		int numLQinWindow = 0;
		int pos = 0;
		int windowSize = params.getWindowSize();
		int maxLQ = params.getMaxLowQuality();
		int lqThreshold = params.getLowQualityThreshold();

		// One window or shorter cannot be scanned, so the range comes back unchanged.
		if (seq.size() <= windowSize)
			return currentClearRange;

		while (seqRtIter.hasNext()) {
			currCV = (ConfidenceValue) seqRtIter.next();

				// Strictly below: with the default threshold 17, a value of 16 is low and 17 is
				// not.
				if (currCV.getValue() < lqThreshold)
					numLQinWindow++;
			if (pos >= windowSize - 1) {
				// If the number of LQ bases is too small...
				if (numLQinWindow < maxLQ)
					break;
				ConfidenceValue leftCV = (ConfidenceValue) seqLtIter.next();
				if (leftCV.getValue() < lqThreshold)
					numLQinWindow--;
			} // end if window greater than minimum size
			pos++;
		} // end while scanning from left
		// No window passed, so the result is empty at the old clear range start.
		if (pos == seq.size())
			return new Interval(currentClearRange.getLocOnParent(), 0);
		// Both scans start from the sequence ends, not the clear range, so each edge is clamped
		// into the old range.
		int newBegin = pos - windowSize + 1;
		if (newBegin < currentClearRange.getLocOnParent())
			newBegin = currentClearRange.getLocOnParent();

		int seqEnd = seq.size() - 1;
		ListIterator revRtIter = seq.cvListIterator(seqEnd + 1);
		ListIterator revLtIter = seq.cvListIterator(seqEnd + 1);
		numLQinWindow = 0;
		pos = seqEnd;

		while (revLtIter.hasPrevious()) {

			currCV = (ConfidenceValue) revLtIter.previous();

				if (currCV.getValue() < lqThreshold)
					numLQinWindow++;
			if (pos <= seqEnd - windowSize + 1) {
				// If the number of LQ bases is too small...
				if (numLQinWindow < maxLQ)
					break;
				ConfidenceValue rightCV = (ConfidenceValue) revRtIter
						.previous();
				if (rightCV.getValue() < lqThreshold)
					numLQinWindow--;
			} // end if window greater than minimum size
			pos--;
		}
		// pos is the left edge of the last passing window, e.g. window 20 and pos 480 give 499.
		int newEnd = pos + windowSize - 1;
		int crEnd = currentClearRange.getLocOnParent()
				+ currentClearRange.getLength() - 1;

		if (newEnd > crEnd)
			newEnd = crEnd;

		// Clamping can cross the edges when passing windows lie outside the old range; this keeps
		// the length at zero instead of negative.
		if (newEnd < newBegin)
			newEnd = newBegin - 1; // length 0 for empty or nonoverlapping
									// clear range
		return new Interval(newBegin, newEnd - newBegin + 1);
	} // end trim

} // end CvNibbler class
