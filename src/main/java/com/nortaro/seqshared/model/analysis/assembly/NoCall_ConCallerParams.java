package com.nortaro.seqshared.model.analysis.assembly;

/**
 * Consensus caller parameters for the no-call consensus caller,
 * which adds no parameters of its own.
 */
public class NoCall_ConCallerParams extends ConCallerParams {

}
