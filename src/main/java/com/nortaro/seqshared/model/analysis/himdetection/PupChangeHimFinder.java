package com.nortaro.seqshared.model.analysis.himdetection;

import com.nortaro.seqshared.model.analysis.annotation.HFManswer;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSequenceMapping;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSet;
import com.nortaro.seqshared.model.analysis.sample.EpPeaks;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

// basic idea is
//    for each called base, we load a vector with its PUP score
//
//    convolve with a step function weighted by exp(-(x-WINDOW)^2/BUCKET)
//       where BUCKET is a scaling factor that determines how smooth the transitions are
//
//    smooth the convolution with a narrower gaussian
//
// noise is estimated from a region BEFORE and a region AFTER the strongest transition.
//
// The stdev of that noise gives a noise estimate for the entire signal; the strongest transition
// is accepted as a candidate if its Z score exceeds the threshold.
//
// Once we confirm that we have a valid candidate, find the mixed bases closest to the candidate if any

public class PupChangeHimFinder implements SampleHimFinder {

    // The number of standard deviations the observed peak needs to be to be considered significant
    private static final double Z_THRESHOLD = 2.85; // corresponds to a confidence value of 99.56%

    // Half width of the step filter, in bases
    private static final double WINDOW = 28.0; // watch out for hardcoded 56

    /**
     * Must equal WINDOW. The filter length of 57 and the hardcoded 56 used for trimming both rely
     * on that value.
     */
    private static final int IWINDOW = 28; // watch out for hardcoded 56

    private static final double EPSILON1 = 10.0;

    // The number of points on each side of the peak used for the noise statistics
    private static final int NOISE_WINDOW = 200;

    // How far before the putative hypothesis site to look for mixed bases
    private static final int LOOK_AROUND_FOR_MB = 7;

    // The threshold for finding low level mixed bases after the putative HFM site
    private static final float MB_THRESHOLD = 0.2f;

    // The threshold for finding low level mixed bases before the putative HFM site
    private static final float MB_THRESHOLD_BEFORE_HIM = 0.4f;

    // Max scan for mixed bases before baling out
    private static final int MAX_SCAN_FOR_MIXED = 21;

    // Max allowed frameshift
    private static final int MAX_FRAMESHIFT = 30;

    // How many bases starting with the start of the frameshift to consider in determining the shift
    private static final int MAX_DETECTION_WINDOW= 45;


    private EpPeaks [] peaks = null;

    private double [] filter;
    private double [] smoothingFilter;

    // Build the response value once
    private static final HFManswer NO_ANSWER = new HFManswer(0,0,"",0.0,new ArrayList<NtSequence>(1));

    private static final String TEST_DIR = "E:\\testdata2.5\\PupChangeHimFinder\\";

    /**
     * Gates every file dump and console print in findHim.
     */
    private static boolean DUMP_DEBUG_INFO = false;

    private int debugIndex = 0;

