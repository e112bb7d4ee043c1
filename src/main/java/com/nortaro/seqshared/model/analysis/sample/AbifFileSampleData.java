package com.nortaro.seqshared.model.analysis.sample;

import com.nortaro.seqshared.io.abif.ABIFDirEntry;
import com.nortaro.seqshared.io.abif.InputFileABIF;
import com.nortaro.seqshared.io.abif.OutputFileABIF;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.core.primitives.Interval;
import com.nortaro.seqshared.model.core.primitives.Range;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An abstraction for an AB1 file, not related to the core model at all, but
 * uses core model classes to partially represent its contained data.
 */
public class AbifFileSampleData implements ISampleData
{
    //
    // Implement ISampleData
    //

    /**
     * internal variable that tells us if something went wrong in the last
     * method called by the user of this class
     */
    protected Exception lastError = null;

    /**
     * A string used in retrieving the dye bases.
     */
    protected String fwoString = null;

    /**
     * A representation of the original sequence in this AB1 file.
     */
    protected NtSequence originalSequence = null;

    /**
     * the edited sequence in this file (generally after calling
     * <code>basecall()</code>)
     */
    protected ClearRangeNtSequence sequence = null;

    /**
     * representation of the original peak locations - this is the location of
     * non-edited peaks, or peaks after a call to <code>baseCall</code> but
     * before any modification by hand
     */
    protected ElectropherogramSequenceMapping originalPloc = null;

    /**
     * Current electropherogram--this is constructed from peak locations if the
     * peak locations are if the peak locations are edited by hand, else
     * electropherogram will contain the original electropherogram. Note that
     * this field is only used if a user changes the original peak locations.
     * Always check this field before using.
     */
    protected ElectropherogramSequenceMapping ploc = null;

    /**
     * The ABIF file the values are read from.
     */
    protected InputFileABIF dataSource = null;

    /**
     * a complimentary data source to be used when data is written to the
     * source.
     */
    protected OutputFileABIF dataTarget = null;

    /**
     * A String describing where the file we represent lives.
     */
    protected String location = null;

    //
    // Initialized to various Factura settings. Don't change these unless you
    // know what you are doing.
    //

    protected static List crLexicons;

    /**
     * Matched against FVoc entries with exact, case-sensitive equals. It is also written into the
     * FVoc list at index 2.
     */
    protected static final String FACTURA_CLEAR_RANGE_LEXICON = "*ABI_Limits";
    protected static final String FACTURA_CLEAR_RANGE_DOT_LEXICON = "..";

    /**
     * Creates a new instance of AbifFileSampleData.
     */
    public AbifFileSampleData(String theLocation ) throws IOException
    {
        super();
        location = theLocation;
        // Opens the ABIF file at theLocation. initializeLightData then reads FWO_1, the base calls
        // and the clear range, and throws IOException only when FWO_1 cannot be read.
        dataSource = new InputFileABIF(theLocation, 1 , false);
        initializeLightData();
    }

    /**
     * returns the ISampleData objects internal data source
     */
    public InputFileABIF getDataSource()
    {
        return dataSource;
    }

