package com.nortaro.seqshared.model.analysis.sample;

import com.nortaro.seqshared.model.biology.InvalidIubCodeException;
import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;
import com.nortaro.seqshared.model.core.primitives.Range;

/**
 * Holds an 11-scan window of the four base traces, in A, C, G, T order, centred on the strongest
 * signal found within two scans of the requested peak location. Values are scaled by that
 * strongest signal.
 */
public class EpPeaks {
   
   private final int pkWidth = 11;     // Must be odd!!!!
   /**
    * With pkWidth 11 this is 5, so the window is the centre scan plus or minus 5.
    */
   private final int halfPkWidth = pkWidth / 2;
   private final int maxSearchWindow = 5;  // This must contain the ploc!!!
   /**
    * With maxSearchWindow 5 this is 2, so the search covers ploc-2 through ploc+2.
    */
   private final int halfMaxSearchWindow = maxSearchWindow / 2;
   private final char[] baseOrder = {'A', 'C', 'G', 'T'};
   
   // Indexed by base as per baseOrder  and (0..pkWidth-1) :
   private float[][] peaks;
   private int[][] originalPeaks;
   private int highestBase;      
   private int[] maxSignalLocs;
   private int truePloc;
   
   public EpPeaks(ElectropherogramSet epSet, int ploc) {
   
   		// If for some reason we have null data, bail!
		if (epSet == null) {
			peaks = null;
			return;
		}
   	
         int[][] firstPass = new int[4][];
   	int signalMax = 0;
      int maxSignalIndex = 0;

	   	// Clamps ploc so the search range stays inside the trace. For example, ploc 0 becomes 2,
	   	// and with 100 scans ploc 99 becomes 97.
	   	if (ploc < halfMaxSearchWindow) {
	   		ploc = halfMaxSearchWindow;
	   	}
	   	
	   	if (ploc >= epSet.getScanLength() - halfMaxSearchWindow) {
	   		ploc = epSet.getScanLength() - halfMaxSearchWindow - 1;
	   	}



   	highestBase = 0;
   	
      // GET MAXIMUM SIGNAL (4 BASES)
      for (int i = 0; i < 4; i++) {
         // The loop below reads maxSearchWindow values, so this range must yield that many.
         firstPass[i] = epSet.get(baseOrder[i]).getValues(new Range(ploc-halfMaxSearchWindow, ploc+halfMaxSearchWindow + 1)); 
         
         for(int j = 0; j < (maxSearchWindow); j++) {
            // The strict comparison keeps the first maximum in base and scan order. If no value is
            // positive, signalMax stays 0, and the division below gives NaN or infinite values.
            if (signalMax < firstPass[i][j])  {
               signalMax = firstPass[i][j];
               highestBase = i;
               maxSignalIndex = ploc + j - halfMaxSearchWindow;
            }
         }
         
      }
      
      // Clamps the centre to halfPkWidth through scanLength-6 so that all 11 scans exist.
      if (maxSignalIndex < halfPkWidth) {
   		maxSignalIndex = halfPkWidth;
   	}
   	
   	if (maxSignalIndex >= epSet.getScanLength() - halfPkWidth) {
   		maxSignalIndex = epSet.getScanLength() - halfPkWidth - 1;
   	}
   	
   	// This can differ from the requested ploc, both by the search shift and by clamping.
   	truePloc = maxSignalIndex;

      int[][] secondPass = new int[4][];

      peaks = new float[4][];
      originalPeaks = new int[4][];
      maxSignalLocs = new int[4];
      
      for (int i = 0; i < 4; i++) {
         secondPass[i] = epSet.get(baseOrder[i]).getValues(new Range(maxSignalIndex - halfPkWidth, maxSignalIndex + halfPkWidth + 1));
         peaks[i] = new float[pkWidth];
         originalPeaks[i] = new int[pkWidth];
         
         float maxSignal = 0;
         // A base with no positive scaled value near the centre keeps its maximum at the centre.
         maxSignalLocs[i] = halfPkWidth;
         
         for (int j = 0; j < pkWidth; j++) {
           
            // Normalize the signal by the max signal.  This matters if there are high peaks nearby.
            peaks[i][j] = ((float) secondPass[i][j]) / signalMax;
            originalPeaks[i][j] = secondPass[i][j];
            
            // Only j from 3 to 7 counts. This keeps the plus-or-minus-one reads in getPeakHeight
            // inside 0 to 10.
            if ((j - halfPkWidth >= -halfMaxSearchWindow) && 
                (j - halfPkWidth <= halfMaxSearchWindow) && (peaks[i][j] > maxSignal)) {
               maxSignal = peaks[i][j];
               maxSignalLocs[i] = j;
            }
         }
      }
      
   }
   

   
   
