package com.nortaro.seqshared.model.analysis.assembly;

/**
 * algorithm-specific parameters
 */
public class ConCallerParams
{

}
