package com.nortaro.seqshared.model.analysis.sample;

/***
 * Encapsulates the requirements of a basic transient data storage for this SampleHandle.
 * Intended to be a volatile means of associating key data with a well.
 * The underlying implementation may choose to provide memory-only access, or may ultimately link
 * the get and put data methods to also persist in the original data source.
 */
public interface IVolatileData extends ISafeDataSource, ISafeDataTarget {
	
}
