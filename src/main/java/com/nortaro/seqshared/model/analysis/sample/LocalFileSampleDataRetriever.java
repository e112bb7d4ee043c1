/*
 * Builds a CalculatedSampleData from the handle's file-system location. It throws an IOException
 * when no file exists at that location, and rewraps any failure during construction as an
 * IOException carrying that failure's message.
 */
package com.nortaro.seqshared.model.analysis.sample;

import java.io.File;
import java.io.IOException;

/***
 * Implements a ISampleDataRetrievalService intended to retrieve ISampleData items from
 * the file system.
 */
public class LocalFileSampleDataRetriever implements ISampleDataRetrievalService {

	public ISampleData getSampleData(ISampleHandle rep) throws IOException {
		CalculatedSampleData sampleData = null;
		if (!new File(rep.getLocation()).exists()) throw new IOException("Can't create sample data for non-existent location");
		
		try {
			sampleData = new CalculatedSampleData(rep.getLocation());
		} catch (Throwable t) {
			throw new IOException(t.getMessage());
		}
		return sampleData;
	}

	/**
	 * Does nothing, since this retriever keeps no reference to the sample data it hands out.
	 */
	public void releaseSampleData(ISampleHandle rep) {
	}
}
