/*
 * Holds a sample's location and name, and fetches its sample data through a pluggable retrieval
 * service on first request. The data stays cached until releaseSampleData, which also tells the
 * service to release it. Volatile data is created on first request and kept for the life of the
 * handle.
 */
package com.nortaro.seqshared.model.analysis.sample;

import java.io.IOException;

public class SampleHandle implements ISampleHandle
{

    private String name;
    private String location;

    private ISampleData sampleData;
    private ISampleDataRetrievalService dataRetriever;

    private IVolatileData volatileData = null;

    public SampleHandle(String location)
    {
        this.location = location;
        // The name is the text after the last '/', or after the last '\' if there is no '/';
        // "runs/a.ab1" gives "a.ab1".
        this.name = lastSegment( location );
    }
    public SampleHandle(String location, ISampleDataRetrievalService retriever)
    {
        this(location);
        dataRetriever = retriever;
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String getLocation()
    {
        return this.location;
    }

    @Override
    public void setLocation(String location)
    {
        this.location = location;
    }

    @Override
    public ISampleData getSampleData()
    {
        // With no service, null is returned and nothing is cached; an IOException also leaves the
        // cache null, so the next call tries again.
        if(sampleData == null)
        {
            if(dataRetriever == null)
            {
                return null;
            }
            try
            {
                sampleData = dataRetriever.getSampleData(this);
            }
            catch(IOException e)
            {
                sampleData = null;
            }
        }
        return sampleData;
    }

    @Override
    public void releaseSampleData()
    {
        // The service is told first, then the cache is dropped, so the next getSampleData fetches
        // again.
        if(dataRetriever != null)
        {
            dataRetriever.releaseSampleData(this);
        }
        sampleData = null;
    }

    @Override
    public void setSampleDataRetrievalService(ISampleDataRetrievalService service)
    {
        // Swapping the service keeps any sample data already cached from the old one.
        dataRetriever = service;
    }

    private String lastSegment( String path )
    {
        int slashIndex = path.lastIndexOf("/");
        if(slashIndex >= 0)
        {
            return path.substring(slashIndex + 1);
        }
        slashIndex = path.lastIndexOf("\\");
        if(slashIndex >= 0)
        {
            return path.substring(slashIndex + 1);
        }
        return path;
    }

    @Override
    public ISampleDataRetrievalService getSampleDataRetrievalService()
    {
        return dataRetriever;
    }
    @Override
    public IVolatileData getVolatileData()
    {
        // Created on first use; releaseSampleData does not clear it.
        if(volatileData == null)
        {
            volatileData = new VolatileData();
        }
        return volatileData;
    }

    /* Go through the analyzed data tags DATA9 to DATA12.
     * Return true if all of them are present in the loaded sample data. */
    @Override
    public boolean isAnalyzed()
    {
        final int tagOffset = 0;
        final int NUM_DYES = 4;
        if(sampleData == null)
            return false;

        for (int k = 0; k < NUM_DYES; k++)
        {
            try
            {
                int tagNum = k + 9 + tagOffset;
                int [] fullData = sampleData.getIntValues("DATA" + tagNum);
                if (fullData == null)
                    return false;
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return false;
            }

        }
        return true;
    }



}
