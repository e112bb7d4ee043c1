package com.nortaro.seqshared.model.analysis.sample;

/***
 * A sampleHandle is a Bean describing a sample's:
 *
 *        o human-identifyable string,
 *        o location of source file
 *        o reference to a ISampleData implementation for changing and recording data about this sample
 *        o a service that can return ISampleData representations
 *
 */
public interface ISampleHandle {

	/***
	 * Getter and setter for the name, or user's identifier for this sampleData
	 */
	public String getName();

	/**
	 * The retriever in this package reads only the location, never the name.
	 */
	public void setName(String theName);

	/***
	 * Getter and setter for the file system location where the actual file referenced by this sampleHandle can be found
	 */
	public String getLocation();

	/**
	 * LocalFileSampleDataRetriever throws IOException if no file exists here.
	 */
	public void setLocation(String theLocation);

	/***
	 * returns a reference to the ISampleData object that is currently attached to this sample.
	 * @return
	 */
	public ISampleData getSampleData();

	/***
	 * Forces a sampleData object to kill any cached, working data
	 */
	public void releaseSampleData();

	/***
	 * sets some datamanagement implementer object that provides get and release methods of the sampleData related to this sampleHandle
	 * @param aService
	 */
	public void setSampleDataRetrievalService(ISampleDataRetrievalService aService);

	/***
	 * returns the current ISampleDataRetrievalService while this object exists.
	 * @return
	 */
	public ISampleDataRetrievalService getSampleDataRetrievalService();

	/***
	 * Returns a data map that is volatile, but can be used to associate data with a well independent of its sampleData instance
	 * @return
	 */
	public IVolatileData getVolatileData();
	
	/***
	 * This method should return true if some data exists for this sample.
	 * @return
	 */
	public boolean isAnalyzed();
}
