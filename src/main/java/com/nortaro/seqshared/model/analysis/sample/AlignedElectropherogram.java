package com.nortaro.seqshared.model.analysis.sample;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.primitives.Interval;

/**
 * An Electropherogram with space markers inserted into it, where space markers
 * indicate a gap in an alignment.
 */

public class AlignedElectropherogram extends Electropherogram
{
    /**
     * Each base and each alignment gap gets SPACING output samples. With 100 peaks and 5 gaps the
     * signal has (100 + 5) * 13 = 1365 samples.
     */
    static private final int SPACING = 13;
    private int[] gapIndices;

    /**
     * Constructor1.
     *
     * @param originalEpg - Electropherogram with original values set -
     *        no smoothing.
     * @param ploc - peak locations for original electropherogram
     * @param alignedSequence sequence along which to align the
     *        origianl sequence
     * @param clearRange the extent of the part of the original
     *        sequence that is to be aligned with the rest of the
     *        sequence
     */
    public AlignedElectropherogram(Electropherogram originalEpg,
                                   ElectropherogramSequenceMapping ploc,
                                   AlignedSequence alignedSequence,
                                   Interval clearRange)
    {
        super(originalEpg.getDyeChar());
        AlignedSequence alignedSeq =
                  (AlignedSequence)CloneUniquenessManager.makeClone(alignedSequence);
        // trimEnds is applied to the result of makeClone rather than to alignedSequence.
        alignedSeq.trimEnds();
        int numChars = alignedSeq.getNumChars();
        int[] spaces = alignedSeq.getSpaces();
        int origLength = alignedSeq.getSequence().size();
        int plocLength = ploc.getSize();
        int alignedLength = (plocLength + alignedSeq.getNumSpaces()) * SPACING;
        int gapIndex = 0;
        gapIndices = new int[alignedSeq.getNumSpaces()];
        int spaceIndex = 0;
        int origIndex = 0;
        int alignIndex = 0;
        int alignStartIndex = 0;
        int[] locs = ploc.getScanLocation(null);
        m_signalData = new int[alignedLength];

        // Before clear range:
        while (origIndex < clearRange.getLocOnParent())
        {
            // Each peak's window runs from the midpoint with the previous peak to just before the
            // midpoint with the next. The first window starts at scan 0 and the last ends at the
            // end of the signal. With peaks at 100, 120 and 140, the middle peak gets scans 110 to
            // 129, resampled into 13 samples.
            int currLoc = locs[origIndex];
            int prevLoc, nextLoc;
            if (origIndex > 0)
            {
                prevLoc = (locs[origIndex-1] + currLoc)/2;
            }
            else
            {
                prevLoc = 0;
            }
            if (origIndex < plocLength - 1)
            {
                nextLoc = (locs[origIndex+1] + currLoc)/2;
            }
            else
            {
                nextLoc = originalEpg.m_signalData.length - 1;
            }
            interpolate(m_signalData, alignStartIndex,
                        alignStartIndex + SPACING - 1, originalEpg.m_signalData,
                        prevLoc, nextLoc - 1);
            alignStartIndex += SPACING;
            origIndex++;
        }

        // On or after clear range:
        while (alignIndex < numChars)
        {
            if (spaceIndex < spaces.length &&
                spaces[spaceIndex] == alignIndex)
            {
                // Insert space
                int currLoc = (locs[origIndex-1] + locs[origIndex])/2;
                // A gap slot repeats the single scan midway between the surrounding peaks. With
                // sStart equal to sEnd the step is 0, so all 13 samples take that value. This
                // needs origIndex to be at least 1 and below plocLength, so a gap cannot fall
                // before the first peak or after the last.
                interpolate(m_signalData, alignStartIndex,
                            alignStartIndex + SPACING - 1, originalEpg.m_signalData,
                            currLoc, currLoc);
                // gapIndices holds the first output sample of each gap slot, in order.
                gapIndices[gapIndex++] = alignStartIndex;
                alignStartIndex += SPACING;
                spaceIndex++;
            }
            else
            {
                int currLoc = locs[origIndex];
                int prevLoc, nextLoc;
                if (origIndex > 0)
                {
                    prevLoc = (locs[origIndex-1] + currLoc)/2;
                }
                else
                {
                    prevLoc = 0;
                }
                if (origIndex < plocLength - 1)
                {
                    nextLoc = (locs[origIndex+1] + currLoc)/2;
                }
                else
                {
                    nextLoc = originalEpg.m_signalData.length - 1;
                }
                interpolate(m_signalData, alignStartIndex,
                            alignStartIndex + SPACING - 1, originalEpg.m_signalData,
                            prevLoc, nextLoc - 1);
                alignStartIndex += SPACING;
                origIndex++;
            }
            alignIndex++;
        }

        // After last original sequence char:
        while (origIndex < ploc.getSize())
        {
            int currLoc = locs[origIndex];
            int prevLoc, nextLoc;
            if (origIndex > 0)
            {
                prevLoc = (locs[origIndex-1] + currLoc)/2;
            }
            else
            {
                prevLoc = 0;
            }
            if (origIndex < plocLength - 1)
            {
                nextLoc = (locs[origIndex+1] + currLoc)/2;
            }
            else
            {
                nextLoc = originalEpg.m_signalData.length - 1;
            }
            interpolate(m_signalData, alignStartIndex,
                        alignStartIndex + SPACING - 1, originalEpg.m_signalData,
                        prevLoc, nextLoc - 1);
            alignStartIndex += SPACING;
            origIndex++;
        }
        // Statistics are computed only after the whole signal is filled.
        computeMaxMinAve();
    }