   /**
    * Compares the strongest non-primary base with the primary, each read at its own local maximum.
    * For example, 0.4 against 1.0 gives 0.4. The result is 0 when the primary is not positive.
    */
   public float getPupScore() {
      // This is below any scaled value, so the first non-primary base always replaces it.
      float secondarySignal = -100000;
      
      for (int i = 0; i < 4; i++) {
         
         if (i != highestBase) {
            float signal = peaks[i][maxSignalLocs[i]];
            if (signal > secondarySignal) {
               secondarySignal = signal;
               int secondaryBase = i;
            }
         }
      }

      float primarySignal = peaks[highestBase][maxSignalLocs[highestBase]];
      
      if (primarySignal > 0) return(secondarySignal / primarySignal);
      
      
      return(0);
   }
   
   /**
    * Returns true when any of the three scans around this base's maximum is at least as high as
    * both of its neighbours. Scans at either edge of the window are skipped.
    */
   protected boolean hasNegativeCurvature(int color) {
      final int halfPeakWindow = 1;
      
      int ploc = maxSignalLocs[color];
      for (int i = -halfPeakWindow; i <= halfPeakWindow; i++) {
      	int index = ploc+i;
         if ((index >= 1) && (index < peaks[color].length-1)) {
            if ((peaks[color][index] >= peaks[color][index-1]) &&
                  (peaks[color][index] >= peaks[color][index+1])) {
               return(true);  // maybe this needs to be less strict?
            }
         }
      }
      return(false);
      
   }


   
   protected float getPeakHeight(int color) {
   	int halfPeakWindow = 1;
   	int ploc = maxSignalLocs[color];
   	float sum = 0;
   	for (int i = -halfPeakWindow; i <= halfPeakWindow; i++) {
   		sum += peaks[color][ploc+i];
   	}

      // This is the mean of the scaled values at the maximum and its two neighbours.
      return( sum / 3);
   }
   
   /* same as above, but allows base to be specified */
   public float getPeakHeight(char base) {
   	int halfPeakWindow = 1;
   	// A character other than A, C, G or T gives -1, and the next line then throws.
   	int color = getBaseIndex(base);
   	int ploc = maxSignalLocs[color];
   	float sum = 0;
   	for (int i = -halfPeakWindow; i <= halfPeakWindow; i++) {
   		sum += peaks[color][ploc+i];
   	} 

   	return( sum / 3);
   }

   
   protected int getOriginalPeakHeight(int color)  {
   	return(getOriginalPeakHeight(color, 1));
   }
   
   /**
    * The centre is counted twice, so the divisor 2h+2 matches the weight. For example, 10, 20, 10
    * gives 60/4 = 15. Any halfPeakWindow up to 3 stays inside the window.
    */
   protected int getOriginalPeakHeight(int color, int halfPeakWindow) {
   	int ploc = maxSignalLocs[color];
   	float sum = 0;
   	for (int i = -halfPeakWindow; i <= halfPeakWindow; i++) {
   		sum += originalPeaks[color][ploc+i];
   		if (i == 0) {
   			// Double-weight the center, if there is more than 1
   			sum += originalPeaks[color][ploc+i];
   		}
   	}

   	return((int) (sum / (2*halfPeakWindow+2)));
   }

   
   
   /**
    * Returns null when there is no peak data or when the code is rejected.
    */
   public MixedNt getHighestColor() {
   	// Goes back to the object's raw peak data
   	if (peaks == null) return null;   	
   	try {
			return(MonomerFactory.getMixedNt(baseOrder[highestBase]));
		} catch (InvalidIubCodeException e) {
			e.printStackTrace();
			return(null);
		}
   }

   public int getMaxPeakHeight() {
   	return(getOriginalPeakHeight(highestBase));
   }
   
