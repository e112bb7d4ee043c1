package com.nortaro.seqshared.model.analysis.himdetection;

import com.nortaro.seqshared.model.analysis.annotation.HFManswer;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSequenceMapping;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSet;
import com.nortaro.seqshared.model.biology.NtSequence;

/**
 * Common interface for HIM finder algorithms, so that implementations can be swapped in and out
 */

public interface SampleHimFinder {

    /**
     * All the necessary information to SampleHimFinder to find the HIM is in
     * @param sequence called sequence
     * @param epg Electropherogram that has been aligned to the sequence
     * @param peaksLocations mapping of the electropherogram peaks to the sequence
     * @return the HIM that was found
     */
    public HFManswer findHim(NtSequence sequence, ElectropherogramSet epg, ElectropherogramSequenceMapping peaksLocations);
}
