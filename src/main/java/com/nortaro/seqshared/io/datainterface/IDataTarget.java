package com.nortaro.seqshared.io.datainterface;

import com.nortaro.seqshared.model.analysis.sample.ISafeDataTarget;

/**
 * A target that tag data is stored to by symbol and then written out; the contract is that of ISafeDataTarget.
 */
public interface IDataTarget extends ISafeDataTarget {
}