    @Override
    public HFManswer findHim(NtSequence sequence, ElectropherogramSet epg, ElectropherogramSequenceMapping ploc)
    {
        peaks = EpPeaks.extractPeaks(epg,ploc);
        double pupScores [] = calcPupVector();

        if (DUMP_DEBUG_INFO)
        {
            ++debugIndex;
            writeDoubles(TEST_DIR+"pupScores_"+debugIndex+".txt",pupScores);
        }

        // Filters are built on first use and reused for later calls on this instance. peaks is
        // replaced on every call.
        if (filter == null) setupFilters();

        if (DUMP_DEBUG_INFO) writeDoubles(TEST_DIR+"filter_"+debugIndex+".txt",filter);

        double [] convolve1;
        try
        {
            convolve1 = FourierTransform.convolve(pupScores,filter);
        }
        catch (FourierTransformException fte)
        {
            return NO_ANSWER;
        }

        // The trim removes IWINDOW (28) entries from each end, leaving exactly pupScores.length
        // entries minus 56. There must be at least 56 called bases, or this allocation throws. The
        // copy also expects convolve1 to hold at least pupScores.length - 28 entries.
        double [] trimmedConvolve = new double[pupScores.length - 56];
        System.arraycopy(convolve1,IWINDOW,trimmedConvolve,0,pupScores.length-56);

        if (DUMP_DEBUG_INFO) writeDoubles(TEST_DIR+"convolve1_"+debugIndex+".txt",trimmedConvolve);

        double [] convolve2;
        try
        {
            convolve2 = FourierTransform.convolve(trimmedConvolve,smoothingFilter);
        }
        catch (FourierTransformException fte)
        {
            return NO_ANSWER;
        }

        if (DUMP_DEBUG_INFO) writeDoubles(TEST_DIR+"convolve2_"+debugIndex+".txt",convolve2);

        // We only need the max; skip sorting
        double signalMax = -1.0;
        int iSignalMax   = 0;
        // The last 28 smoothed values are never candidates. Because signalMax starts at -1.0, the
        // index stays 0 if no value exceeds -1.
        for (int i = 0; i < convolve2.length -IWINDOW; ++i)
        {
            if (convolve2[i] > signalMax)
            {
                signalMax = convolve2[i];
                iSignalMax = i;

            }
        }

        // Do we have a significant "bump".
        // Iterate outward in both directions until the signal starts rising again
        int [] peakBoundaries = new int[2];
        findPeakBoundaries(convolve2,iSignalMax,peakBoundaries);

        // Compute the expected noise outside the peak boundaries
        double noiseStatistics [] = new double[2];
        // The boundaries were found on the smoothed convolve2 and are used here as indices into
        // trimmedConvolve.
        findNoiseStatistics(trimmedConvolve,peakBoundaries,noiseStatistics);


        // Take the highest value in the probe range around the peak

        double Z = findZscore(trimmedConvolve,iSignalMax,noiseStatistics);

        if (DUMP_DEBUG_INFO)
        {
            System.out.println("noiseStatistics[0]=" + noiseStatistics[0]);
            System.out.println("noiseStatistics[1]=" + noiseStatistics[1]);
            System.out.println("Z=" + Z);
        }

        if (Z < Z_THRESHOLD) return NO_ANSWER;

        // Moves the peak from a trimmed-convolution index back to a base index, since the trim
        // dropped the first 28 entries. For example, a maximum at trimmed index 72 marks base 100.
        iSignalMax += WINDOW;

        if (DUMP_DEBUG_INFO) System.out.println("HFM is at "+iSignalMax + " bp");


        // We now have a signal-maximum base pair index. Generate the more aggressive mixed base
        // sequence
        NtSequence mbSequence = (NtSequence) CloneUniquenessManager.makeClone(sequence);

        int j = 0;
        float [] foundThreshold = new float[1];
        for (MixedNt nt : sequence)
        {
            // Only pure calls from six bases before the site onward are re-called. The stricter
            // 0.4 applies before the site and 0.2 from the site on. peaks is indexed by sequence
            // position here, so it needs one entry per base.
            if (j > iSignalMax - LOOK_AROUND_FOR_MB && nt.isPure())
            {
                // Use lower threshold for peaks after max
                float threshold = (j < iSignalMax) ?
                        MB_THRESHOLD_BEFORE_HIM : MB_THRESHOLD;

                MixedNt mbCall = peaks[j].callMixed(threshold,nt,foundThreshold);
                mbSequence.set(j,mbCall);
            }
            ++j;
        }

        if (DUMP_DEBUG_INFO)
        {
            System.out.println("original basecalls\n" + sequence);
            System.out.println("aggressive basecalls\n" + mbSequence);
        }


        // Our assumption is that the first mixed base that we see is going to be the
        // lowest frameshift. Find the first mixed base starting just before the maxPUP value
        // and then scan through subsequent mixed bases
        int fwdStart = iSignalMax - LOOK_AROUND_FOR_MB;
        // A negative start is clamped to 0, and the scan runs forward.
        int fwdIndex = findFirstMixedBaseIndex(mbSequence,
                ((fwdStart > 0) ? fwdStart : 0),1);

        if (DUMP_DEBUG_INFO)
        {
            System.out.println("noise avg = " + noiseStatistics[0]);
            System.out.println("noise std = " + noiseStatistics[1]);
            System.out.println("Z score = " + Z);
            System.out.println("fwdIndex = " + fwdIndex);
        }

        // No mixed base within 21 positions of the start means no indel is reported.
        if (fwdIndex == -1) return NO_ANSWER;

        // Okay; we are fairly confident that we have detected some kind of indel. Lets scan through the
        // sequence and see how the mixed bases look

        int [] shifts = getShiftHypotheses(mbSequence,fwdIndex);

        if (DUMP_DEBUG_INFO)
        {
            writeInts(TEST_DIR+"shifts.txt",shifts);
        }

        // Index 0 is never scored, so the search starts at 1 and the result is always at least 1.
        // The strict comparison keeps the smallest shift on ties.
        int maxShiftSignal = -1000000;
        int iMaxShiftSignal = 0;
        for (int i = 1; i < shifts.length; ++i)
        {
            if (shifts[i] > maxShiftSignal)
            {
                maxShiftSignal = shifts[i];
                iMaxShiftSignal = i;
            }
        }

        // We can now scan over the mixed bases to find the resolved bases
        // For mixed bases "behind" this one, we can attempt to "unify" the sequences by resolving
        // the degenerate bases. What we need to attempt is to find an "alignment" of out site.
        // We have
        //               ?             ?
        //    DEF-GHI-JKL-MNO-PQR-STU-VWX-YZZ
        //
        //  Given the frameshift hypothesis of +3, we can divide this into two subsequences
        //
        //    DEF-GHI-JKL-MNO-PQR-STU            #
        //           GHI-JKL-MNO-PQR-STU-VWX     #
        //
        //  and make use of the following constraints
        //
        //         MNO & PQR      =  empty set
        //         (MNO | PQR)    =  G
        //         (MNO | PQR | G)  =  S
        //
        //         S & Y          =  empty set
        //

        NtSequence dSequence = null;

        ArrayList<NtSequence> degenerateSequences = new ArrayList<NtSequence>(5);

        if (fwdIndex >= 0) iSignalMax = fwdIndex;

        if (fwdIndex >= 0)
        {
            // Covers four shift-length blocks (a, b, c and the optional e used by
            // getIndelSequence), clamped to the sequence end.
            int fwdIndexPlusDelta = fwdIndex+4*iMaxShiftSignal;
            fwdIndexPlusDelta = (fwdIndexPlusDelta <= mbSequence.size()) ?
                                        fwdIndexPlusDelta : mbSequence.size();
            NtSequence mixedSequence =
                    mbSequence.viewSubsequence(fwdIndex,fwdIndexPlusDelta);
            if (DUMP_DEBUG_INFO) System.out.println("mixedSequence = " + mixedSequence);
            dSequence = getIndelSequence(mixedSequence,iMaxShiftSignal,false);
            degenerateSequences.add(dSequence);

            // Extends the start backwards one base at a time. It stops at the first base that is
            // disjoint from the base one shift later, or when getIndelSequence finds an
            // inconsistency. The first entry in the list always comes from fwdIndex.
            for (int i = fwdIndex-1; i >= 0; --i)
            {
                mixedSequence =
                        mbSequence.viewSubsequence(i,fwdIndexPlusDelta);
                // Peek at the first base and the base one shift away to make sure they intersect
                MixedNt aNt = (MixedNt) mixedSequence.monomerAt(0);
                MixedNt bNt = (MixedNt) mixedSequence.monomerAt(iMaxShiftSignal);

                if (aNt.getIntersection(bNt).isEmpty())
                    break;

                NtSequence seq =    getIndelSequence(mixedSequence,iMaxShiftSignal,true);
                if (seq == null) break;
                degenerateSequences.add(seq);
            }

            if (DUMP_DEBUG_INFO)
            {
                System.out.println("degenerate sequences = {");
                for(NtSequence seq: degenerateSequences)
                {
                    System.out.println(seq);
                }
                System.out.println("}");
            }
        }


        if (DUMP_DEBUG_INFO)
            System.out.println("shift hypothesis = " + iMaxShiftSignal);

        // Maps Z to a confidence in [0,1). A Z exactly at the threshold (2.85) gives 1 - e^-1 ≈
        // 0.632, and Z = 5.7 gives about 0.865.
        double cv = 1.0 - Math.exp(-Z / Z_THRESHOLD);

        if (dSequence != null)
            return new HFManswer(iSignalMax,iMaxShiftSignal,dSequence.toString(),cv,degenerateSequences);
        else
            return new HFManswer(iSignalMax,iMaxShiftSignal,"", cv, degenerateSequences);
    }

