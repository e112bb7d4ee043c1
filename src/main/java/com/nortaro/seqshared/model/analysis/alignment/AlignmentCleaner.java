package com.nortaro.seqshared.model.analysis.alignment;

import com.nortaro.seqshared.model.analysis.annotation.Alignment;

/**
 * Post-processes an alignment in place.
 */
public interface AlignmentCleaner
{
	/** Call this method if you want the AlignmentCleaner to "clean up" the given alignment. */
	public void cleanup(Alignment alignment);
}
