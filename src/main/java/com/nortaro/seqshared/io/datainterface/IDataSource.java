package com.nortaro.seqshared.io.datainterface;

import com.nortaro.seqshared.model.analysis.sample.ISafeDataSource;

/**
 * A source of tag data read by symbol, such as a sample file; the contract is that of ISafeDataSource.
 */
public interface IDataSource extends ISafeDataSource {
}
