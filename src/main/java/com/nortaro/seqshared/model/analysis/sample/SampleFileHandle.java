/*
 * Reads a sample's header tags from an ABIF file into fields once, at construction, and later
 * derives temperature, voltage and signal range from the same file. The constructor takes the file
 * name from the path, gets a reader from getDataSource, has populateTags open it, read the tags
 * and close it, then releaseData drops the reader. If that read throws IOException, every string
 * tag field holds the "Can't read" marker, which isInvalid tests. The measurement methods reuse a
 * reader that is already held, or else open a temporary one and drop it before returning.
 */
package com.nortaro.seqshared.model.analysis.sample;

import com.nortaro.seqshared.io.abif.InputFileABIF;
import com.nortaro.seqshared.io.abif.OutputFileABIF;
import com.nortaro.seqshared.io.abif.tags.MobFileNameParser;
import com.nortaro.seqshared.io.abif.tags.TagDirEntry;
import com.nortaro.seqshared.io.abif.tags.TagDirectory;
import com.nortaro.seqshared.io.datainterface.IDataSource;
import com.nortaro.seqshared.io.datainterface.IDataTarget;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

/**
 *  Handle to a sample stored in an ABIF file.
 */
public class SampleFileHandle implements ISampleHandle
{

    /**
     * Path given to the constructor; setLocation changes it later, but fileName and the tag fields
     * keep the values read from the first path.
     */
    private String location;
    private String fileName;
       // Tags of interest
    private String modelNumber;
    private String chemistry;
    private String polymer;
    private String runModule;
    private String bcVersion;
    private String mobFileName;

    private int numAnalyzedScans;

    private InputFileABIF dataSource = null;

    /**
     * Marker put in every string tag field when the header read fails; isInvalid compares
     * modelNumber with it.
     */
    private static final String INVALID_STRING="Can't read";


        // tag entries
    public static TagDirEntry modelTag = TagDirectory.getTagFromDescription("Model number");
    /**
     * These static entries, with modelTag above, are looked up once when the class loads and are
     * shared by every instance.
     */
    public static TagDirEntry mobTag = TagDirectory.getTagFromDescription("Mobility file");
    public static TagDirEntry analyzedChannelOneTag = TagDirectory.getTagFromDescription("Channel 1 analyzed data");
    public static TagDirEntry runModuleTag = TagDirectory.getTagFromDescription("Data collection module file");
    public static TagDirEntry bcVersionTag = TagDirectory.getTagByName("SVER2");

    /**
     * Leaves every field at its default (null strings, zero scans) and reads no tags.
     */
    protected SampleFileHandle(){}

    public SampleFileHandle(String absoluteLocation )
    {
        this.location = absoluteLocation;
        this.fileName = lastSegment( location );
        // populateTags opens and closes this reader itself; releaseData below runs on both the
        // success and the failure path, so no reader is held once construction ends.
        InputFileABIF sampleReader = getDataSource();
        try
        {
            populateTags(sampleReader);
        }
        catch(IOException ex)
        {
            // All six fields get the marker, even those that were read before the failure.
            modelNumber = INVALID_STRING;
            chemistry = INVALID_STRING;
            polymer = INVALID_STRING;
            runModule = INVALID_STRING;
            mobFileName = INVALID_STRING;
            bcVersion = INVALID_STRING;
        }
        releaseData();
    }

   /**
    * A forward slash is checked first, and a backslash only if there is none: "C:\runs/a.ab1" and
    * "C:\runs\a.ab1" both give "a.ab1", a path with no separator is returned whole, and "dir/"
    * gives "".
    */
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