    private double [] calcPupVector()
    {
        double pupScores [] = new double[peaks.length];
        for (int i = 0; i < peaks.length; ++i)
        {
            pupScores[i] = peaks[i].getPupScore();
        }
        return pupScores;
    }

    /**
     * Each boundary is the first index where the signal rises again going outward from the
     * maximum. If it never rises, the boundary falls back to the array end or 0.
     */
    private void findPeakBoundaries(double signal [], int iSignalMax, int [] boundaries)
    {
        boolean found = false;
        for(int i = iSignalMax+1; i < signal.length; ++i)
        {
            if (signal[i] > signal[i-1])
            {
                boundaries[1] = i;
                found = true;
                break;
            }
        }
        if (!found)
            boundaries[1] = signal.length-1;

        found = false;
        for(int i = iSignalMax-1; i >= 0; --i)
        {
            if (signal[i] > signal[i+1])
            {
                boundaries[0] = i;
                found = true;
                break;
            }
        }
        if (!found) boundaries[0] = 0;
    }

    private void findNoiseStatistics(double signal [], int [] peakBoundaries, double [] noiseStatistics)
    {
        double sum1 = 0.0;
        double sum2 = 0.0;

        int n = 0;
        // Takes up to 200 points left of boundaries[0] and up to 200 right of boundaries[1]; both
        // boundary points are excluded. If no points remain, the mean and deviation are 0, which
        // makes Z equal 0.
        int start = (peakBoundaries[0] < NOISE_WINDOW) ?
                            0 : peakBoundaries[0]-NOISE_WINDOW;

        // Left section of noise
        for (int i = start; i < signal.length && i < peakBoundaries[0]; ++i)
        {
            sum1 += signal[i];
            sum2 += signal[i] * signal[i];
            ++n;
        }
        // Right section of noise
        for (int i = peakBoundaries[1]+1,j = 0; i < signal.length && j < NOISE_WINDOW; ++j,++i)
        {
            sum1 += signal[i];
            sum2 += signal[i] * signal[i];
            ++n;
        }

        if (n > 0)
        {
            // These will be used in the Z score determination later on
            noiseStatistics[0] = sum1 / n;
            // Uses variance = E[x^2] - mean^2. For values 1 and 3 this gives mean 2 and E[x^2] 5,
            // so the deviation is 1. Rounding can make the difference slightly negative, giving
            // NaN. findZscore then returns 0 and no HFM is reported.
            noiseStatistics[1] = Math.sqrt((sum2/n) - (noiseStatistics[0] * noiseStatistics[0]));
        }
        else
        {
            noiseStatistics[0] = 0.0;
            noiseStatistics[1] = 0.0;
        }
    }

