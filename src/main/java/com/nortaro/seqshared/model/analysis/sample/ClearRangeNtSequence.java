/*
 * Holds a nucleotide sequence and a clear-range interval over it, checking each interval against
 * the sequence size before storing it, and derives from the sequence the clear-range subsequence
 * and an average-confidence test.
 */
package com.nortaro.seqshared.model.analysis.sample;

import com.nortaro.seqshared.model.biology.ConfidenceValue;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.core.primitives.Interval;

import java.util.Iterator;

/**
 *
 * <p>A nucleotide sequence together with its clear range interval</p>
 *
 */

public class ClearRangeNtSequence {

    protected NtSequence    sequence;
    protected Interval      interval;

    public ClearRangeNtSequence(NtSequence sequence) {
        // The default clear range starts at 0 and spans the whole sequence. An empty sequence
        // throws here, because start 0 is not below size 0.
        this(sequence, new Interval(0, sequence.size()));
    }

    public ClearRangeNtSequence(NtSequence sequence, Interval crInterval) {
        this.sequence = sequence;
        checkInterval(crInterval);
        interval = crInterval;
    }

    protected void checkInterval(Interval crInterval) {
        // The end is exclusive: start 2 with length 3 gives end 5, which passes for a sequence of
        // 5 or more. A zero-length interval placed at position size fails the start test.
        int end = crInterval.getLocOnParent() + crInterval.getLength();
        if( crInterval.getLocOnParent() < 0 ||
                crInterval.getLocOnParent() >= sequence.size() ||
                end > sequence.size() ) {
            throw new IllegalArgumentException("Invalid clear range " +
                    crInterval + " in ClearRangeNtSequence");
        }
    }

    public void setClearRange(Interval crInterval) {
        checkInterval(crInterval);
        interval = crInterval;
    }

    public Interval getClearRange() {
        return interval;
    }

    public NtSequence getSequence() {
        return sequence;
    }

    public NtSequence getClearRangeSequence() {
        // Passes start and start plus length as the bounds, so an interval at 2 with length 3 asks
        // for bounds 2 and 5.
        return sequence.viewSubsequence
                (interval.getLocOnParent(),
                        interval.getLocOnParent() + interval.getLength());
    }

    public boolean hasQualityValues() {
        boolean hasQV = false;
        double sum = 0;
        int count = 0;
        for (Iterator i = sequence.cvIterator(); i.hasNext(); ) {
            count++;
            ConfidenceValue cv = (ConfidenceValue)i.next();
            sum += cv.getPositiveValue();
        }
        // The average keeps its fraction: a sum of 5 over 3 values gives 1.67, which passes the
        // > 1 test. An empty iterator leaves 0.
        if( count > 1 ) {
            sum /= (double)count;
        }
        // check if the average confidence value is > 1
        if( sum > 1 ) hasQV = true;
        return hasQV;
    }
}
