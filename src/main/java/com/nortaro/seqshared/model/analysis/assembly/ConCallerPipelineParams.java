/*
 * Holds the settings of a consensus-calling pipeline as mutable fields with built-in defaults.
 * They can be changed one at a time through setters, or in bulk from a HashMap of String names to
 * String values. fillFromParameters parses each recognised value into its field's type and skips
 * every other key, so a map overrides only the entries it contains. Values are stored without
 * range checks, and the getters return exactly what was stored.
 */
package com.nortaro.seqshared.model.analysis.assembly;

import java.util.HashMap;
import java.util.Iterator;

public class ConCallerPipelineParams
    {
    private boolean useConfidenceRange = false;
    /**
     * Default 20. firstBase and lastBase (default 550) are stored independently, so nothing keeps
     * firstBase below lastBase.
     */
    private int firstBase = 20;
    private int lastBase = 550;
    /**
     * Set from the map key basesToTrimFromThreePrimeEnd, whose spelling differs from this field
     * and its accessors.
     */
    private int baseToTrimFrom3primeEnd = 30;
    private boolean useLastBase = true;
    private boolean useClearRangeThreshold = true;
    private int maxLowQualityBases = 3;
    private int lowQualityWindow = 20;
    private int cvThreshold = 20;
    private boolean useIdentificationOfNcalls = false;
    private int maxAmbiguities = 3;
    private int ambiguityWindow = 20;
    private boolean useM13masking = false;
    /**
     * maxMixedBases, maxNcalls and minMbThreshold are doubles (defaults 0.20, 0.05 and 0.15)
     * parsed with Double.parseDouble, while the other numeric settings are ints.
     */
    private double maxMixedBases = .20d;
    private double maxNcalls = .05d;
    private int minClearRange = 50;
    private int minSampleScore = 25;
    private double minMbThreshold = 0.15;
private String refFileName = "consensus.txt";
private boolean detectHims = true;
/**
 * Changed only by fillFromParameters and read through getDoBisulfiteAnalysis.
 */
private boolean doBisulfiteAnalysis = false;

    /**
     * Leaves every field at its declared default.
     */
    public ConCallerPipelineParams()
    {

    }

    /**
     * Starts from the declared defaults, then overrides the settings named in the map. Parse and
     * cast exceptions from fillFromParameters propagate out of the constructor.
     */
    public ConCallerPipelineParams( HashMap params )
    {
        fillFromParameters( params );
    }

    public int getAmbiguityWindow()
    {
        return ambiguityWindow;
    }

    public int getBaseToTrimFrom3primeEnd()
    {
        return baseToTrimFrom3primeEnd;
    }

    public int getCvThreshold()
    {
        return cvThreshold;
    }

    public int getFirstBase()
    {
        return firstBase;
    }

    public int getLastBase()
    {
        return lastBase;
    }

    public int getLowQualityWindow()
    {
        return lowQualityWindow;
    }

    public int getMaxAmbiguities()
    {
        return maxAmbiguities;
    }

    public int getMaxLowQualityBases()
    {
        return maxLowQualityBases;
    }

    public double getMaxMixedBases()
    {
        return maxMixedBases;
    }

    public double getMaxNcalls()
    {
        return maxNcalls;
    }

    public int getMinClearRange()
    {
        return minClearRange;
    }

    public double getMinMbThreshold()
    {
        return minMbThreshold;
    }

    public int getMinSampleScore()
    {
        return minSampleScore;
    }

    public boolean isUseClearRangeThreshold()
    {
        return useClearRangeThreshold;
    }

    public boolean isUseConfidenceRange()
    {
        return useConfidenceRange;
    }

    public boolean isUseIdentificationOfNcalls()
    {
        return useIdentificationOfNcalls;
    }

    public boolean isUseLastBase()
    {
        return useLastBase;
    }

    public boolean isUseM13masking()
    {
        return useM13masking;
    }

    public void setAmbiguityWindow( int ambiguityWindow )
    {
        this.ambiguityWindow = ambiguityWindow;
    }

    public void setBaseToTrimFrom3primeEnd( int baseToTrimFrom3primeEnd )
    {
        this.baseToTrimFrom3primeEnd = baseToTrimFrom3primeEnd;
    }

    public void setCvThreshold( int cvThreshold )
    {
        this.cvThreshold = cvThreshold;
    }

    public void setFirstBase( int firstBase )
    {
        this.firstBase = firstBase;
    }

    public void setLastBase( int lastBase )
    {
        this.lastBase = lastBase;
    }

    public void setLowQualityWindow( int lowQualityWindow )
    {
        this.lowQualityWindow = lowQualityWindow;
    }

    public void setMaxAmbiguities( int maxAmbiguities )
    {
        this.maxAmbiguities = maxAmbiguities;
    }

    public void setMaxLowQualityBases( int maxLowQualityBases )
    {
        this.maxLowQualityBases = maxLowQualityBases;
    }

    public void setMaxMixedBases( double maxMixedBases )
    {
        this.maxMixedBases = maxMixedBases;
    }

    public void setMaxNcalls( double maxNcalls )
    {
        this.maxNcalls = maxNcalls;
    }

    public void setMinClearRange( int minClearRange )
    {
        this.minClearRange = minClearRange;
    }

    public void setMinMbThreshold( double minMbThreshold )
    {
        this.minMbThreshold = minMbThreshold;
    }

    public void setMinSampleScore( int minSampleScore )
    {
        this.minSampleScore = minSampleScore;
    }

    public void setUseClearRangeThreshold( boolean v )
    {
        useClearRangeThreshold = v;
    }

    public void setUseConfidenceRange( boolean v )
    {
        useConfidenceRange = v;
    }

    public void setUseIdentificationOfNcalls( boolean v )
    {
        useIdentificationOfNcalls = v;
    }

    public void setUseLastBase( boolean v )
    {
        useLastBase = v;
    }

    public void setUseM13masking( boolean v )
    {
        useM13masking = v;
    }

    /**
     * Matches each key against a fixed set of names with exact, case-sensitive equals, and skips
     * keys that match none. Keys and values are cast to String, so other types throw
     * ClassCastException. HashMap iteration order is unspecified and each field is assigned as
     * soon as it is parsed. An exception partway through therefore leaves some entries applied and
     * others not.
     */
    public void fillFromParameters( HashMap params )
    {
        Iterator it = params.keySet().iterator();
        while ( it.hasNext() )
        {
            String name = ( String ) it.next();
            // A null value still reaches the parsers: Integer.parseInt throws
            // NumberFormatException, Double.parseDouble throws NullPointerException,
            // Boolean.valueOf gives false, and refFileName becomes null.
            String value = ( String ) params.get( name );
            if ( name.equals( "useConfidenceRange" ) )
            {
                // Boolean.valueOf is true only for "true" in any letter case. For example, "yes"
                // or "1" gives false rather than an error.
                useConfidenceRange = Boolean.valueOf( value ).booleanValue();
            }
            else
            if ( name.equals( "firstBase" ) )
            {
                // Integer.parseInt accepts an optional sign but no spaces or decimals. "30" gives
                // 30, while " 30" or "30.0" throws NumberFormatException.
                firstBase = Integer.parseInt( value );
            }
            else
            if ( name.equals( "lastBase" ) )
            {
                lastBase = Integer.parseInt( value );
            }
            else
            if ( name.equals( "useLastBase" ) )
            {
                useLastBase = Boolean.valueOf( value ).booleanValue();
            }
            else
            if ( name.equals( "basesToTrimFromThreePrimeEnd" ) )
            {
                baseToTrimFrom3primeEnd = Integer.parseInt( value );
            }
            else
            if ( name.equals( "useClearRangeThreshold" ) )
            {
                useClearRangeThreshold = Boolean.valueOf( value ).booleanValue();
            }
            else
            if ( name.equals( "maxLowQualityBases" ) )
            {
                maxLowQualityBases = Integer.parseInt( value );
            }
            else
            if ( name.equals( "lowQualityWindow" ) )
            {
                lowQualityWindow = Integer.parseInt( value );
            }
            else
            if ( name.equals( "cvThreshold" ) )
            {
                cvThreshold = Integer.parseInt( value );
            }
            else
            if ( name.equals( "useIdentificationOfNcalls" ) )
            {
                useIdentificationOfNcalls = Boolean.valueOf( value ).booleanValue();
            }
            else
            if ( name.equals( "maxAmbiguities" ) )
            {
                maxAmbiguities = Integer.parseInt( value );
            }
            else
            if ( name.equals("ambiguityWindow" ) )
            {
                ambiguityWindow = Integer.parseInt( value );
            }
            else
            if ( name.equals("useM13masking" ) )
            {
                useM13masking = Boolean.valueOf( value ).booleanValue();
            }
            else
            if ( name.equals("maxMixedBases" ) )
            {
                // Double.parseDouble trims surrounding whitespace and accepts forms such as ".2",
                // "0.20" or "2e-1", all giving 0.2.
                maxMixedBases = Double.parseDouble( value  );
            }
            else
            if ( name.equals( "maxNcalls" ) )
            {
                maxNcalls = Double.parseDouble( value  );
            }
            else
            if ( name.equals( "minClearRange" ) )
            {
                minClearRange = Integer.parseInt( value );
            }
            else
            if ( name.equals("minSampleScore" ) )
            {
                minSampleScore = Integer.parseInt( value );
            }
            else
            if ( name.equals( "minMbThreshold" ) )
            {
                minMbThreshold = Double.parseDouble( value  );
            }
            else
            if ( name.equals( "refFileName") )
            {
                // refFileName (default consensus.txt) is the only setting taken from the map as
                // raw text, stored with no parsing or trimming.
                this.refFileName  = value;
            }
            else
            if ( name.equals( "detectHims") )
            {
                this.detectHims = Boolean.valueOf( value ).booleanValue();
            }
            else
            if ( name.equals( "doBisulfiteAnalysis") )
                {
                    this.doBisulfiteAnalysis = Boolean.valueOf( value ).booleanValue();
                }
        }
    }

    public String getRefFileName()
    {
        return this.refFileName;
    }

    public void setRefFileName( String v )
    {
        this.refFileName=v;
    }

    public boolean isDetectHims()
    {
        return detectHims;
    }

    public void setDetectHims(boolean detectHims)
    {
        this.detectHims = detectHims;
    }

    public boolean getDoBisulfiteAnalysis() {
        return doBisulfiteAnalysis;
    }
}