    private double findZscore(double signal [], int iSignalMax, double [] noiseStatistics)
    {
        // Resample the areas around the maximum SPIKE value and find the
        // maximum value in this range.
        final int WINDOW = 15;
        double maxNoisySignal = -1.0e10;
        // This local WINDOW (15) hides the class WINDOW. The scan takes the largest of 31 points
        // centred on iSignalMax and skips indices outside the array.
        for (int i = -WINDOW,index = iSignalMax-WINDOW; i <= WINDOW; ++i,++index)
        {
            if (index < 0 || index >= signal.length) continue;
            if (signal[index] > maxNoisySignal) maxNoisySignal = signal[index];
        }

        if (noiseStatistics[1] > 0.0)
        {
            return (maxNoisySignal - noiseStatistics[0]) / noiseStatistics[1];
        }
        else
        {
            return 0.0;
        }
    }

    /**
     * Builds two 57-point kernels over x = -28..28. BUCKET is 10*28*28 = 7840, and the smoothing
     * width is 784, so the smoothing gaussian is narrower. The step filter is positive for i < 28
     * and negative from i = 28 on, centre included. Both kernels are divided by the sum of their
     * gaussian weights, so smoothingFilter sums to 1.
     */
    private void setupFilters()
    {
        final int window2 = 2*IWINDOW+1;
        final double BUCKET = 10.0 * WINDOW * WINDOW;

        final double BUCKET2= BUCKET/10.0;

        double e1sum = 0.0;
        double e2sum = 0.0;

        filter = new double[window2];
        smoothingFilter = new double[window2];
        for (int i = 0; i < window2; ++i)
        {

            double x = (i - WINDOW);
            double e1 = Math.exp(-x*x /BUCKET);
            e1sum += e1;
            double e2 = Math.exp(-x*x /BUCKET2);
            e2sum += e2;

            filter[i] = i < WINDOW ? e1 : -e1;
            smoothingFilter[i] = e2;
        }

        // Normalize
        for (int i = 0; i < window2; ++i)
        {
            filter[i] /= e1sum;
            smoothingFilter[i] /= e2sum;
        }
    }