    static public int getSpacing()
    {
        return SPACING;
    }

    public int[] getGapIndices()
    {
        return gapIndices;
    }

    /**
     * Get an ElectropherogramSequenceMapping that represents this
     * aligned electropherogram.
     */
    static public ElectropherogramSequenceMapping getElectropherogramSequenceMapping(int plocLength,
                                  AlignedSequence alignedSequence,
                                  Interval clearRange)
    {
        AlignedSequence alignedSeq =
                  (AlignedSequence)CloneUniquenessManager.makeClone(alignedSequence);
        alignedSeq.trimEnds();
        int[] spaces = alignedSeq.getSpaces();
        int numChars = alignedSeq.getNumChars();
        // Peaks use the same slots as the constructor, each placed at the centre of its 13-sample
        // slot, and a gap advances one slot without a peak. One gap after the first base gives
        // locations 6, 32, 45 and so on.
        int[] scanLocations = new int[plocLength];
        int spaceIndex = 0;
        int seqIndex = 0;
        int sequenceIndex = 0;
        int currLoc = 6; // center of the first SPACING-wide slot

        // Before clear range:
        while (sequenceIndex < clearRange.getLocOnParent())
        {
            scanLocations[sequenceIndex] = currLoc;
            currLoc += SPACING;
            sequenceIndex++;
        }

        // On or after clear range:
        while (seqIndex < numChars)
        {
            if (spaceIndex < spaces.length &&
                spaces[spaceIndex] == seqIndex)
            {
                // Insert space
                currLoc += SPACING;
                spaceIndex++;
            }
            else
            {
                scanLocations[sequenceIndex] = currLoc;
                currLoc += SPACING;
                sequenceIndex++;
            }
            seqIndex++;
        }

        // After last original sequence char:
        while (sequenceIndex < plocLength)
        {
            scanLocations[sequenceIndex] = currLoc;
            currLoc += SPACING;
            sequenceIndex++;
        }
        return new ElectropherogramSequenceMapping(scanLocations);
    }

    /**
     * Linearly resamples source[sStart..sEnd] (inclusive) into
     * dest[dStart..dEnd] (inclusive).
     */
    private void interpolate(int[] dest, int dStart, int dEnd,
                                   int[] source, int sStart, int sEnd)
    {
        double origLength = (double)sEnd - (double)sStart + 1.0;
        double newLength = (double)dEnd - (double)dStart + 1.0;
        if (newLength == 0.0)
        {
            // Force middle value to be average of start and end:
            dest[dStart] = (int)(((double)source[sStart] +
                                  (double)source[sEnd])/2.0);
            return;
        }
        // Resampling source 110..129 (20 scans) into 13 samples gives a step of 19/12, about 1.58.
        // Sample 1 then blends source[111] and source[112], with weight 0.58 on the latter. The
        // int cast truncates toward zero.
        final double space = (origLength - 1)/(newLength - 1);

        // Set the start and end point of source to the start and end
        // point of sink, don't interpolate exactly at those points,
        // otherwise you lose a point (since the lower side could
        // interpolate to value_n, and the upper side to value_n+1).
        dest[dStart] = source[sStart];
        // Both endpoints are copied exactly rather than interpolated.
        dest[dEnd] = source[sEnd];
        for (int i = 1; i < newLength - 1; i++)
        {
            final double sampZ = i*space;
            final int intSampZ = (int)sampZ;
            final int xP = intSampZ + 1;
            final double xa = sampZ - intSampZ;
            final double ya = source[intSampZ + sStart];
            final double yb = source[xP + sStart];
            final double d = yb-ya;
            dest[i + dStart] = (int)(ya + d*xa);
        }
    }

    @Override
    public String toString()
    {
        // Initial capacity assumes about 5 characters per value.
        StringBuffer stringBuffer = new StringBuffer(5 * m_signalData.length);
        for (int i = 0; i < m_signalData.length; i++)
        {
            stringBuffer.append(m_signalData[i]);
            stringBuffer.append("\n");
        }
        return stringBuffer.toString();
    }

}
