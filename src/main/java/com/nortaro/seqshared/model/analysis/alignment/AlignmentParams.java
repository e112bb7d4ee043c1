package com.nortaro.seqshared.model.analysis.alignment;

import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

/**
 * Base class for parameter objects handed to alignment algorithms.
 */
public abstract class	AlignmentParams
	implements DeepCloneable
{
}