    /**
     * Scans at most 21 positions, startPos included, in the given direction. Returns -1 when
     * startPos is outside the sequence or no mixed base is found in range.
     */
    private int findFirstMixedBaseIndex(NtSequence sequence, int startPos, int direction)
    {
        int returnIndex = startPos;
        boolean found = false;
        int length = sequence.size();
        final int firstChar= 0;
        final int lastChar = sequence.size()-1;


        if (firstChar <= startPos && startPos <= lastChar)
        {
            int numScanned = 0;
            for (;
                 numScanned < MAX_SCAN_FOR_MIXED && returnIndex >= 0 && returnIndex < length &&
                         !isMixed(sequence.charAt(returnIndex));
                 returnIndex+=direction,++numScanned)
            {
            }

            if (numScanned < MAX_SCAN_FOR_MIXED && returnIndex >= 0 && returnIndex < length)
            {
                found = true;
            }
            else
            {
                returnIndex = startPos;
            }
        }
        if (!found)
            returnIndex = -1;

        return returnIndex;
    }

    /**
     * Pure bases, ambiguity codes and characters the factory rejects all count as not mixed.
     */
    private boolean isMixed(char ch)
    {
        try
        {
            MixedNt nt = MonomerFactory.getMixedNt(ch);
            return !nt.isAmbiguity() && !nt.isPure();
        }
        catch(Exception ex)
        {
            return false;
        }
    }

    /**
     * For up to 45 consecutive bases starting at fwdIndex, compares each base with the base k
     * positions later, for k = 1..30. A disjoint pair costs 2 and an overlapping pair gains 1. A
     * shift that fits all 45 bases scores 45, and each misfit lowers it by 3. Pairs that run past
     * the end are not scored, so near the end larger shifts collect fewer votes.
     */
    private int [] getShiftHypotheses (NtSequence sequence, int fwdIndex)
    {
        int shifts [] = new int[MAX_FRAMESHIFT+1];
        Arrays.fill(shifts,0);

        for (int i = 0; i < MAX_DETECTION_WINDOW; ++i)
        {
            final int firstChar= 0;
            final int lastChar = sequence.size()-1;
            if (fwdIndex > lastChar) break;

            MixedNt currentBase = (MixedNt) sequence.monomerAt(fwdIndex);
            for (int k = 1; k <= MAX_FRAMESHIFT; ++k)
            {
                int index = fwdIndex+k;
                if (firstChar <= index && index <= lastChar)
                {
                    if (currentBase.getIntersection((MixedNt)sequence.monomerAt(index)).equals(MonomerFactory.getEmptyMonomer()))
                        shifts[k] -= 2;
                    else
                        ++shifts[k];
                }
            }
            if (fwdIndex >= 0) ++fwdIndex;
        }

        return shifts;
    }

    /**
     * Splits mixedSequence into blocks of shiftSize and resolves one base per position, so the
     * result always has shiftSize bases. With fewer than 3*shiftSize bases, every position is
     * empty. The fourth block is used only when it exists and the three-block answer is still
     * mixed. With returnNullForError set, any inconsistency returns null; otherwise that position
     * gets an empty monomer.
     */
    private NtSequence getIndelSequence(NtSequence mixedSequence, int shiftSize, boolean returnNullForError)
    {
        NtSequence dSequence = new NtSequence(shiftSize);

        NtSequence eSequence = null;

        if (mixedSequence.size() >= 4*shiftSize)
        {
            eSequence = mixedSequence.viewSubsequence(3*shiftSize,4*shiftSize);
        }

        if (mixedSequence.size() >= 3*shiftSize)
        {
            NtSequence aSequence = mixedSequence.viewSubsequence(0,shiftSize);
            NtSequence bSequence = mixedSequence.viewSubsequence(shiftSize,2*shiftSize);
            NtSequence cSequence = mixedSequence.viewSubsequence(2*shiftSize,3*shiftSize);

            Iterator<MixedNt> e = null;
            if (eSequence != null)
                e = eSequence.iterator();

            Iterator<MixedNt> a = aSequence.iterator();
            Iterator<MixedNt> b = bSequence.iterator();
            Iterator<MixedNt> c = cSequence.iterator();

            while(a.hasNext())
            {
                MixedNt aNt = a.next();
                MixedNt bNt = b.next();
                MixedNt cNt = c.next();
                MixedNt fNt = getIndelBase(aNt,bNt,cNt);

                if (fNt == null)
                {
                    if (returnNullForError) return null;

                    // Use an empty monomer to represent inconsistency...if we really
                    // are in doubt
                    fNt = (MixedNt)aSequence.getEmptyMonomer();
                }

                MixedNt eNt = null;
                if (eSequence != null) eNt = e.next();

                if (!fNt.isPure() && !fNt.isEmpty() && eNt != null)
                {
                    fNt = getIndelBase(aNt,bNt,cNt,eNt);

                    if (fNt == null)
                    {
                        if (returnNullForError) return null;
                        fNt = (MixedNt)aSequence.getEmptyMonomer();
                    }

                }

                dSequence.add(fNt);
            }
        }
        else
        {
            for (int i = 0; i < shiftSize; ++i)
                dSequence.add(dSequence.getEmptyMonomer());
        }
        return dSequence;
    }

