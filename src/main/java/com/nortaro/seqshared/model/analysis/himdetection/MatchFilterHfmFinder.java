package com.nortaro.seqshared.model.analysis.himdetection;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.analysis.annotation.HFManswer;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class MatchFilterHfmFinder implements HFMfinder {

    private static final double Z_THRESHOLD = 2.85; // z-score threshold for rejecting the null hypothesis; must be non-negative
    private static final double WINDOW = 28;  // half-width of the matched filter window
    private static final int IWINDOW = (int)WINDOW;
    private static final double EPSILON1 = 10;
    private static final int NOISE_WINDOW = 200; // +/- number of bases surrounding the hfm to use for noise estimate; must be positive
    private static final int LOOK_AROUND_FOR_MB = 7;  // search range -/+ for mixed base calculations
    private static final int MAX_SCAN_FOR_MIXED = 21; // searches past this number of base pairs are considered useless and we'll abort further scanning
    private static final int MAX_FRAMESHIFT = 30;  // maximum allowed HFM frameshift, in bp
    /**
     * 45 = MAX_FRAMESHIFT (30) plus 15.
     */
    private static final int MAX_DETECTION_WINDOW = MAX_FRAMESHIFT+15;  // MAX_FRAMESHIFT plus some padding
    private static final HFManswer NO_ANSWER = new HFManswer(0, 0, "", 0.0, new ArrayList(1));
    private double[] filter;  // the matched filter signal
    private double[] smoothingFilter;  // the post-smoothing filter signal
    private final static String TEST_DIR = "E:\\testdata2.5\\PupChangeHimFinder\\";
    private static boolean DUMP_DEBUG_INFO = true; // if true, dump data to files so we can peruse intermediate results
    
    @Override
    public HFManswer findHFM(Alignment alignment, boolean [] orientationIsForward) {
        double[] mbMatrixRough = calculateMixedBaseFrequencies(alignment, orientationIsForward);
        double[] mbMatrix = mbMatrixRough;
        if (DUMP_DEBUG_INFO) {
            writeDoubles(TEST_DIR+"mbmatrixRough.txt", mbMatrixRough);
            writeDoubles(TEST_DIR+"mbmatrix.txt", mbMatrix);
        }
        
        // Abort early if there's not much data
        if (getSum(mbMatrix) < WINDOW)
            return NO_ANSWER;
        
        if (filter == null)
            setupFilters();

        if (DUMP_DEBUG_INFO)
            writeDoubles(TEST_DIR+"filter.txt", filter);
            
        // Compute matched filter
        double[] convolve1;
        try {
            convolve1 = FourierTransform.convolve(mbMatrix, filter);
        }
        catch (FourierTransformException fte) {
            return NO_ANSWER;
        }

        // Throw away the filter edge regions of the post matched filter signal
        double[] trimmedConvolve = new double[mbMatrix.length-2*IWINDOW];
        System.arraycopy(convolve1, IWINDOW, trimmedConvolve, 0, mbMatrix.length-2*IWINDOW);
        
        if (DUMP_DEBUG_INFO)
            writeDoubles(TEST_DIR+"convolve1.txt", trimmedConvolve);
            
        // Perform post-smoothing
        double[] convolve2;
        try {
            convolve2 = FourierTransform.convolve(trimmedConvolve, smoothingFilter);
        }
        catch (FourierTransformException fte) {
            return NO_ANSWER;
        }
        
        // Find maximum value in signal
        if (DUMP_DEBUG_INFO)
            writeDoubles(TEST_DIR+"convolve2.txt", convolve2);
        double signalMax = -1;
        int iSignalMax = 0;
        // The last WINDOW samples are never chosen. If no sample exceeds -1, iSignalMax stays 0.
        for (int i = 0; i < convolve2.length-WINDOW; i++)
            if (convolve2[i] > signalMax) {
                signalMax = convolve2[i];
                iSignalMax = i;
            }
            
        // Find boundaries of peak
        int[] peakBoundaries = new int[2];
        findPeakBoundaries(convolve2, iSignalMax, peakBoundaries);
            
        // Calculate noise statistics
        double[] noiseStatistics = new double[2];
        findNoiseStatistics(trimmedConvolve, peakBoundaries, noiseStatistics);
        
        // Calculalte z-score
        double Z = findZscore(trimmedConvolve, iSignalMax, noiseStatistics);
        if (DUMP_DEBUG_INFO) {
            System.out.println("noiseStatistics[0]="+noiseStatistics[0]);
            System.out.println("noiseStatistics[1]="+noiseStatistics[1]);
            System.out.println("Z="+Z);
        }
        
        // If z-score below threshold, return negative answer
        if (Z < Z_THRESHOLD)
            return NO_ANSWER;
        
        // We have a hit so compute hypothesized hfm index in the alignment
        iSignalMax += IWINDOW;  // fix up for adjustment of post-matched filter signal
        
        if (DUMP_DEBUG_INFO)
            System.out.println("HFM is at "+iSignalMax+" bp");
        
        // The forward scan starts 7 columns left of the peak and moves right. The reverse scan
        // starts 7 columns right and moves left. Both starts are clamped to [0, length].
        int fwdStart = iSignalMax-LOOK_AROUND_FOR_MB;
        int revStart = iSignalMax+LOOK_AROUND_FOR_MB;
        int fwdIndex = findFirstMixedBaseIndex(alignment, orientationIsForward, fwdStart > 0 ? fwdStart : 0, 1);
        int revIndex = findFirstMixedBaseIndex(alignment, orientationIsForward, revStart < alignment.getLength() ? revStart : alignment.getLength(), -1);
        if (DUMP_DEBUG_INFO) {
            System.out.println("noise avg = " + noiseStatistics[0]);
            System.out.println("noise std = " + noiseStatistics[1]);
            System.out.println("Z score = " + Z);
            System.out.println("fwdIndex = " + fwdIndex);
            System.out.println("revIndex = " + revIndex);
        }
        
        // If neither of the mixed bases we're analyzing are mixed, suggest this is a false positive
        //    and return a negative answer.
        if (fwdIndex == -1 && revIndex == -1)
            return NO_ANSWER;
        
        // Compute hypotheses for the size of the extra base pairs
        int [] shiftHypotheses = getShiftHypotheses(alignment, orientationIsForward, fwdIndex, revIndex);
        if (DUMP_DEBUG_INFO)
            writeInts(TEST_DIR+"shifts.txt", shiftHypotheses);
        int maxShiftSignal = -1000000;
        int iMaxShiftSignal = 0;
        // Index 0 is never scored, so it is skipped. Strict > keeps the smallest shift on ties.
        // The -1000000 start lies below any reachable score.
        for (int i = 1; i < shiftHypotheses.length; i++)
            if (shiftHypotheses[i] > maxShiftSignal) {
                maxShiftSignal = shiftHypotheses[i];
                iMaxShiftSignal = i;
            }
            
        // Calculate degenerate indel sequence
        NtSequence dSequence = null;
        ArrayList degenerateSequences = new ArrayList(5);
        // The indel sequence is derived only for single-read alignments. Otherwise dSequence stays
        // null and an empty string is reported.
        if (alignment.getNumSequences() == 1) { // this analysis requires only one sequence in the alignment --- if not, then short-circuit and return an empty (non-null) sequence
            // Determine starting position of alignment of indel
            if (orientationIsForward[0]) {
                if (fwdIndex >= 0)
                    iSignalMax = fwdIndex;
            }
            else {
                if (revIndex >= 0)
                    iSignalMax = revIndex;
            }
            
            if (orientationIsForward[0] && fwdIndex >= 0) {
                NtSequence sampleSequence = (NtSequence)alignment.getSequence(0).getSequence();
                // Deal with the first (and most likely answer) of the pile-of-base-pairs analysis
                int fwdIndexPlusDelta = fwdIndex + 3*iMaxShiftSignal;
                if (fwdIndexPlusDelta <= sampleSequence.size()) {
                    NtSequence mixedSequence = sampleSequence.viewSubsequence(fwdIndex, fwdIndexPlusDelta);
                    if (DUMP_DEBUG_INFO)
                        System.out.println("mixedSequence = " + mixedSequence);
                    dSequence = getIndelSequence(mixedSequence, iMaxShiftSignal, false);
                    degenerateSequences.add(dSequence);
                    
                    // Do it again --- this time, look for appropriate match elsewhere in the sequence
                    for (int i = fwdIndex-1; i >= 0; i--) {
                        mixedSequence = sampleSequence.viewSubsequence(i, fwdIndexPlusDelta);
                        MixedNt aNt = (MixedNt)mixedSequence.monomerAt(0);
                        MixedNt bNt = (MixedNt)mixedSequence.monomerAt(iMaxShiftSignal);
                        if (aNt.getIntersection(bNt).isEmpty()) {
                            break;
                        }
                        else {
                            NtSequence sequence = getIndelSequence(mixedSequence, iMaxShiftSignal, true);
                            if (sequence == null)
                                break;
                            degenerateSequences.add(sequence);
                        }
                    }
                   
                    if (DUMP_DEBUG_INFO) {
                        System.out.println("degenerate sequences = {");
                        for (Iterator i = degenerateSequences.iterator(); i.hasNext(); )
                            System.out.println((NtSequence)i.next());
                        System.out.println("}");
                    }
                }
            }
        }
        
        if (DUMP_DEBUG_INFO)
            System.out.println("shift hypothesis = "+iMaxShiftSignal);
        
        // The reported position is the mixed-base index when one was found, else the peak column.
        // Confidence is always 1.0.
        return dSequence == null
             ? new HFManswer(iSignalMax, iMaxShiftSignal, "", 1.0, degenerateSequences)
             : new HFManswer(iSignalMax, iMaxShiftSignal, dSequence.toString(), 1.0, degenerateSequences);
    }

    /**
     * Scores each frameshift 1..MAX_FRAMESHIFT over MAX_DETECTION_WINDOW (45) anchor steps. At
     * each step the forward anchor moves right and the reverse anchor moves left. A read is
     * compared only against its own anchor, and only while it covers it: +1 when the anchor base
     * overlaps the base k away, -2 when they share nothing.
     */
    private int [] getShiftHypotheses(Alignment alignment, boolean[] orientationIsForward, int fwdIndex, int revIndex) {
        // Sized 31 so that index k is the shift in bp. Index 0 is never written.
        int [] shiftHypotheses = new int[MAX_FRAMESHIFT+1];  // include off-by-one at index=0
        Arrays.fill(shiftHypotheses, 0);
        
        for (int i = 0; i < MAX_DETECTION_WINDOW; i++) {
            // For every sequence in the alignment
            int n=0;
            for (Iterator j = alignment.iterator(); j.hasNext(); ) {
                AlignedSequence aSeq = (AlignedSequence)j.next();

                // Determine if it's contributing to this calculation        
                if (orientationIsForward[n] && fwdIndex < 0 || !orientationIsForward[n] && revIndex < 0) {
                    // n must follow the iterator position, so every skip path increments it before
                    // continuing.
                    n++;
                    continue;
                }
                
                // Find bounds on sequence
                int firstChar = aSeq.getFirstMonomerIndex();
                int lastChar = aSeq.getLastMonomerIndex();
                
                // Determine if it's contributing to this calculation
                if (orientationIsForward[n]) {
                    if (fwdIndex < firstChar || fwdIndex > lastChar) {
                        n++;
                        continue;
                    }
                    else {
                        // check first entry for adjacent base pair mismatch
                        MixedNt currentBase = (MixedNt)aSeq.monomerAt(fwdIndex);
                        for (int k=1; k <= MAX_FRAMESHIFT; k++) {
                            int index = fwdIndex+k;
                            if (firstChar <= index && index <= lastChar) {
                                if (currentBase.getIntersection((MixedNt)aSeq.monomerAt(index)).equals(MonomerFactory.getEmptyMonomer()))
                                    shiftHypotheses[k] -= 2; // mismatches weigh more than matches
                                else
                                    shiftHypotheses[k] += 1;
                            }
                        }
                    }
                }
                    
                else {
                    if (revIndex < firstChar || revIndex > lastChar) {
                        n++;
                        continue;
                    }
                    else {
                        // check first entry for adjacent base pair mismatch
                        MixedNt currentBase = (MixedNt)aSeq.monomerAt(revIndex);
                        for (int k=1; k <= MAX_FRAMESHIFT; k++) {
                            int index = revIndex-k;
                            if (firstChar <= index && index <= lastChar) {
                                if (currentBase.getIntersection((MixedNt)aSeq.monomerAt(index)).equals(MonomerFactory.getEmptyMonomer()))
                                    shiftHypotheses[k] -= 2; // mismatches weigh more than matches
                                else
                                    shiftHypotheses[k] += 1;
                            }
                        }
                    }
                }
                n++;
            }
            
            // Update search point
            if (fwdIndex >= 0)
                fwdIndex++;
            if (revIndex >= 0)
                revIndex--;
        }
        return shiftHypotheses;
    }

    /**
     * Scans reads whose orientation matches direction (1 forward, -1 reverse) and that cover
     * startPos. It returns the first mixed column within 21 steps in the first such read that has
     * one, and -1 if none does. Each read's scan restarts from startPos.
     */
    private int findFirstMixedBaseIndex(Alignment alignment, boolean[] orientationIsForward, final int startPos, final int direction) {
        int returnIndex = startPos;
        int length = alignment.getLength();
        boolean found=false;
        int j = 0;
        for (Iterator i = alignment.iterator(); i.hasNext(); ) {
            AlignedSequence aSeq = (AlignedSequence)i.next();

            // Discard contributions from wrong sense
            if (orientationIsForward[j] != (direction == 1)) {
                j++;
                continue;
            }

            // Find bounds on sequence
            int firstChar = aSeq.getFirstMonomerIndex();
            int lastChar = aSeq.getLastMonomerIndex();

            // Discard contributions from sequences not having data at the starting location
            if (startPos < firstChar || startPos > lastChar) {
                j++;
                continue;
            }
            
            // Find first mixed base in appropriate direction
            int numScanned = 0;
            while (numScanned < MAX_SCAN_FOR_MIXED && 
                    returnIndex >= 0 && returnIndex < length && 
                    !isMixed(aSeq.charAt(returnIndex))) {
                returnIndex += direction;
                numScanned++;
            }
           // Hitting the scan limit or the alignment edge counts as not found for this read.
           if (numScanned >= MAX_SCAN_FOR_MIXED || 
                    returnIndex < 0 || returnIndex >= length) // nothing found here, restart from the start position for the next sequence
                returnIndex = startPos;
            else {
                found=true;
                break;
            }
            j++;
        }
        if (!found)
            returnIndex = -1;
        return returnIndex;
    }

    private double[] calculateMixedBaseFrequencies(Alignment alignment, boolean[] orientationIsForward) {
        int length = alignment.getLength();
        double [] forwardCount = new double[length];
        double [] reverseCount = new double[length];
        int [] numForward = new int[length];
        int [] numReverse = new int[length];
        Arrays.fill(forwardCount, 0.0);
        Arrays.fill(reverseCount, 0.0);
        Arrays.fill(numForward, 0);
        Arrays.fill(numReverse, 0);
        
        int j=0;
        for (Iterator i = alignment.iterator(); i.hasNext(); ) {
            AlignedSequence aSeq = (AlignedSequence)i.next();
            int l=0;
            for (Iterator k = aSeq.iterator(); k.hasNext(); ) {
                MixedNt nt = (MixedNt)k.next();
                if (nt.isSpace()) {
                    l++;
                    continue;
                }
                double value = getValueForNt(nt);
                if (orientationIsForward[j]) {
                    forwardCount[l] += value;
                    numForward[l]++;
                }
                else {
                    // Reverse reads count negatively, so a mixed forward column raises the summed
                    // signal and a mixed reverse column lowers it. Example: two forward reads (one
                    // mixed, one pure) give 0.5, one tri-allelic reverse read gives -2, and the
                    // column sums to -1.5.
                    reverseCount[l] -= value; // this is minus so we can add without flipping separately and without memory hit
                    numReverse[l]++;
                }
                
                l++;
            }
            j++;
        }
        
        // Weight by number of reads
        for (j = 0; j < length; j++) {
            // Dividing by read count keeps forward values in [0,2] and reverse values in [-2,0].
            // Columns without reads stay 0.
            if (numForward[j] > 0)
                forwardCount[j] /= numForward[j];
            if (numReverse[j] > 0)
                reverseCount[j] /= numReverse[j];
        }
        
        // Sum forward and reverse signals.
        double [] sumSignal = new double[length];
        for (j = 0; j < length; j++)
            sumSignal[j] = forwardCount[j] + reverseCount[j];
            
        return sumSignal;
    }

    private double getSum(final double [] values) {
        double sum = 0;
        for (int i = 0; i < values.length; i++)
            sum += values[i];
        return sum;
    }

    private double getValueForNt(final MixedNt nt) {
        if (nt.isPure())
            return 0;
        else if (nt.isTriAllelic())
            return 2;
        else
            return 1;
    }

    /**
     * Walks outward from the peak until the signal rises again. That first rising sample is the
     * boundary, and it defaults to the array ends.
     */
    private void findPeakBoundaries(final double[] signal, final int iSignalMax, int[] boundaries) {
        // Find locations of local minimas about maximum element in signal
        boolean found=false;
        for (int i = iSignalMax+1; i < signal.length; i++) {
            if (signal[i] > signal[i-1]) {
                boundaries[1] = i;
                found=true;
                break;
            }
        }
        if (!found)
            boundaries[1] = signal.length-1;
            
        found=false;
        for (int i = iSignalMax-1; i >= 0; i--)
            if (signal[i] > signal[i+1]) {
                boundaries[0] = i;
                found=true;
                break;
            }
        if (!found)
            boundaries[0] = 0;
    }



    /**
     * Uses up to NOISE_WINDOW samples on each side, excluding the range from boundaries[0] through
     * boundaries[1]. The standard deviation is computed as sqrt(E[x²] - mean²). If rounding makes
     * the radicand negative, the result is NaN, and findZscore then returns 0.
     */
    private void findNoiseStatistics(final double[] signal, final int[] peakBoundaries, double[] noiseStatistics) {
        double sum1=0;
        double sum2=0;
        int n=0;
        // Compute noise statistics: note the use of peakBoundaries
        int start = peakBoundaries[0] < NOISE_WINDOW ? 0 : peakBoundaries[0] - NOISE_WINDOW; 
        for (int i = start; i < signal.length && i < peakBoundaries[0]; i++) {
            sum1 += signal[i];
            sum2 += signal[i] * signal[i];
            n++;
        }
        for (int i = peakBoundaries[1]+1, j=0; i < signal.length && j < NOISE_WINDOW; i++, j++) {
            sum1 += signal[i];
            sum2 += signal[i] * signal[i];
            n++;
        }
        if (n > 0) {
            noiseStatistics[0] = sum1/n;
            noiseStatistics[1] = Math.sqrt(sum2/n - noiseStatistics[0]*noiseStatistics[0]);
        }
        else {
            noiseStatistics[0] = 0;
            noiseStatistics[1] = 0;
        }
    }

    private double findZscore(final double[] signal, final int iSignalMax, double[] noiseStatistics) {
        // Calculate max signal over 'small' window about HFM location
        final int WINDOW = 15;
        double maxNoisySignal = -1.e10;
        for (int i = -WINDOW, index=iSignalMax-WINDOW; i <= WINDOW; i++, index++)
            if (index >= 0 && index < signal.length && signal[index] > maxNoisySignal)
                maxNoisySignal = signal[index];
        
        double Z = 0;
        if (noiseStatistics[1] > 0)
            Z = (maxNoisySignal - noiseStatistics[0]) / noiseStatistics[1];
        return Z;
    }

    private void setupFilters() {
        // Setup the matched filter
        int window2 = 2*IWINDOW+1;
        double e1sum = 0;
        double e2sum = 0;
        filter = new double[window2];
        smoothingFilter = new double[window2];
        for (int i = 0; i < window2; i++) {
            double x = i - WINDOW;
            // Both kernels are Gaussians in x = i - 28. The matched filter uses variance-like
            // scale 28*28*10 = 7840 and the smoother uses 784, so at x = 28 e1 = exp(-0.1) ≈ 0.905
            // and e2 = exp(-1) ≈ 0.368. The int product is formed first, and the division is in
            // double because x is double.
            double e1 = Math.exp(-x*x/(IWINDOW*IWINDOW*10));
            e1sum += e1;
            double e2 = Math.exp(-x*x/(IWINDOW*IWINDOW));
            e2sum += e2;
            // Taps 0..27 are positive and taps 28..56, including the centre, are negative, so the
            // filter responds to a step in mixed-base level rather than to a flat plateau.
            filter[i] = i < WINDOW ? e1 : -e1;
            smoothingFilter[i] = e2;
        }
        for (int i = 0; i < window2; i++) {
            // After this the absolute filter taps sum to 1 and the smoothing taps sum to 1, so
            // smoothing keeps the signal's level.
            filter[i] /= e1sum;
            smoothingFilter[i] /= e2sum;
        }
    }

    /**
     * True only for codes that are neither pure nor ambiguity. Any lookup exception counts as not
     * mixed.
     */
    private boolean isMixed(char ch) {
         try {
            MixedNt nt = MonomerFactory.getMixedNt(ch);
            return !nt.isAmbiguity() && !nt.isPure();
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Splits the view into blocks a, b and c of shiftSize. Per position, d is the overlap of b and
     * c, e is b minus d, and the result is a minus e. Each step falls back to the whole base when
     * its set operation comes out empty. An input shorter than 3*shiftSize yields shiftSize empty
     * monomers.
     */
    private NtSequence getIndelSequence(NtSequence mixedSequence, int shiftSize, boolean returnNullForError) {
        NtSequence dSequence = new NtSequence(shiftSize);
        if (mixedSequence.size() >= 3*shiftSize) {
            NtSequence aSequence = mixedSequence.viewSubsequence(0, shiftSize);
            NtSequence bSequence = mixedSequence.viewSubsequence(shiftSize, 2*shiftSize);
            NtSequence cSequence = mixedSequence.viewSubsequence(2*shiftSize, 3*shiftSize);
            Iterator a = aSequence.iterator();
            Iterator b = bSequence.iterator();
            Iterator c = cSequence.iterator();
            while (a.hasNext()) {
                MixedNt aNt = (MixedNt)a.next();
                MixedNt bNt = (MixedNt)b.next();
                MixedNt cNt = (MixedNt)c.next();
                MixedNt dNt = bNt.getIntersection(cNt);
                if (dNt.isEmpty())
                    dNt = bNt;
                MixedNt eNt;
                if (bNt.getIntersection(dNt).isEmpty())
                    eNt = bNt;
                else
                    eNt = (MixedNt)bNt.getDifference(dNt);
                if (eNt.isEmpty())
                    eNt = bNt;
                MixedNt fNt;
                // When a shares nothing with e, the result is either null, so the caller's
                // leftward extension stops, or an empty monomer in that position.
                if (aNt.getIntersection(eNt).isEmpty())
                    if (returnNullForError)
                        return null;
                    else
                        fNt = (MixedNt)aSequence.getEmptyMonomer();
                else {
                    fNt = (MixedNt)aNt.getDifference(eNt);
                    if (fNt.isEmpty())
                        fNt = aNt;
                }
                
                dSequence.add(fNt);
            }
        }
        else
            for (int i = 0; i < shiftSize; i++)
                dSequence.add(dSequence.getEmptyMonomer());
        return dSequence;
    }

    // Given a window size, computes a boxcar average. NOTE that filter size must be odd.
    private double[] boxcarAverage(final double[] vector, final int window) {
        // At the edges only in-range samples are averaged, so window 5 at i = 0 averages 3 values.
        int halfWindow = (window-1)/2;
        double[] average = new double[vector.length];
        for (int i = 0; i < vector.length; i++) {
            int n=0;
            double sum=0;
            for (int j = -halfWindow; j <= halfWindow; j++) {
                int index = i + j;
                if (index >= 0 && index < vector.length) {
                    sum += vector[index];
                    n++;
                }
            }
            if (n > 0)
                average[i] = sum / n;
            else
                average[i] = 0;
        }
        return average;
    }

    /**
     * Writes one value per line. Any exception is printed and swallowed, so a failed write does
     * not change findHFM's result.
     */
    private void writeDoubles(String fileName, double[] values) {
        try {
            OutputStream stream = new FileOutputStream(fileName);
            PrintWriter pw = new PrintWriter(stream);
            for (int i = 0; i < values.length; i++)
                pw.println(values[i]);
            pw.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void writeInts(String fileName, int[] values) {
        try {
            OutputStream stream = new FileOutputStream(fileName);
            PrintWriter pw = new PrintWriter(stream);
            for (int i = 0; i < values.length; i++)
                pw.println(values[i]);
            pw.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