    private void populateTags(IDataSource sampleReader) throws IOException
    {

        sampleReader.openDataSource(false);

        // Model and mobility file name come first, because chemistry and polymer are parsed from
        // the mobility file name.
        this.modelNumber = modelTag.readTagAsString( sampleReader);
        this.mobFileName = mobTag.readTagAsString( sampleReader);

        MobFileNameParser mobFileParser = new MobFileNameParser(mobFileName);
        this.chemistry = mobFileParser.getChemistry();
        this.polymer = mobFileParser.getPolymer();

        try
        {
            // The scan count is the length of the channel-one analyzed array; any exception,
            // including a null array failing on .length, gives 0, so a file without that tag still
            // constructs.
            numAnalyzedScans = sampleReader.getIntValues(analyzedChannelOneTag.getName()).length;
        }
        catch(Exception ex)
        {
            numAnalyzedScans = 0;
        }

        // An IOException from these reads reaches the constructor, which fills in the marker
        // values.
        this.runModule = runModuleTag.readTagAsString( sampleReader);
        this.bcVersion = bcVersionTag.readTagAsString( sampleReader);

        // Only reached on success; after a failure the constructor's releaseData closes the
        // reader.
        sampleReader.closeDataSource();
    }

    /**
     * Get the data source for this sample
     */
    public InputFileABIF getDataSource()
    {
        // The reader is created once and cached until releaseData; the methods here call
        // openDataSource themselves after getting it.
        if(dataSource == null)
            dataSource = new InputFileABIF(location, 1, true);
        return dataSource;
    }
    /**
     * Closing and nulling the reader makes the next getDataSource build a new one.
     */
    public void releaseData()
    {
        if(dataSource!=null)
        {
            dataSource.closeDataSource();
        }
        dataSource = null;
    }


    public String getChemistry (){return chemistry;}
    public String getFileName ()
    {
        return fileName;
    }
    @Override
    public String getLocation()
    {
        return location;
    }
    public String getModelNumber(){return modelNumber;}
    public String getPolymer ()
    {
        return this.polymer;
    }

    /**
     * Only modelNumber is checked; it holds the marker only after a failed header read.
     */
    public boolean isInvalid(){return modelNumber.equals(INVALID_STRING);}
    public int getNumAnalyzedScans(){return numAnalyzedScans;}
    public SampleFileHandle getSample() {return this;}
    public boolean isEmpty(){return false;}
    public String getRunModule(){return runModule;}
    public String getMobFileName(){return mobFileName;}

    /**
     * When no reader is held, a temporary one is opened and released before returning; a reader
     * already held is reused and left as it is. A missing tag gives -1, otherwise the nonzero
     * median, which is 0 if every value is zero.
     */
    public int calculateTemperature()
    {
        boolean releaseAtEnd = false;
        if(dataSource == null)
        {
            dataSource = getDataSource();
            dataSource.openDataSource(false);
            releaseAtEnd = true;
        }
        int result = 0;

        TagDirEntry tempTag = TagDirectory.getTagFromDescription("Temperature, measured (degrees C)");
        int values[] = null;
        try
        {
            // requireNonNull turns a null array into an exception, so a null array and a read
            // error both take the -1 path.
            values = Objects.requireNonNull(dataSource.getIntValues(tempTag.getName()));
        }
        catch(Exception ex)
        {
            if(releaseAtEnd) releaseData();
            return -1;
        }
        result = getMedianNonZero(values);


        if(releaseAtEnd)
        {
            dataSource.closeDataSource();
            dataSource = null;
        }

        return result;
    }

    public int calculateVoltage()
    {
        boolean releaseAtEnd = false;
        if(dataSource == null)
        {
            dataSource = getDataSource();
            dataSource.openDataSource(false);
            releaseAtEnd = true;
        }
        double result = 0;

        TagDirEntry voltTag = TagDirectory.getTagFromDescription("Voltage, measured (volts/10)");
        int values[] = null;
        try
        {
            values = Objects.requireNonNull(dataSource.getIntValues(voltTag.getName()));
        }
        catch(Exception ex)
        {
            if(releaseAtEnd) releaseData();
            return -1;
        }
        result = getMedianNonZero(values);

        // The median is scaled by model string: with median 25, "3730" gives 250; any model
        // containing "3100" gives 15 → 15000 and 25 → 2500; "3700" gives 15 → 15000 and 16 → 1600;
        // any other model, including the marker, keeps 25.
        if(modelNumber.equals("3730"))
        {
            result = result * 10.;
        }
        else if(modelNumber.indexOf("3100")>=0)
        {
            result = result <= 20. ? result * 1000. : result * 100.;
        }
        else if(modelNumber.equals("3700"))
        {
            result = result <=15 ? result * 1000. : result * 100.;
        }

        if(releaseAtEnd)
        {
            dataSource.closeDataSource();
            dataSource = null;
        }
        // result is a double, so scaling is exact until this rounding; 14.5 rounds to 15.
        return (int)Math.round(result);
    }

