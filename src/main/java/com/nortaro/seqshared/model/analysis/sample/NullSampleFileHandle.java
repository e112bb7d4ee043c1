/*
 * Provides a sample file handle with no backing file: a null data source, empty strings for
 * chemistry, file name, location, model number and polymer, and zero analyzed scans.
 */
package com.nortaro.seqshared.model.analysis.sample;

import com.nortaro.seqshared.io.abif.InputFileABIF;

public class NullSampleFileHandle extends SampleFileHandle
{
    public NullSampleFileHandle()
    {

    }

    @Override
    public InputFileABIF getDataSource() { return null; }

    @Override
    public String getChemistry() { return ""; }

    @Override
    public String getFileName() { return ""; }

    @Override
    public String getLocation() { return ""; }

    @Override
    public String getModelNumber() { return ""; }

    @Override
    public String getPolymer() { return ""; }

    /**
     * Both isInvalid and isEmpty return true for this handle.
     */
    @Override
    public boolean isInvalid() { return true; }

    @Override
    public int getNumAnalyzedScans() { return 0; }

    @Override
    public boolean isEmpty() { return true; }
}
