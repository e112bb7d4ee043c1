package com.nortaro.seqshared.model.analysis.assembly;

import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

/**
 * algorithm-specific parameters
 */
public abstract class AssemblyParams implements DeepCloneable
{

}
