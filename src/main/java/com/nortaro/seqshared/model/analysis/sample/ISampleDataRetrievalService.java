package com.nortaro.seqshared.model.analysis.sample;

import java.io.IOException;

/***
 * describes a class that can return some ISampleData, either from a SigDRF-backed
 * source that needs to be analyzed, or from a collection of symbol-to-value
 * context-saving objects.
 */
public interface ISampleDataRetrievalService {
	
	/***
	 * Returns a sampleData for this SigDRF.
	 * @param rep is a representation to retrieve the sampleData from whatever data source.
	 * @return SampleData matching the drf-ish representation
	 */
	public ISampleData getSampleData(ISampleHandle rep) throws IOException;
	
	/***
	 * Takes the sampleData object represention and directly tells it to commitToTags of all of its
	 * changed values, and free any unneeded memory associated with live or cached data objects
	 * @param rep is a representation to retrieve the sampleData from whatever data source.
	 */
	public void releaseSampleData(ISampleHandle rep);
	
}