    /**
     * Called to initialize certain pieces of data which are lightweight to
     * instantiate.
     */
    protected void initializeLightData() throws IOException
    {
        // Opens the source without flushing its cache. This also runs on every retry made from
        // getSequence.
        dataSource.openDataSource(false);
        boolean foundFwo = false;

        try
        {
            // FWO_1 is read first because only its failure is reported. Once foundFwo is set, any
            // later failure here leaves sequence null without an exception. The electropherogram
            // getters index the first four characters of this string.
            fwoString = new String(dataSource.getCharValues("FWO_1"));
            foundFwo = true;

            String seq = new String(dataSource.getCharValues("PBAS1"));
            int[] pcon = dataSource.getIntValues("PCON1");
            short[] sPcon = null;
            // Without PCON1, every base gets quality 0, with one value per character of PBAS1.
            if (pcon == null)
            {
                sPcon = new short[seq.length()];
                for (int i = 0; i < sPcon.length; i++)
                {
                    sPcon[i] = (short) 0;
                }
            }
            else
            {
                sPcon = new short[pcon.length];
                for (int i = 0; i < pcon.length; i++)
                {
                    // The cast keeps only the low 16 bits of each quality value.
                    sPcon[i] = (short) pcon[i];
                }
            }

            // The length passed is the quality array length. It matches the base count only when
            // PCON1 is absent or has one value per base.
            NtSequence ntSequence = new NtSequence(seq, sPcon, sPcon.length);
            // Passing true makes the Feat/FVoc clear range take precedence over CLRG1/CLRG2.
            sequence = getClearRangeSequence(dataSource, ntSequence, true);
        }
        catch (Exception ex)
        {
            sequence = null;
            // Only a missing or unreadable FWO_1 reaches the caller, rewrapped as an IOException
            // with the original message. getSequence retries this method while sequence is null.
            if (!foundFwo)
            {
                throw new IOException(ex.getMessage());
            }
        }
    }