    /**
     * Zeros are dropped, then the element at length/2 of the sorted rest is taken, which is the
     * upper middle for an even count. For example, {1,1,0,0,2,2} leaves {1,1,2,2}, and index 2
     * gives 2. If every value is zero, 0 is returned.
     */
    private static int getMedianNonZero(int values[])
    {
        // Nonzero values are packed at the front and j counts them; sorting then happens on a copy
        // of exactly j elements.
        int nonZeroValues[] = new int[ values.length ];
        int j = 0;
        for (int i = 0; i < values.length; i++)
        {
            if(values[i] != 0)
            {
                nonZeroValues[j++] = values[i];
            }
        }
        int values2[] = new int[j];
        System.arraycopy(nonZeroValues, 0, values2, 0, j);
        Arrays.sort(values2);
        int middle = values2.length / 2;
        // The j == 0 guard avoids indexing an empty array, so an empty input also gives 0.
        return j == 0 ? 0 : values2[middle];
    }

    /**
     *  @return a two-element array, min the minimum signal level, max the max signal level.
     */
    public int [] getSignalLevelMinMax()
    {
        boolean releaseAtEnd = false;
        if(dataSource == null)
        {
            dataSource = getDataSource();
            dataSource.openDataSource(false);
            releaseAtEnd = true;
        }
        int values[] = null;
        TagDirEntry snTag = TagDirectory.getTagFromDescription("Signal level");
        try
        {
            values = Objects.requireNonNull(dataSource.getIntValues(snTag.getName()));
        }
        catch(Exception ex)
        {
            if(releaseAtEnd) releaseData();
            return new int[]{-1,-1};
        }

        // If the tag holds an empty array, these start values come back unchanged as
        // {Integer.MAX_VALUE, Integer.MIN_VALUE}.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;

        for (int i = 0; i < values.length; i++)
        {
            if(values[i] > max)
            {
                max = values[i];
            }
            if(values[i] < min)
            {
                min = values[i];
            }
        }

        if(releaseAtEnd)
        {
            dataSource.closeDataSource();
            dataSource = null;
        }

        return new int[]{min, max};
    }

    /**
     * The target writes to the sample's own path, after copyFrom fills it from a separate reader
     * on that same path.
     */
    public IDataTarget getDataTarget() throws Exception
    {
        OutputFileABIF outputFile = new OutputFileABIF(location);
        outputFile.copyFrom(new InputFileABIF(location));
        return outputFile;
    }

    /**
     * Prints the sample array and its median; {1,1,0,0,2,2} prints median = 2.
     */
    public static void main(String args[])
    {
        int values[] = new int[] {1, 1, 0, 0, 2, 2};

        int median = getMedianNonZero(values);
        System.out.print("values = ");
        for (int i = 0; i < values.length; i++)
        {
            System.out.print( values[i] + " ");
        }
        System.out.print("\n");
        System.out.println("median = " + median);
    }

    public String getBasecallerVersion()
    {
        return bcVersion;
    }

    @Override
    public String getName()
    {
        return getFileName();
    }

    @Override
    public void setName(String name)
    {

    }

    @Override
    public void setLocation(String location)
    {
        this.location = location;
    }

    /**
     * Each call builds a new AbifFileSampleData from location and keeps no cache; an IOException
     * is printed and null is returned.
     */
    @Override
    public ISampleData getSampleData()
    {
        ISampleData sampleData = null;
		try {
			sampleData = new AbifFileSampleData(location);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
        return sampleData;
    }

    @Override
    public void releaseSampleData()
    {

    }

    @Override
    public void setSampleDataRetrievalService(ISampleDataRetrievalService service)
    {

    }

    @Override
    public ISampleDataRetrievalService getSampleDataRetrievalService()
    {
        return null;
    }

    @Override
    public IVolatileData getVolatileData()
    {
        return null;
    }

    @Override
    public boolean isAnalyzed()
    {
        return false;
    }
}