    /**
     * d = b&c (or b if they are disjoint), e = b minus d, and f = a minus e. Returns null when a
     * and e are disjoint. Example: a={A,G}, b={G,T}, c={T} gives d={T}, e={G} and f={A}.
     */
    private MixedNt getIndelBase(MixedNt aNt, MixedNt bNt, MixedNt cNt)
    {
        // These are the derived (in English) constraints for the
        // derived base

        // (D&E) != empty
        // (E&B) != empty
        // (E&A) != empty


        MixedNt dNt = bNt.getIntersection(cNt);
        if (dNt.isEmpty()) dNt = bNt;

        MixedNt eNt;
        if (bNt.getIntersection(dNt).isEmpty()) eNt = bNt;
        else                                    eNt = (MixedNt)bNt.getDifference(dNt);

        if (eNt.isEmpty())
            eNt = bNt;

        if (aNt.getIntersection(eNt).isEmpty()) return null;

        MixedNt fNt = (MixedNt)aNt.getDifference(eNt);

        if (fNt.isEmpty())
            fNt = aNt;

        return fNt;
    }

    /**
     * Same chain as the three-base version, shifted one block: h = c&g and i = c minus h, then d =
     * b&i replaces b&c.
     */
    private MixedNt getIndelBase(MixedNt aNt, MixedNt bNt, MixedNt cNt, MixedNt gNt)
    {
        // First four constraints for F can be derived from E
        //
        // (D&E) != empty
        // (E&B) != empty
        // (E&A) != empty
        //
        // L&M = empty
        // (L|M)&I = empty
        // (L|M|I)&N = empty
        // (L|M|I|N)&J = empty

        MixedNt hNt = cNt.getIntersection(gNt);
        if (hNt.isEmpty()) hNt = cNt;

        MixedNt iNt;
        if (cNt.getIntersection(hNt).isEmpty()) iNt = cNt;
        else                                    iNt = (MixedNt)cNt.getDifference(hNt);


        MixedNt dNt = bNt.getIntersection(iNt);
        if (dNt.isEmpty()) dNt = bNt;

        MixedNt eNt;
        if (bNt.getIntersection(dNt).isEmpty()) eNt = bNt;
        else                                    eNt = (MixedNt)bNt.getDifference(dNt);

        if (eNt.isEmpty())
            eNt = bNt;

        if (aNt.getIntersection(eNt).isEmpty()) return null;

        MixedNt fNt = (MixedNt)aNt.getDifference(eNt);

        if (fNt.isEmpty())
            fNt = aNt;

        return fNt;
    }

    private void writeDoubles(String fileName, double [] values)
    {
        // Debug output is silently skipped when the target directory does not exist.
        if (!(new File(fileName)).getParentFile().exists()) return;

        try
        {
            OutputStream stream = new FileOutputStream(fileName);
            PrintWriter pw = new PrintWriter(stream);
            for (int i = 0; i < values.length; ++i)
                pw.println(values[i]);
            pw.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void writeInts(String fileName, int [] values)
    {
        if (!(new File(fileName)).getParentFile().exists()) return;

        try
        {
            OutputStream stream = new FileOutputStream(fileName);
            PrintWriter pw = new PrintWriter(stream);
            for (int i = 0; i < values.length; ++i)
                pw.println(values[i]);
            pw.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