   // Opens up an area around the center base
   public int getMaxPeakHeight(int halfPeakWindow) {
   	return(getOriginalPeakHeight(highestBase, halfPeakWindow));
   }
   

   
   /**
    * Returns originalCall when there is no data, when the primary has no local maximum, or when no
    * other base qualifies. foundThreshold needs length 1 or more. It is set only after the
    * curvature check passes.
    */
   public MixedNt callMixed(float threshold, MixedNt originalCall, float[] foundThreshold) {
   	
		// Based on the existing object's peaks data for this basecall, return a new
		//	 (possibly mixed) basecall.
		
		// If for some reason we got null data, bail.
		if (peaks == null) return originalCall;
		
		MixedNt returnCall = getHighestColor();
		
		boolean madeSecondaryCall = false;
		int secondaryBase = 0;
		
		// Weak lightning strike pattern:  If the primary color has negative curvature, see
      // if we can find another color at or above the threshold that *also* has
      // negative curvature.  If so, mixed call our way.
		
		if (!hasNegativeCurvature(highestBase)) return originalCall;
		
		foundThreshold[0] = 0;
		try {
		 	for (int i = 0; i < 4; i++) {                 
				if (i != highestBase) {
					float pkHeight = getPeakHeight(i);
					boolean hasLocalMax = hasNegativeCurvature(i);
					// The first qualifying base in A, C, G, T order wins. Only one secondary base
					// is ever added.
					if (pkHeight >= threshold && hasLocalMax) {
						returnCall = (MixedNt) returnCall.getSum(MonomerFactory.getMixedNt(baseOrder[i]));
						madeSecondaryCall = true;
						foundThreshold[0] = pkHeight;
						secondaryBase = i;
						break;
					}
				}                                                                          
			}
		} catch (InvalidIubCodeException e) {
				e.printStackTrace();
		}
		
		// A pure result means no secondary was added, so the caller's own call is kept.
		if (returnCall.isPure()) return originalCall;
		
		return returnCall;
   }
   
   /***
    * Checks whether every base contained in a mixed call has a peak at or above the threshold
    * @param mixedCall
    * @param threshold
    * @return true if all contained bases reach the threshold
    */
   public boolean hasMixedSignals(MixedNt mixedCall, float threshold) {
   	// A call that contains none of the four bases returns true.
   	boolean returnValue = true;
   	
   	try {
   		for (int i = 0; i < 4; i++) {
	   		MixedNt nt = MonomerFactory.getMixedNt(baseOrder[i]);
	   		if (mixedCall.contains(nt)) { 
		   		if (getPeakHeight(i) < threshold) {
		   			returnValue = false;
		   			break;
		   		}
	   		}
	   	}
   	} catch (InvalidIubCodeException e) {
   		e.printStackTrace();
   	}
   	
   	return returnValue;
   }
   /***
    * Calculates the peak height ratio for 2 peak base pairs
    * @param primaryPeakBase
    * @param secondaryPeakBase
    * @return ratio of peak height for base2/base1
    */
   public float getPeakHeightRatio(char primaryPeakBase, char secondaryPeakBase) {
   	int primaryIndex = getBaseIndex(primaryPeakBase);
		int secondaryIndex = getBaseIndex(secondaryPeakBase);
		float primaryHeight = getPeakHeight(primaryIndex);
		float secondaryHeight = getPeakHeight(secondaryIndex);
		if (primaryHeight > 0) {
			return secondaryHeight/primaryHeight;
		}
		return 0;
   }
   /***
    * returns index of base in baseOrder
    * @param base
    * @return the index, or -1 if the base is not in baseOrder
    */
   private int getBaseIndex(char base) {
   	for (int i = 0; i < baseOrder.length; i++) {
   		if (baseOrder[i] == base) return i;
   	}
   	return -1;
   }
   
   public String toString() {
      
      // Keeps the four-row shape when there is no data.
      if (peaks == null) return("[]\n[]\n[]\n[]\n");
      
      StringBuffer stringBuffer = new StringBuffer(pkWidth * 4 * 10);
      
      for (int i = 0; i < 4; i++) {
         stringBuffer.append("[ ");
         for (int j = 0; j < pkWidth; j++) {
            stringBuffer.append(Float.toString(peaks[i][j]));
            stringBuffer.append(j == pkWidth - 1 ? " " : ", ");
         }
         
         stringBuffer.append("]\n");
      }
      
      return stringBuffer.toString();
   }
   
   /***
    * Extract all peak values from an ElectropherogramSet
    * @param epg
    * @param esm
    * @return  an array of EpPeaks objects, one for each scan location in the mapping
    */
   public static EpPeaks[] extractPeaks(ElectropherogramSet epg,  ElectropherogramSequenceMapping esm) {
		int ploc[] = esm.getScanLocation(null);

		EpPeaks peaks[] = new EpPeaks[ploc.length];

		for (int i = 0; i < ploc.length; i++) {
			// A null epg gives entries that have no peak data rather than null entries.
			peaks[i] = new EpPeaks(epg, ploc[i]);
		}

		return peaks;
	}
   
   public int getTruePloc() {
   	return this.truePloc;
   }
   
}
