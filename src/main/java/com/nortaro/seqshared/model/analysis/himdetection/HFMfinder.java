package com.nortaro.seqshared.model.analysis.himdetection;

import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.analysis.annotation.HFManswer;

public interface HFMfinder {

    /**
     * Takes an alignment and each read's orientation (true for forward) and returns the
     * findings as an HFManswer.
     */
    HFManswer findHFM(Alignment alignment, boolean[] orientationIsForward);

}