    /**
     * returns the NtSequence referenced in an AB1 file.
     * @param theSource the ABIF file to read the ClearSequenceRange from
     * @param theSequence the input NtSequence
     * @param theIsDeprecatedTagSupported flag which determines if older version of tags are to be read
     */
    private ClearRangeNtSequence getClearRangeSequence(InputFileABIF theSource,
            NtSequence theSequence, boolean theIsDeprecatedTagSupported)
    {
        // Clear range lookup order is the *ABI_Limits entry in Feat, then CLRG1/CLRG2, else the
        // whole sequence (start 0, length size). A read failure in either step is printed and
        // falls through to the next.
        ClearRangeNtSequence sequence = null;
        int crStart = 0;
        int crLength = theSequence.size();

        // check for the clear range using the deprecated tag value
        boolean isFound = false;

        if (theIsDeprecatedTagSupported)
        {
            try
            {
                // retrive "FVoc" string array tag
                // this is a list of all the values in Feat
                String [] lexicons = (String [])theSource.getValue("FVoc", ABIFDirEntry.STRING_ARRAY_CLASS);
                // check for the clear region lexicon
                if (hasClearRangeLexicon(lexicons))
                {
                    // we have our clear range, so now we can go retrieve it
                    // check the value of FTab (this should be set to a 1)
                    Integer featureCount = (Integer)theSource.getValue("FTab", Integer.class);
                    // get the lexicon value
                    int lexiconIndex = getClearRangeLexiconIndex(lexicons);
                    // get the hashmap
                    java.util.HashMap features = (java.util.HashMap)theSource.getValue("Feat", ABIFDirEntry.USER_MAP_CLASS);
                    // read the object out of the hash set
                    Object obj = features.get(new Integer(lexiconIndex));
                    // test to make sure it is a list
                    if ((obj != null) && (obj instanceof List)) {
                        // convert to a list
                        List ranges = (List)obj;
                        // Only a single range is accepted. Zero or several ranges leave isFound
                        // false, so the CLRG tags are tried instead.
                        if (ranges.size() == 1)
                        {
                            // get the first element from the list
                            Range range = (Range)ranges.get(0);
                            // make sure range wasn't NULL
                            if (range != null)
                            {
                                // Start is clamped only from below and length only from above.
                                // Nothing is written back on this path.
                                crStart = range.getStart();
                                crLength = range.getLength();

                                // validate the data read
                                if (crStart < 0)
                                {
                                    crStart = 0;
                                }

                                if (crLength > theSequence.size())
                                {
                                    crLength = theSequence.size();
                                }

                                isFound = true;
                            }
                        }
                    }
                }
            }
            catch(Exception e1)
            {
                e1.printStackTrace();
            }
        }

        // if we didn't find a clear range using the *ABI_Limits lexicon, then lets check the CLRG tags
        if (!isFound)
        {
            // now lets only run if the value actually exists.
            if (theSource.hasValue("CLRG1"))
            {
                try
                {
                    // get the clear sequence range from the data source
                    crStart = theSource.getIntValue("CLRG1");
                    // getIntValue on the source throws if CLRG2 is missing. In that case crStart
                    // keeps the CLRG1 value while crLength stays the full sequence size.
                    crLength = theSource.getIntValue("CLRG2");

                    // make sure the start is a max of 0
                    if (crStart < 0)
                    {
                        // Clamped values are written back through putIntValue, which creates
                        // dataTarget from the source on first use. Only the CLRG path does this
                        // write-back.
                        putIntValue("CLRG1", 0);
                        crStart = 0;
                    }

                    // make sure the clear range length doesnt exceed the length of the entire sequence
                    if (crLength > theSequence.size())
                    {
                        putIntValue("CLRG2", theSequence.size());
                        crLength = theSequence.size();
                    }
                }
                catch(Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        }

        try
        {
            // Clamping does not bound start plus length. If this constructor throws
            // IllegalArgumentException, the whole sequence becomes the clear range.
            sequence = new ClearRangeNtSequence(theSequence, new Interval(crStart, crLength));
        }
        catch (IllegalArgumentException e)
        {
            sequence = new ClearRangeNtSequence(theSequence, new Interval(0, theSequence.size()));
        }
        return sequence;
    }

    /**
     * Method to test if the passed in string array contains a value of *ABI_Limits
     * @param theValues An array of strings to search for the *ABI_Limits string
     */
    private boolean hasClearRangeLexicon(String[] theValues)
    {
        // Null or empty input gives false. A null entry in the array throws, and the caller
        // catches it.
        boolean hasValue = false;

        // check input
        if ((theValues != null) && (theValues.length != 0))
        {
            // loop through array
            for (int i = 0; i < theValues.length; i++)
            {
                // check if we have the *ABI_Limits lexicon
                if (theValues[i].equals(FACTURA_CLEAR_RANGE_LEXICON))
                {
                    // we have our entry
                    return true;
                }
            }
        }

        return hasValue;
    }

    /**
     * Returns the index of the *ABI_Limits value in the passed in string array, or -1
     * @param theValues An array of strings to search for the *ABI_Limits string
     */
    private int getClearRangeLexiconIndex(String[] theValues)
    {
        // Returns the first matching index, or -1 when there is no match or the input is null or
        // empty.
        int index = -1;

        // check input
        if ((theValues != null) && (theValues.length != 0))
        {
            // loop through array
            for (int i = 0; i < theValues.length; i++)
            {
                // check if we have the *ABI_Limits lexicon
                if (theValues[i].equals(FACTURA_CLEAR_RANGE_LEXICON))
                {
                    // we have our entry
                    return i;
                }
            }
        }

        return index;
    }

    /**
     * Retrieve the data stored in this source as an analyzed electropherogram.
     */
    @Override
    public ElectropherogramSet getAnalyzedElectropherogram()
    {
        try
        {
            // DATA9 to DATA12 pair with FWO_1 characters 0 to 3, in that order. Any failure,
            // including a null fwoString, returns null and records lastError.
            ElectropherogramSet analyzedEpg = new ElectropherogramSet();
            // read the analyzed traces
            for(int i = 9; i <= 12; i++)
            {
                char dyeName = fwoString.charAt(i-9);
                int[] signal = dataSource.getIntValues("DATA" + i);
                Electropherogram ep = new Electropherogram(signal, dyeName);
                analyzedEpg.add(ep);
            }
            return analyzedEpg;
        }
        catch(Exception ex)
        {
            lastError = ex;
            return null;
        }
    }

    /**
     * @return a representation of the raw electropherogram stored in this
     *         source
     */
    @Override
    public ElectropherogramSet getRawElectropherogram()
    {
        try
        {
            // Raw traces DATA1 to DATA4 use the same FWO_1 character order as the analyzed traces.
            ElectropherogramSet rawEpg = new ElectropherogramSet();
            // read the raw traces
            for(int i = 1; i <= 4; i++)
            {
                char dyeName = fwoString.charAt(i-1);
                int[] signal = dataSource.getIntValues("DATA" + i);
                Electropherogram ep = new Electropherogram(signal, dyeName);
                rawEpg.add(ep);
            }
            return rawEpg;
        }
        catch(Exception ex)
        {
            lastError = ex;
            return null;
        }
    }

    /**
     * returns an ElectropherogramSequenceMapping object which represents
     * <code>PLOC2</code>, the original locations of peaks in the electropherogram.
     */
    @Override
    public ElectropherogramSequenceMapping getOriginalPeakLocations()
    {
        try
        {
            // Cached after the first successful read. A failure is not cached, so the next call
            // reads PLOC2 again.
            if (originalPloc == null)
            {
                originalPloc = new ElectropherogramSequenceMapping(dataSource
                        .getIntValues("PLOC2"));
            }
            return originalPloc;
        }
        catch(Exception ex)
        {
            lastError = ex;
            return null;
        }
    }

    /**
     * @return an ElectropherogramSequenceMapping object which represents the
     *         tag PLOC1 - the current locations of the peaks
     */
    @Override
    public ElectropherogramSequenceMapping getEditedPeakLocations()
    {
        try
        {
            // Loaded lazily from PLOC1 and then kept. commitToTags writes this same object back to
            // PLOC1, so edits made to it persist there.
            if (ploc == null)
            {
                ploc = new ElectropherogramSequenceMapping(dataSource
                        .getIntValues("PLOC1"));
            }
            return ploc;
        }
        catch(Exception ex)
        {
            lastError = ex;
            return null;
        }
    }

    /**
     * @return an NtSequence which represents the original sequence in the AB1
     *         file
     */
    @Override
    public NtSequence getOriginalBasecalls()
    {
        try
        {
            if (originalSequence == null)
            {
                // Same conversion as PBAS1/PCON1 in initializeLightData, applied to the
                // PBAS2/PCON2 tags.
                String seq = new String(dataSource.getCharValues("PBAS2"));
                int[] pcon = dataSource.getIntValues("PCON2");
                short[] sPcon = null;
                if (pcon == null)
                {
                    sPcon = new short[seq.length()];
                    for (int i = 0; i < sPcon.length; i++)
                    {
                        sPcon[i] = (short) 0;
                    }
                }
                else
                {
                    sPcon = new short[pcon.length];
                    for (int i = 0; i < pcon.length; i++)
                    {
                        sPcon[i] = (short) pcon[i];
                    }
                }

                originalSequence = new NtSequence(seq, sPcon, sPcon.length);
            }
            return originalSequence;
        }
        catch(Exception ex)
        {
            lastError = ex;
            return null;
        }
    }

    /**
     * @return the current ClearRangeNtSequence for this AB1 file
     */
    @Override
    public ClearRangeNtSequence getSequence()
    {
        // A null sequence triggers a fresh read. An IOException is only printed, so the result can
        // still be null.
        if(sequence == null)
        {
            try
            {
                initializeLightData();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sequence;
    }

    /**
     * The name of the datasource, typically a filename.
     */
    @Override
    public String getName()
    {
        return dataSource.getName();
    }

    /**
     * returns true if the Abif value exists in the underlying data source.
     * This method is broken out because there is benefit to overriding it in
     * an inherited object.
     */
    @Override
    public boolean hasValue(String symbol)
    {
        return dataSource.hasValue(symbol);
    }

    /**
     * essentially makes a request to <code>dataSource.getValue(symbol,
     * valueClass)</code>, but maintains any unprocessed exception in the
     * internal <code>lastError</code> member variable.
     */
    @Override
    public Object getValue(String symbol, Class valueClass)
    {
        Object object = null;

        try
        {
            object = dataSource.getValue(symbol, valueClass);
        }
        catch(Exception e)
        {
            lastError = e;
            object = null;
        }

        return object;
    }

    /**
     * Retrieves the int value contained by <code>symbol</code>, or
     * Integer.MIN_VALUE on failure.
     */
    @Override
    public int getIntValue(String symbol)
    {
        // Integer.MIN_VALUE is the failure result, so a stored value equal to it cannot be told
        // apart from an error.
        int value = Integer.MIN_VALUE;

        try
        {
            value = dataSource.getIntValue(symbol);
        }
        catch(Exception e)
        {
            lastError = e;
        }

        return value;
    }

    /**
     * Retrieves an int[] value contained by <code>symbol</code>.
     */
     @Override
     public int[] getIntValues(String symbol)
     {
         int[] values = null;

         try
         {
             values = dataSource.getIntValues(symbol);
         }
         catch(Exception e)
         {
             lastError = e;
         }

         return values;
     }

     /**
      * Retrieves an char[] value contained by <code>symbol</code>.
      */
      @Override
      public char[] getCharValues(String symbol)
      {
          char[] values = null;

          try
          {
              values = dataSource.getCharValues(symbol);
          }
          catch(Exception e)
          {
              lastError = e;
          }

          return values;
      }

      /**
       * Retrieves a Double value contained by <code>symbol</code>.
       */
      @Override
      public double getDoubleValue(String symbol)
      {
          // The failure result is Double.MIN_VALUE, the smallest positive double, not a negative
          // number.
          double value = Double.MIN_VALUE;

          try
          {
              value = dataSource.getDoubleValue(symbol);
          }
          catch(Exception e)
          {
              lastError = e;
          }

          return value;
      }

      /**
       * returns the value of the symbol parameter as an array of double.
       */
      @Override
      public double[] getDoubleValues(String symbol)
      {
          double[] values = null;

          try
          {
              values = dataSource.getDoubleValues(symbol);
          }
          catch(Exception e)
          {
              lastError = e;
          }

          return values;
      }

      /**
       * Returns true if the underlying data source is opened for access.
       */
      @Override
      public boolean isDataSourceOpened()
      {
          return dataSource.isDataSourceOpened();
      }

      /**
       * opens the datasource so that values can be retrieved from the object.
       *
       * @param flushCache - passed on to the underlying data source.
       */
      @Override
      public void openDataSource(boolean flushCache)
      {
          dataSource.openDataSource(flushCache);
      }

      /**
       * closes the datasource so that it cannot be modified or read from.
       */
      @Override
      public void closeDataSource()
      {
          dataSource.closeDataSource();
      }

      /**
       * allows client code to associate a value with a Abif unique identifier.
       * Returns true if the put is successful, else the call to
       * getException() may return an error string.
       */
      @Override
      public boolean putValue(String symbol, Object value)
      {
          if(!createDataTarget()) return false;

          try
          {
              dataTarget.putValue(symbol, value);
              return true;
          }
          catch(Exception e)
          {
              lastError = e;
              return false;
          }
      }

      /**
       * allows a client to establish a "put" function using an int as the
       * value. Returns true if the put is successful, else the call to
       * getException() may return an error string.
       */
      @Override
      public boolean putIntValue(String symbol, int value)
      {
          if(!createDataTarget()) return false;

          try
          {
              dataTarget.putIntValue(symbol, value);
              return true;
          }
          catch(Exception e)
          {
              lastError = e;
              return false;
          }
      }

      /**
       * allows a client to establish a "put" function using a double as the
       * value. Returns true if the put is successful, else the call to
       * getException() may return an error string.
       */
      @Override
      public boolean putDoubleValue(String symbol, double value)
      {
          if(!createDataTarget()) return false;

          try
          {
              dataTarget.putDoubleValue(symbol, value);
              return true;
          }
          catch(Exception e)
          {
              lastError = e;
              return false;
          }
      }

      /**
       * deletes a value from this object. Returns true if the delete is
       * successful, else the call to getException() may return an error
       * string.
       */
      @Override
      public boolean deleteValue(String symbol)
      {
          if(!createDataTarget()) return false;

          try
          {
              dataTarget.deleteValue(symbol);
              return true;
          }
          catch(Exception e)
          {
              lastError = e;
              return false;
          }
      }

      /**
       * clears all contents associated with the datasource (but does not
       * delete the datasource itself).
       */
      @Override
      public void clear()
      {
          // Does nothing when no put, delete or write has created a target yet; it does not create
          // one.
          if(dataTarget == null)
          {
              return;
          }

          dataTarget.clear();
      }

      /**
       * Writes out all values associated with the datasource to the file system
       * using the data in memory.
       */
      @Override
      public boolean writeDataTarget()
      {
          if(!createDataTarget()) return false;
          try
          {
              dataTarget.writeDataTarget();
              return true;
          }
          catch(Exception e)
          {
              lastError = e;
              return false;
          }
      }

      /**
       * closes all resources associated with the datasource.
       */
      @Override
      public void closeDataTarget()
      {
          // Nothing is closed if no target was ever created.
          if(dataTarget == null)
          {
              return;
          }

          dataTarget.closeDataTarget();
      }

      /**
       * @return true if the object instantiates properly, else may return
       *         false and set an exception retrievable via calling
       *         <code>getException()</code>.
       */
      protected boolean createDataTarget()
      {
          // Created once per instance and filled from dataSource, so puts and deletes apply on top
          // of the file's current values; a failed copy leaves no target, so the next call tries
          // again. Reads still go to dataSource, so values put here are not returned by getValue
          // or the other getters.
          if(dataTarget == null)
          {
              dataTarget = new OutputFileABIF(location);
              try
              {
                  dataTarget.copyFrom(dataSource);
              }
              catch(Exception e)
              {
                  dataTarget = null;
                  lastError = e;
                  return false;
              }
          }

          return true;
      }

      /**
       * Moves the edits made to the peak locations, clear range, and bases/qvs
       * back to the ABIF tags stored in this object.
       */
      @Override
      public void commitToTags()
      {
          // if we have edits to the electropherogram, make sure they are
          // commited and written out
          ElectropherogramSequenceMapping esm = getEditedPeakLocations();
          if (esm != null)
          {
              // getEditedPeakLocations loads PLOC1 on demand, so this writes the peaks back even
              // when they were never edited.
              int[] iPlocs = esm.getScanLocation(null);
              putValue("PLOC1", iPlocs);
          }

          // serialize our quality values into a dataSource
          if(sequence != null)
          {
              // Quality, base and clear range tags are written only when a sequence was read.
              byte[] bQvs = sequence.getSequence().toCvBytes();

              // write out our quality values
              if(bQvs != null)
              {
                  char[] qvs = new char[bQvs.length];
                  for(int i = 0; i < bQvs.length; i++)
                  {
                      // A byte cast to char sign-extends. Values 0 to 127 map unchanged, and
                      // negative bytes become chars from 0xFF80 upward.
                      qvs[i] = (char)bQvs[i];
                  }

                  putValue("PCON1", qvs);
              }

              // write our basecalls
              char[] bases = sequence.getSequence().toChars();
              putValue("PBAS1", bases);

              // write our clear range elements
              commitClearRangeTags();
          }
      }

      /**
       * Commits the clear range data from the sequence to the tags in the data
       * source.
       */
      private void commitClearRangeTags()
      {
          Interval crRange = sequence.getClearRange();

          // set the clear range value for CLRG1 and CLRG2
          putIntValue("CLRG1", crRange.getLocOnParent());
          putIntValue("CLRG2", crRange.getLength());

          // get our lexicon that we will need to kind our clear range info
          List lexicons = createClearRangeLexicon();

          // create the value object used to set the value in the feat tag
          // this can always be passed to an ABIF file as a Map
          putValue("Feat", createClearRangeValue(crRange, lexicons));

          // we always set this to 1
          putValue("FTab", createClearRangeFeatureValue(1));

          // finally we need to set this little guy. This has to be set after we extract all the data
          putValue("FVoc",  lexicons);
      }

      /**
       * Creates the object need to store the clear range into the ABIF file.
       * Returns a HashMap with a single entry in it.
       * @param theInterval the clear range to save
       * @param theLexicons the lexicon values extracted from the ABIF tags
       */
      private Map createClearRangeValue(Interval theInterval, List theLexicons)
      {
          Map map = new HashMap();

          // need to increase the GL bounds by +1
          Range range = new Range(theInterval.getLocOnParent()+1, theInterval.asRange().getEnd());
          // Key 2 is the position of *ABI_Limits in the list from createClearRangeLexicon.
          // getClearRangeLexiconIndex looks up that same index in Feat when the file is read back.
          map.put(new Integer(2), range);

          return map;
      }

      /**
       * Creates the object need to store the clear range into the ABIF file.
       * Returns a Map with a single entry in it.
       * @param theValue the value used as both key and value of the entry
       */
      private Map createClearRangeFeatureValue(int theValue)
      {
          Map map = new HashMap();

          map.put(new Integer(theValue), new Integer(theValue));

          return map;
      }

      /**
       * Creates a static list of values we will need to set in FVoc
       */
      private List createClearRangeLexicon()
      {
          // if the list already exists, return it
          if (crLexicons != null)
          {
              return crLexicons;
          }

          // no lists exist, so lets create our static one
          crLexicons = new ArrayList();
          crLexicons.add("*ABI_Vector");
          crLexicons.add("*ABI_Ambiguity");
          crLexicons.add(FACTURA_CLEAR_RANGE_LEXICON);
          crLexicons.add("/*accuracy=");
          crLexicons.add("/*ambiguity=");
          crLexicons.add(",ambiguities:");
          crLexicons.add(",reject:");
          crLexicons.add(FACTURA_CLEAR_RANGE_DOT_LEXICON);
          crLexicons.add(",");
          crLexicons.add("group(");
          crLexicons.add(")");
          crLexicons.add("%");
          crLexicons.add("(");
          crLexicons.add("*ABI_ValidRange");
          crLexicons.add("complement(");
          crLexicons.add("join(");
          crLexicons.add("order(");
          crLexicons.add("one of(");
          crLexicons.add("replace(");
          crLexicons.add("<");
          crLexicons.add(">");
          crLexicons.add(".");
          crLexicons.add("^");
          crLexicons.add("::");
          crLexicons.add(":");
          crLexicons.add("\"");
          crLexicons.add("(window:");
          crLexicons.add("%)");
          crLexicons.add("*ABI_Multibase");
          crLexicons.add("*ABI_Allele");
          crLexicons.add("*ABI_Crucial");
          crLexicons.add("*ABI_Stop");
          crLexicons.add("*ABI_ValidRange");

          return crLexicons;
      }

      /**
       * Retrieves an array of string values of user defined lexicons in this ABI file
       */
      private String[] getUserLexicons()
      {
          String [] lexicons = null;

          try
          {
              lexicons = (String [])dataSource.getValue(
                  "FVoc", ABIFDirEntry.STRING_ARRAY_CLASS);
          }
          catch (Exception e)
          {
              e.printStackTrace();
          }

          return lexicons;
      }

      /**
       * returns exception associated with the AbifFileSampleData
       * implementation
       */
      @Override
      public Exception getException()
      {
          // lastError is only assigned on failure and never reset, so a non-null value may come
          // from any earlier failed call.
          return lastError;
      }

      /**
       * Does nothing in this implementation.
       */
      @Override
      public void releaseSampleData()
      {
      }
}
