/*
 * Builds a consensus sequence from an alignment of sequencing reads, one column at a time, and
 * lists how each read differs from it. The consensus is built from each read's base calls,
 * confidence values and electropherogram peak shapes. getCalledConsensus first calls
 * findRangesAndMixedBaseNoise to get each read's covered range, smoothed mixed-base noise and
 * smoothed confidence. It then walks every alignment column, fills one shared PositionInfoList
 * with a PositionInfo per covering read, and hands it to a NoEpColumnCaller. That caller may
 * rewrite read calls into mixed bases using EpPeaks, weighs the calls per strand and returns a
 * base code and bounded confidence. Columns voted as gaps become spaces of the returned
 * AlignedSequence, which getEdits then compares with each read.
 */
package com.nortaro.seqshared.model.analysis.assembly;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequenceIterator;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.analysis.comparer.Comparer;
import com.nortaro.seqshared.model.analysis.comparer.variants.Variant;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSequenceMapping;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSet;
import com.nortaro.seqshared.model.biology.InvalidIubCodeException;
import com.nortaro.seqshared.model.biology.Monomer;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;
import com.nortaro.seqshared.model.core.primitives.Range;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RQ_ConCaller implements ConsensusCallingAlgorithm {

   /**
    * Width of the boxcar used to smooth mixed-base noise; 13 gives a half window of 6 positions on
    * each side.
    */
   protected int mbNoiseWindow = 13;
   /**
    * Seven smoothing weights for confidence values, so the half window is 3. The centre position
    * has weight 2, its direct neighbours 1, and the outer positions 0.5 and 0.2.
    */
   protected float[] cvWeightVector = {0.2F, 0.5F, 1F, 2F, 1F, 0.5F, 0.2F};
   /**
    * Boost for pure or space calls when NoEpColumnCaller weighs votes. Its inverse scales down
    * mixed groups when getDisagreeingConfidence scores a pure call.
    */
   protected float epsilon = 1.67F;
   /**
    * Sample-index distance at or beyond which two same-strand reads count as fully independent in
    * getAllAgreeConfidence.
    */
   protected int deltaMax = 100;
   /**
    * Floor for disagreeing confidence and for the rescaled confidence from
    * boundConfidenceValue(MixedNt, int).
    */
   protected int lowestDisagreeingCv = 3;
   /**
    * Cap applied by both boundConfidenceValue methods.
    */
   protected int cvUpperLimit = 50;
   /**
    * Multiplier on the winning group's confidence before the other groups' confidence is
    * subtracted.
    */
   protected float zeta = 1.2F;
   /**
    * Peak-height threshold for mixed-base calls. Both constructors overwrite it from the
    * parameters object.
    */
   protected float beta = 0.15F;
   /**
    * Confidence multiplier for a read rewritten to a mixed call is intercept + slope * (observed -
    * threshold) / (1 - threshold). This runs from 0.3 at the threshold up to 1.0 at a peak height
    * of 1.
    */
   protected float betaLowerConfidenceIntercept = 0.3F;
   protected float betaLowerConfidenceSlope = 0.7F;
   /**
    * Peak-height threshold that doSanityCheck requires for every base of a mixed consensus call in
    * every read.
    */
   protected float phi = 0.06F;
   /**
    * Blends how much of a mixed read call's weight stays on the mixed code as local noise rises.
    */
   protected float eta = 0.4F;
   /**
    * A third base needs only threshold / (1 + 0.5), two thirds of the second-base threshold.
    */
   protected float tripleBaseSensitivity = 0.5F;
   /**
    * The intercept makes the scale factor 0.9 at a value of 3. For a pure call of 30 the factor is
    * about 1.206, so 30 is rescaled to 24.
    */
   protected float pureBaseRescalingSlope = 0.0113402065F;
   protected float pureBaseRescalingIntercept = 0.9F-3*pureBaseRescalingSlope;
   /**
    * The intercept makes the scale factor 1.0 at a value of 3. For a mixed call of 30 the factor
    * is about 1.557, so 30 is rescaled to 19.
    */
   protected float mixedBaseRescalingSlope = 0.020618556F;
   protected float mixedBaseRescalingIntercept = 1.0F-3*mixedBaseRescalingSlope;
   /**
    * Fraction of epsilon * local confidence given back to a read whose call before mixed calling
    * was pure.
    */
   protected float theta = 0.5F;

   /**
    * Only beta is taken from a default parameters object; every other field keeps its initial
    * value.
    */
   protected RQ_ConCaller() {
      RQ_ConCallerParams rqccp = new RQ_ConCallerParams();
      beta = rqccp.getMixedBaseThreshold();
   }

   protected RQ_ConCaller(ConCallerParams ccparams) {
      setParams(ccparams);
   }

   /**
    * Throws ClassCastException unless given an RQ_ConCallerParams; only beta is updated.
    */
   public void setParams(ConCallerParams ccparams) {
      RQ_ConCallerParams rqccp = (RQ_ConCallerParams)ccparams;
      beta = rqccp.getMixedBaseThreshold();
   }

   public boolean callsEdits() {
      return true;
   }

   /**
    * For each alignment column, gathers every read's call, asks the column caller for a code, and
    * appends non-gap codes to the consensus with their confidence. Gap calls are not appended;
    * their column indices become the spaces of the returned AlignedSequence. All per-read arrays
    * must be indexed in the assembly's sequence order.
    */
   public AlignedSequence getCalledConsensus(Alignment assembly,
                                             ElectropherogramSet[] electropherograms,
                                             ElectropherogramSequenceMapping[] epSeqMaps, boolean[] seqIsReversed,
                                             int[] clearRangeStarts)
   {
      // Precomputes, per read, the covered range, the smoothed noise and the smoothed confidence
      // that each column's entries look up.
      int numSeqs = assembly.getNumSequences();
      float[][] mbNoiseLevels = new float[numSeqs][];
      float[][] localCvEstimates = new float[numSeqs][];
      Range[] seqRanges = new Range[numSeqs];
      findRangesAndMixedBaseNoise(assembly, seqRanges, mbNoiseLevels,
                                  localCvEstimates);

      int maxConsLength = assembly.getLength();
      StringBuffer workingConsensus = new StringBuffer(maxConsLength);
      short[] workingConsCV = new short[maxConsLength];
      AlignedSequenceIterator[] seqIters = new AlignedSequenceIterator[numSeqs];
      // Collects one monomer iterator per aligned read. Index i then lines up with seqRanges, the
      // electropherogram arrays and getSequence(i).
      Iterator aSeqIter = assembly.iterator();
      int i = 0;

      while(aSeqIter.hasNext()) {
         AlignedSequence aSequence = (AlignedSequence)aSeqIter.next();

         seqIters[i++] = aSequence.iterator();
      }

      PositionInfoList positionInfo = new PositionInfoList(numSeqs);
      MixedNt spaceMonomer = MonomerFactory.getSpaceMonomer();
      MixedNt emptyMonomer = MonomerFactory.getEmptyMonomer();
      ColumnCaller columnCaller = new NoEpColumnCaller();
      int[] consensusSpaces = new int[maxConsLength];
      int nConsensusSpaces = 0;

      // Holds the last real monomer index seen per read, so a gap inside a read can borrow local
      // confidence from the bases around it.
      int[] currentMonomerIndex = new int[numSeqs];
      for(i = 0; i < numSeqs; i++) {
         currentMonomerIndex[i] = 0;
      }

      for(int consPos = 0; consPos < maxConsLength; consPos++) {
         // The one list is reused for every column, so it must be cleared before each column's
         // entries are added.
         positionInfo.clear();
         positionInfo.setConsensusPosition(consPos);
         for(i = 0; i < numSeqs; i++) {
            // A read whose iterator is exhausted adds nothing to this or any later column.
            if(seqIters[i].hasNext()) {
               int anIndex = seqIters[i].nextIndex();
               Monomer currentMonomer = null;
               int currentCV = 0;
               float currentLocalMbNoise = 0f;
               float currentLocalCv = 0f;
               boolean currentSeqIsReversed = seqIsReversed[i];
               EpPeaks currentPeaks = null;
               boolean addMonomer = true;

               // A negative index is a gap in the read at this column. Inside the read's range it
               // becomes a space with CV -2 and no peaks; outside the range the read does not
               // cover the column and is skipped.
               if(anIndex < 0) {
                  if(seqRanges[i].contains(consPos)) {
                     currentMonomer = spaceMonomer;
                     currentCV = -2;
                     anIndex = currentMonomerIndex[i];
                     // The space's local confidence is the mean of the last base's estimate and
                     // the next one. For example, with the last base at index 4 it averages
                     // estimates 4 and 5; at the read's final base it uses that estimate alone.
                     if(anIndex < localCvEstimates[i].length-1) {
                        currentLocalCv = 0.5f*(localCvEstimates[i][anIndex]+
                                               localCvEstimates[i][anIndex+1]);
                     }else {
                        currentLocalCv = localCvEstimates[i][anIndex];
                     }
                  }else {
                     addMonomer = false;
                  }
               }else {
                  // A real base carries its call, confidence, precomputed noise and local
                  // confidence, and peaks read at the scan location. The scan mapping is indexed
                  // in untrimmed coordinates, hence the clear-range offset.
                  NtSequence currentSequence = (NtSequence)assembly.getSequence(i).getSequence();
                  currentMonomer = currentSequence.monomerAt(anIndex);
                  currentCV = currentSequence.confidenceValueAt(anIndex).getValue();
                  currentLocalMbNoise = mbNoiseLevels[i][anIndex];
                  currentLocalCv = localCvEstimates[i][anIndex];
                  currentPeaks = new EpPeaks(electropherograms[i],epSeqMaps[i].
                                             getScanLocation(anIndex+
                                                             clearRangeStarts[i]));
                  // Remembering this index lets later gap columns of this read find their
                  // neighbouring confidence estimates.
                  currentMonomerIndex[i] = anIndex;
               }
               if(addMonomer) {
                  // The stored sample index is the untrimmed read position, which
                  // getAllAgreeConfidence uses to measure how far apart two reads' positions are.
                  positionInfo.add(anIndex+clearRangeStarts[i],
                                   currentMonomer,
                                   currentCV,
                                   currentLocalCv,
                                   currentLocalMbNoise,
                                   currentSeqIsReversed,
                                   currentPeaks);
               }

            }
         }

         // No read covers this column, so an empty monomer with CV -2 is appended.
         if(positionInfo.size() == 0) {
            workingConsensus.append(emptyMonomer);
            workingConsCV[workingConsensus.length()-1] = -2;
         }else {

            ConsensusCall consCall = positionInfo.callColumn(columnCaller);
            // Only non-gap codes extend the consensus string, so its length can fall below the
            // column count.
            if(consCall.iubCode != '-') {
               workingConsensus.append(consCall.iubCode);
               workingConsCV[workingConsensus.length()-1] = (short)consCall.confidenceValue;
            }else {
               workingConsCV[consPos] = -3;
               // Records the alignment column the consensus skips, which later becomes a space of
               // the aligned consensus.
               consensusSpaces[nConsensusSpaces++] = consPos;
            }
         }
      }

      NtSequence newConsensus = null;
      int[] newConsSpaces = new int[nConsensusSpaces];
      // Trims the space list to the number of gap columns actually found.
      System.arraycopy(consensusSpaces, 0, newConsSpaces, 0, nConsensusSpaces);
      String workingConsensusString = workingConsensus.toString();
      // If building the sequence from the codes and confidences throws, a one-argument NtSequence
      // is returned instead.
      try {
         newConsensus = new NtSequence(workingConsensusString, workingConsCV, workingConsensusString.length());
      }catch (Exception ex) {
         newConsensus = new NtSequence(1);
      }

      return new AlignedSequence(newConsensus,
          newConsSpaces);
   }

   /**
    * Returns one variant list per read, in assembly order, from comparing the read with the
    * aligned consensus. At most one variant is removed from each end of a list.
    */
   public List getEdits(AlignedSequence alignedConsensus, Alignment assembly)
   {
      Comparer comparer = new Comparer();
      Iterator seqIter = assembly.iterator();
      ArrayList seqVariants = new ArrayList(assembly.getNumSequences());
      while(seqIter.hasNext()) {
         AlignedSequence aSeq = (AlignedSequence)seqIter.next();
         List variants = comparer.getVariants(alignedConsensus, aSeq);
         Iterator varIter = variants.iterator();
         // drop the first variant if any lies before the read, and the last one
         // if any lies at or past the read's final base
         int seqSize = aSeq.getSequence().size();
         boolean deleteFirst = false;
         boolean deleteLast = false;

         while(varIter.hasNext()) {
            Variant variant = (Variant)varIter.next();
            int pos = variant.getPosition();

            // Whatever number of variants lie before the read or at or past its final base, only
            // the list's first or last element is removed, once.
            if(pos < 0) {
               deleteFirst = true;
            }
            if(pos >= seqSize-1) {
               deleteLast = true;
            }
         }
         if(deleteFirst) {
            variants.remove(0);
         }
         if(deleteLast) {
            variants.remove(variants.size()-1);
         }
         seqVariants.add(variants);
      }

      return seqVariants;
   }

   /**
    * Fills the three caller-allocated arrays at each sequence index. The range runs from the first
    * monomer index to the last plus one. The noise series is built from base calls and the
    * confidence series from the read's positive confidence shorts.
    */
   protected void findRangesAndMixedBaseNoise(Alignment alignment,
                                              Range[] seqRanges,
                                              float[][] mbNoiseLevels,
                                              float[][] localCvEstimates) {
      int numSeqs = alignment.getNumSequences();
      for(int i = 0; i < numSeqs; i++) {
         AlignedSequence aSeq = alignment.getSequence(i);
         seqRanges[i] = new Range(aSeq.getFirstMonomerIndex(),
                                  aSeq.getLastMonomerIndex() + 1);
         int seqLength = aSeq.getSequence().size();
         int[] noiseVector = new int[seqLength];
         Iterator monomerIter = aSeq.getSequence().iterator();
         int j = 0;
         while(monomerIter.hasNext()) {
            MixedNt anNt = (MixedNt)monomerIter.next();
            int noiseValue = 0;
            // Scores each call 0 if pure, 1 if mixed, and 2 if triallelic or an ambiguity. After
            // boxcar smoothing, a lone score of 2 among pure bases gives 2/13, about 0.15, at each
            // position within 6 of it.
            if(! (anNt.isPure())) {
               noiseValue = 1;
               if(anNt.isTriAllelic() || anNt.isAmbiguity()) {
                  noiseValue++;
               }
            }
            noiseVector[j++] = noiseValue;
         }
         mbNoiseLevels[i] = boxcarAverage(noiseVector, mbNoiseWindow);
         localCvEstimates[i] = weightedAverage(aSeq.getSequence().toPositiveCvShorts(), cvWeightVector);
      }
   }

   /**
    * Centred moving average that divides by the number of positions that fall inside the vector.
    * For [0, 1, 2] with a window of 13, each output is 3/3 = 1.0. An even window is rounded down
    * to the odd width below it.
    */
   protected float[] boxcarAverage(int[] vector, int window) {
      int halfWindow = (window-1)/2;
      float[] average = new float[vector.length];
      for(int i = 0; i < vector.length; i++) {
         int n = 0;
         float sum = 0f;
         for(int j = -halfWindow; j <= halfWindow; j++) {
            int index = i+j;
            if(index >= 0 && index < vector.length) {
               sum = sum+vector[index];
               n++;
            }
         }
         if(n > 0) {
            average[i] = sum/n;
         }else {
            average[i] = 0f;
         }
      }

      return average;
   }

   /**
    * Centred weighted average that skips zero values and renormalises by the weights it used, so
    * zeros act as missing data. With values [10, 0, 20], position 1 gives (1*10 + 1*20) / 2 = 15
    * and position 0 gives (2*10 + 0.5*20) / 2.5 = 12.
    */
   protected float[] weightedAverage(short[] values, float[] weights) {
      float[] average = new float[values.length];
      int halfWindow = (weights.length-1)/2;

      for(int i = 0; i < values.length; i++) {
         float sum = 0f;
         float weightsSum = 0f;
         for(int j = -halfWindow, k = 0; j <= halfWindow; j++, k++) {
            int index = i+j;
            if(index >= 0 && index < values.length && values[index] != 0) {
               sum += weights[k]*values[index];
               weightsSum += weights[k];
            }
         }
         // All values in the window are zero or off the edge, so the result is 0.
         if(weightsSum != 0f) {
            average[i] = sum/weightsSum;
         }else {
            average[i] = 0f;
         }
      }

      return average;
   }

   /**
    * One read's contribution to a column. callMixedBasesAndLowerConfidence may replace mixedNt and
    * scale both confidences, keeping the earlier call in preBetaCall. Spaces carry CV -2 and null
    * peaks.
    */
   protected class PositionInfo {
      public int sampleIndex;
      public MixedNt mixedNt;
      public MixedNt preBetaCall = null;
      public int confidenceValue;
      public float localConfidenceValue;
      public float localMixedBaseNoise;
      public boolean reverseOrientation;
      public EpPeaks peaks;

      public PositionInfo(int si, Monomer mon, int cv, float lcv, float lmbn, boolean ro, EpPeaks pks) {
         sampleIndex = si;
         mixedNt = (MixedNt)mon;
         confidenceValue = cv;
         localConfidenceValue = lcv;
         localMixedBaseNoise = lmbn;
         reverseOrientation = ro;
         peaks = pks;
      }
   }

   /**
    * Result for one column; the code '-' makes getCalledConsensus record a gap instead of
    * appending.
    */
   protected class ConsensusCall {
      public char iubCode;
      public int confidenceValue;

      public ConsensusCall(char call, int cv) {
         iubCode = call;
         confidenceValue = cv;
      }
   }

   /**
    * Holds the PositionInfo entries for the current column and computes the coverage, agreement
    * and disagreement scores that the column callers use. Some methods change the entries' calls
    * and confidences in place, so their order of use matters.
    */
   protected class PositionInfoList {
      private ArrayList posInfoList;
      // average confidence of the non-space calls, computed by summarize()
      private int conValue = 0;
      private int consensusPosition;

      public PositionInfoList(int n) {
         posInfoList = new ArrayList(n);
      }

      public void setConsensusPosition(int cp) {
         consensusPosition = cp;
      }

      public int getConsensusPosition() {
         return consensusPosition;
      }

      public int getConfidenceValue() {
         return conValue;
      }

      public void clear() {
         posInfoList.clear();
      }

      public PositionInfo get(int i) {
         return (PositionInfo)posInfoList.get(i);
      }

      public void add(PositionInfo pi) {
         posInfoList.add(pi);
      }

      public void add(int sampleIndex, Monomer call, int conValue,
                      float localCv, float localMbNoise,
                      boolean reverseOrientation, EpPeaks peaks) {
         posInfoList.add(new PositionInfo(sampleIndex, call, conValue,
                                          localCv, localMbNoise,
                                          reverseOrientation, peaks));
      }

      /**
       * Fraction of entries that are not spaces; an empty list gives NaN from 0/0.
       * getCalledConsensus calls the column caller only when the list is non-empty.
       */
      public float getPercentCoverage() {
         return (float) getNumBasecalls() / posInfoList.size();
      }

      public int getNumBasecalls() {
         int numNonSpaces = 0;
         Iterator posInfoIter = posInfoList.iterator();
         while(posInfoIter.hasNext()) {
            PositionInfo posInfo = (PositionInfo)posInfoIter.next();
            if(!posInfo.mixedNt.isSpace()) {
               numNonSpaces++;
            }
         }

         return numNonSpaces;
      }

      /**
       * Averages only non-space entries with non-negative CV; returns 0 if there are none.
       */
      public float getAverageConfidence() {
         Iterator posInfoIter = posInfoList.iterator();
         float sumCv = 0;
         float numCv = 0;
         while(posInfoIter.hasNext()) {
            PositionInfo posInfo = (PositionInfo)posInfoIter.next();
            float currentCv = posInfo.confidenceValue;
            if(!posInfo.mixedNt.isSpace() && currentCv >= 0) {
               sumCv += currentCv;
               numCv++;
            }
         }
         if(numCv > 0) {
            return sumCv/numCv;
         }else {
            return 0f;
         }
      }

      public int getSumConfidence() {
         Iterator posInfoIter = posInfoList.iterator();
         int sumCv = 0;
         while(posInfoIter.hasNext()) {
            PositionInfo posInfo = (PositionInfo)posInfoIter.next();
            int currentCv = posInfo.confidenceValue;
            if(!posInfo.mixedNt.isSpace() && currentCv >= 0) {
               sumCv += currentCv;
            }
         }

         return sumCv;
      }

      /**
       * Starts at 0, so only positive CVs of non-space entries can raise it.
       */
      public int getMaxConfidence() {
         Iterator posInfoIter = posInfoList.iterator();
         int maxCv = 0;
         while(posInfoIter.hasNext()) {
            PositionInfo posInfo = (PositionInfo)posInfoIter.next();
            int currentCv = posInfo.confidenceValue;
            if(!posInfo.mixedNt.isSpace() && currentCv > maxCv) {
               maxCv = currentCv;
            }
         }

         return maxCv;
      }

      /**
       * Sums cvI + cvJ over every pair, scaled by epsilonIJ, and divides by n - 1. With every
       * epsilonIJ at 1 this is just the sum of all CVs. Spaces contribute their local confidence.
       * Pairs on opposite strands keep weight 1; same-strand pairs are weighted (1 + (n-1)*gamma)
       * / n, where gamma = distance / deltaMax, capped at 1.
       */
      public int getAllAgreeConfidence() {
         float cvSum = 0f;
         int n = posInfoList.size();
         for(int i = 0; i < n; i++) {
            PositionInfo posI = (PositionInfo)posInfoList.get(i);
            float cvI;
            if(posI.mixedNt.isSpace()) {
               cvI = posI.localConfidenceValue;
            }else {
               cvI = posI.confidenceValue;
            }

            // A single entry returns its own confidence; an empty list returns 0.
            if(n == 1) {
               cvSum = cvI;
               break;
            }

            for(int j = i+1; j < n; j++) {
               PositionInfo posJ = (PositionInfo)posInfoList.get(j);
               float epsilonIJ = 1f;
               float cvJ;
               if(posJ.mixedNt.isSpace()) {
                  cvJ = posJ.localConfidenceValue;
               }else {
                  cvJ = posJ.confidenceValue;
               }

               // Example: two forward reads with CV 30 and 40 at sample indices 100 and 150 give
               // gamma 0.5 and epsilonIJ 0.75, so the result is 52. On opposite strands the result
               // would be 70.
               if(posI.reverseOrientation == posJ.reverseOrientation) {
                  float deltaIJ = Math.abs(posI.sampleIndex -
                                           posJ.sampleIndex);
                  float gammaIJ = deltaIJ < deltaMax ? deltaIJ / deltaMax :
                      1f;

                  epsilonIJ = (1f + (n - 1f)*gammaIJ) / n;
               }

               cvSum += epsilonIJ*(cvI+cvJ);
            }
         }

         if(n > 1) {
            cvSum /= (n - 1f);
         }

         return (int)cvSum;
      }

      /**
       * Groups entries by equal calls, scores each group with getAllAgreeConfidence, and returns
       * zeta * correct group minus the sum of the other groups, floored at lowestDisagreeingCv.
       * For example, a correct group of 60 against one pure group of 20 gives 1.2*60 - 20 = 52.
       */
      public int getDisagreeingConfidence(MixedNt correctCall) {
         float correctSum = 0f;
         float incorrectSum = 0f;
         PositionInfoList[] piLists =
             new PositionInfoList[posInfoList.size()];
         MixedNt[] listIDs = new MixedNt[posInfoList.size()];
         int numLists = 0;

         Iterator posInfoIter = posInfoList.iterator();
         while(posInfoIter.hasNext()) {
            PositionInfo posInfo = (PositionInfo)posInfoIter.next();
            boolean found = false;
            int j;
            for(j = 0; j < numLists; j++) {
               if(listIDs[j].equals(posInfo.mixedNt)) {
                  found = true;
                  break;
               }
            }
            if(!found) {
               listIDs[numLists] = posInfo.mixedNt;
               piLists[numLists] = new PositionInfoList(2);
               piLists[numLists++].add(posInfo);
            }else {
               piLists[j].add(posInfo);
            }
         }

         boolean foundCorrectCall = false;
         // When the winning call is pure, mixed groups count at 1/epsilon of their score; when it
         // is mixed, every group counts fully.
         float pureWeight = correctCall.isPure()?1f/epsilon:1f;
         for(int j = 0; j < numLists; j++) {
            float mixedWeight = listIDs[j].isPure()?1f:pureWeight;
            if(listIDs[j].equals(correctCall)) {
               correctSum = mixedWeight*piLists[j].getAllAgreeConfidence();
               foundCorrectCall = true;
            }else {
               incorrectSum += mixedWeight*piLists[j].getAllAgreeConfidence();
            }
         }

         float disagreeCv;
         // If no entry carries the winning call, the result is just the floor.
         if(!foundCorrectCall) {
            disagreeCv = lowestDisagreeingCv;
         }else {
            disagreeCv = zeta * correctSum - incorrectSum;
            if(disagreeCv < lowestDisagreeingCv) {
               disagreeCv = lowestDisagreeingCv;
            }
         }

         return (int) disagreeCv;
      }

      /**
       * Keeps each non-space entry's current call in preBetaCall, then asks its peaks for a mixed
       * call at the given threshold. When the call changes, both confidences are scaled. For
       * example, at threshold 0.15 with an observed height of 0.575 the multiplier is 0.3 +
       * 0.5*0.7 = 0.65, so CV 40 becomes 26. This must run before the vote weighting, which reads
       * preBetaCall.
       */
      public void callMixedBasesAndLowerConfidence(float threshold) {
         Iterator posInfoIter = posInfoList.iterator();
         while(posInfoIter.hasNext()) {
            PositionInfo posInfo = (PositionInfo)posInfoIter.next();
            if(!posInfo.mixedNt.isSpace()) {
               MixedNt originalNt = posInfo.mixedNt;
               float[] observedThreshold = new float[1];
               posInfo.preBetaCall = originalNt;
               posInfo.mixedNt = posInfo.peaks.callMixed(threshold, originalNt,
                   observedThreshold);
               if(! (posInfo.mixedNt.equals(originalNt))) {
                  float lowerConfidenceMultiplier = betaLowerConfidenceIntercept +
                      ( (observedThreshold[0]-threshold) / (1f-threshold)) *
                      betaLowerConfidenceSlope;
                  posInfo.confidenceValue =
                      (int)(posInfo.confidenceValue*lowerConfidenceMultiplier);
                  posInfo.localConfidenceValue *= lowerConfidenceMultiplier;
               }
            }
         }
      }

      /**
       * Pure and space calls pass through. A mixed call stands only if every non-space entry's
       * peaks reach the threshold for each of its bases. Otherwise it is narrowed to its
       * intersection with every non-space read call.
       */
      public MixedNt doSanityCheck(MixedNt mixedCall, float threshold) {
         if(mixedCall.isPure() || mixedCall.isSpace()) {
            return mixedCall;
         }
         boolean passesCheck = true;
         Iterator posInfoIter = posInfoList.iterator();
         while(posInfoIter.hasNext()) {
            PositionInfo posInfo = (PositionInfo)posInfoIter.next();
            if(!posInfo.mixedNt.isSpace() && !posInfo.peaks.hasMixedSignals(mixedCall, threshold)) {
                passesCheck = false;
                break;
            }
         }

         if(passesCheck) {
            return mixedCall;
         }else {
            MixedNt newCall = mixedCall;
            posInfoIter = posInfoList.iterator();
            while(posInfoIter.hasNext()) {
               PositionInfo posInfo = (PositionInfo)posInfoIter.next();
               MixedNt posNt = posInfo.mixedNt;
               if(!posNt.isSpace()) {
                  newCall = newCall.getIntersection(posNt);
               }
            }
            // When that intersection is empty, every entry's CV, spaces included, is halved and
            // the mixed call is kept. The halved values feed the following
            // getDisagreeingConfidence.
            if(newCall.equals(MonomerFactory.getEmptyMonomer())) {
               posInfoIter = posInfoList.iterator();
               while(posInfoIter.hasNext()) {
                  PositionInfo posInfo = (PositionInfo)posInfoIter.next();
                  posInfo.confidenceValue = (int)(posInfo.confidenceValue*0.5f);
               }
               return mixedCall;
            }else {
               return newCall;
            }
         }
      }

      public Iterator iterator() {
         return posInfoList.iterator();
      }

      /**
       * Compares calls by hashCode rather than equals, spaces included; an empty list counts as
       * all the same.
       */
      public boolean areAllSame() {
         Iterator posInfoIter = posInfoList.iterator();
         boolean areSame = true;

         boolean foundFirstMonomer = false;
         int firstNtCode = -1;
         while (posInfoIter.hasNext()) {
           PositionInfo posInfo = (PositionInfo)posInfoIter.next();
           if (firstNtCode < 0) {
             firstNtCode = posInfo.mixedNt.hashCode();
           }

           if (firstNtCode != posInfo.mixedNt.hashCode()) {
             areSame = false;
             break;
           }
         }

         return areSame;
      }

      /**
       * Returns the first non-space call, or null when every entry is a space.
       */
      public MixedNt getFirstMixedNt() {
         Iterator posInfoIter = posInfoList.iterator();
         while(posInfoIter.hasNext()) {
            PositionInfo posInfo = (PositionInfo)posInfoIter.next();
            if(!posInfo.mixedNt.isSpace()) {
               return posInfo.mixedNt;
            }
         }
         return null;
      }

      public int size() {
         return posInfoList.size();
      }

      public ConsensusCall callColumn(ColumnCaller columnCaller) {
         return columnCaller.callColumn(this);
      }

      /**
       * Combines all calls with getSum, starting from the factory's default MixedNt. Also stores
       * the integer average of non-negative, non-space CVs for getConfidenceValue.
       */
      public MixedNt summarize() {
         Iterator i = posInfoList.iterator();
         MixedNt summary = MonomerFactory.getMixedNt();
         // average confidence over the non-space calls; see getConfidenceValue()
         int numConValues = 0;
         conValue = 0;

         while (i.hasNext()) {
           PositionInfo pi = (PositionInfo) i.next();
           summary = (MixedNt) summary.getSum(pi.mixedNt);

           int currentCV = pi.confidenceValue;
           if( (!pi.mixedNt.isSpace()) && (currentCV >= 0)) {
             conValue += currentCV;
             numConValues++;
           }
         }
         if(numConValues > 0) {
            conValue /= numConValues;
         }
         return summary;
      }

      public String toString() {
         StringBuffer stringBuffer = new StringBuffer(10);
         stringBuffer.append("[ ");
         Iterator posInfoIter = posInfoList.iterator();
         while(posInfoIter.hasNext()) {
            PositionInfo posInfo = (PositionInfo)posInfoIter.next();
            stringBuffer.append(posInfo.mixedNt.toString());
            stringBuffer.append("(");
            stringBuffer.append(posInfo.reverseOrientation?"r":"f");
            stringBuffer.append(Integer.toString(posInfo.confidenceValue));
            stringBuffer.append(") ");
         }
         stringBuffer.append("]");
         return stringBuffer.toString();
      }

   }

   interface ColumnCaller {
      ConsensusCall callColumn(PositionInfoList columnCalls);
   }

   /**
    * Alternative caller: combines every call, spaces included, with getSum starting from the empty
    * monomer, and reports the plain average confidence of non-negative, non-space entries.
    */
   protected class SummaryColumnCaller implements RQ_ConCaller.ColumnCaller {

      public SummaryColumnCaller() {
      }

      public RQ_ConCaller.ConsensusCall callColumn(PositionInfoList columnCalls) {
         Iterator i = columnCalls.iterator();
         MixedNt summary = MonomerFactory.getEmptyMonomer();
         // average confidence over the non-space calls
         int numConValues = 0;
         float conValue = 0;

         while (i.hasNext()) {
           RQ_ConCaller.PositionInfo pi = (RQ_ConCaller.PositionInfo) i.next();
           summary = (MixedNt) summary.getSum(pi.mixedNt);

           int currentCV = pi.confidenceValue;
           if( (!pi.mixedNt.isSpace()) && (currentCV >= 0)) {
             conValue += (float) currentCV;
             numConValues++;
           }
         }
         if(numConValues > 0) {
            conValue /= (float) numConValues;
         }
         return new RQ_ConCaller.ConsensusCall(summary.toChar(), (int) conValue);
      }
   }

   /**
    * Main column caller. It picks a gap when coverage is low, accepts a unanimous call, and
    * otherwise holds a weighted per-strand vote after mixed-base calling.
    */
   protected class NoEpColumnCaller implements ColumnCaller {
      public NoEpColumnCaller() {
      }

      public ConsensusCall callColumn(PositionInfoList columnCalls) {
         Iterator i = columnCalls.iterator();
         WeightsMap fwdCallWeights = new WeightsMap();
         WeightsMap revCallWeights = new WeightsMap();
         WeightsMap totalCallWeights = new WeightsMap();
         float pctCoverage = columnCalls.getPercentCoverage();
         // This placeholder call is overwritten in every branch below.
         ConsensusCall columnCall = new ConsensusCall('H', 20);

         // With 3 reads, one base and two spaces give coverage 0.33 and a gap; two bases give 0.67
         // and a call.
         if(pctCoverage <= .34) {
            columnCall.iubCode = '-';
            columnCall.confidenceValue = (int)columnCalls.getAverageConfidence();

         }else if(columnCalls.areAllSame()) {
            columnCall.iubCode = Character.toUpperCase(columnCalls.getFirstMixedNt().toChar());
            // The code was taken before mixed calling, but the confidence is rescaled with the
            // call as it stands afterwards, using lowered CVs. A lone entry is only capped, not
            // rescaled or floored.
            if(columnCalls.size() > 1) {
               columnCalls.callMixedBasesAndLowerConfidence(beta);
               columnCall.confidenceValue = boundConfidenceValue(columnCalls.getFirstMixedNt(), columnCalls.getAllAgreeConfidence());
            }else {
               columnCall.confidenceValue = boundConfidenceValue(columnCalls.getAllAgreeConfidence());
            }
         }else {
            // Mixed calling may make disagreeing reads agree, for example when reads with A and
            // with G both become R.
            columnCalls.callMixedBasesAndLowerConfidence(beta);

            if(columnCalls.areAllSame()) {
               columnCall.iubCode = Character.toUpperCase(columnCalls.getFirstMixedNt().toChar());
               columnCall.confidenceValue = boundConfidenceValue(columnCalls.getFirstMixedNt(), columnCalls.getAllAgreeConfidence());
            }else {
               while(i.hasNext()) {
                  PositionInfo pi = (PositionInfo)i.next();
                  float weight, weight2 = 0f, weight3 = 0f;
                  // Pure or space calls vote with epsilon * local confidence. A mixed call keeps r
                  // * local confidence and gives the rest to the tallest base, where r depends on
                  // local noise n. For n = 0, r = 1.0; for n = 0.25, r is about 0.895; for n = 1,
                  // r = 0.4.
                  if(pi.mixedNt.isPure() || pi.mixedNt.isSpace()) {
                     weight = epsilon*pi.localConfidenceValue;
                  }else {
                     float lnThreeHalves = pi.localMixedBaseNoise *
                         (float)Math.sqrt(pi.localMixedBaseNoise);
                     float localNoiseReduction = (1f-eta)*((1f-eta)*(1f-lnThreeHalves)
                                                           + eta - eta*pi.localMixedBaseNoise) + eta;
                     weight = localNoiseReduction*pi.localConfidenceValue;
                     weight2 = ( 1f - localNoiseReduction)*pi.localConfidenceValue;
                     // A read that was pure before mixed calling gets back theta * epsilon * local
                     // confidence. It goes to the tallest base if that was its call; otherwise it
                     // goes to its original base.
                     if(pi.preBetaCall.isPure()) {
                        if(pi.preBetaCall.equals(pi.peaks.getHighestColor())) {
                           weight2 += theta*epsilon*pi.localConfidenceValue;
                        }else {
                           weight3 = theta*epsilon*pi.localConfidenceValue;
                        }
                     }
                  }
                  if(pi.reverseOrientation) {
                     revCallWeights.add(pi.mixedNt, weight);
                     if(weight2 > 0f) {
                        revCallWeights.add(pi.peaks.getHighestColor(), weight2);
                     }
                     if(weight3 > 0f) {
                        revCallWeights.add(pi.preBetaCall, weight3);
                     }
                  }else {
                     fwdCallWeights.add(pi.mixedNt, weight);
                     if(weight2 > 0f) {
                        fwdCallWeights.add(pi.peaks.getHighestColor(),
                                           weight2);
                     }
                     if(weight3 > 0f) {
                        fwdCallWeights.add(pi.preBetaCall, weight3);
                     }
                  }
               }
               // Each strand is normalised separately before the two are added, so a pile of reads
               // on one strand counts only about half its sum plus its single largest vote.
               revCallWeights.normalize();
               fwdCallWeights.normalize();
               totalCallWeights.merge(fwdCallWeights, revCallWeights);
               MixedNt maxVoteCall = (MixedNt)totalCallWeights.getMaxVote();
               // doSanityCheck may narrow the call or halve CVs, and that must happen before the
               // disagreeing confidence is computed.
               maxVoteCall = columnCalls.doSanityCheck(maxVoteCall, phi);
               columnCall.iubCode = Character.toUpperCase(maxVoteCall.toChar());
               columnCall.confidenceValue = boundConfidenceValue(maxVoteCall,
                   columnCalls.
                   getDisagreeingConfidence(maxVoteCall));
            }
         }
         return columnCall;
      }

      /**
       * Map from call to the Float sum of its votes. highestValues tracks the largest single vote
       * added for each key.
       */
      protected class WeightsMap extends HashMap {
         protected HashMap highestValues;

         public WeightsMap() {
            highestValues = new HashMap();
         }

         public void add(Object key, float value) {
            if(containsKey(key)) {
               float oldValue = ((Float)get(key)).floatValue();
               float highestValue = ((Float)highestValues.get(key)).floatValue();
               if(value > highestValue) {
                  highestValues.put(key, new Float(value));
               }
               put(key, new Float(oldValue+value));
            }else {
               put(key, new Float(value));
               highestValues.put(key, new Float(value));
            }
         }

         /**
          * Replaces each sum with half the sum plus half the largest vote. For example, forward A
          * votes of 10 and 30 become 20 + 15 = 35.
          */
         public void normalize() {
            Iterator keysIter = keySet().iterator();
            while(keysIter.hasNext()) {
               MixedNt key = (MixedNt)keysIter.next();
               float highestValue = ((Float)highestValues.get(key)).floatValue();
               float sum = ((Float)get(key)).floatValue();
               sum = (float)(sum*0.5);
               sum = (float)(sum+0.5*highestValue);
               put(key, new Float(sum));
            }
         }

         /**
          * Adds both maps' values into this one through add, so a key present on both strands gets
          * its two normalised values summed.
          */
         public void merge(WeightsMap map1, WeightsMap map2) {
            Iterator keysIter = map1.keySet().iterator();

            while(keysIter.hasNext()) {
               MixedNt key = (MixedNt)keysIter.next();
               float value = ((Float)map1.get(key)).floatValue();
               add(key, value);
            }

            keysIter = map2.keySet().iterator();

            while(keysIter.hasNext()) {
               MixedNt key = (MixedNt)keysIter.next();
               float value = ((Float)map2.get(key)).floatValue();
               add(key, value);
            }
         }

         /**
          * Takes the first entry, in HashMap iteration order, with the largest value; an empty map
          * gives null. The start value of -10 lets any non-negative weight win.
          */
         public Object getMaxVote() {
            Iterator entryIter = entrySet().iterator();
            Object maxVoteNt = null;
            float value, maxVote = -10f;
            while(entryIter.hasNext()) {
               Map.Entry entry = (Map.Entry)entryIter.next();
               value = ((Float)entry.getValue()).floatValue();
               if(value > maxVote) {
                  maxVote = value;
                  maxVoteNt = entry.getKey();
               }
            }
            return maxVoteNt;
         }

         public String toString() {
            Iterator keysIter = keySet().iterator();
            Iterator valsIter = values().iterator();
            StringBuffer stringBuffer = new StringBuffer(10);
            stringBuffer.append("[ ");
            while(keysIter.hasNext()) {
               MixedNt aNt = (MixedNt)keysIter.next();
               Float aCV = (Float)valsIter.next();
               stringBuffer.append(aNt.toChar()+"("+aCV.toString()+") ");
            }
            stringBuffer.append("]");

            return stringBuffer.toString();
         }

      }

      /**
       * Caps at cvUpperLimit only; there is no lower bound.
       */
      protected int boundConfidenceValue(int value) {
         return value<cvUpperLimit?value:cvUpperLimit;
      }

      /**
       * Divides the value by a linear scale factor for its call type, then clamps the result to
       * the range lowestDisagreeingCv to cvUpperLimit. A value of 3 stays 3 for both types. A
       * non-positive factor leaves the value unscaled.
       */
      protected int boundConfidenceValue(MixedNt conCall, int value) {

         float scaleFactor;
         if(conCall.isPure()) {
            scaleFactor = pureBaseRescalingSlope*(float)value+
                pureBaseRescalingIntercept;
         }else {
            scaleFactor = mixedBaseRescalingSlope*(float)value+
                mixedBaseRescalingIntercept;
         }

         float rescaledQv;
         if(scaleFactor > 0f) {
            rescaledQv = (float)value/scaleFactor;
         }else {
            rescaledQv = (float)value;
         }
         int rescaledQvInt = (int)rescaledQv;

         return rescaledQvInt<cvUpperLimit?rescaledQvInt>=lowestDisagreeingCv?
             rescaledQvInt:lowestDisagreeingCv:cvUpperLimit;
      }
   }

   /**
    * Holds normalised four-channel trace windows around one base's scan location for the
    * mixed-base tests. Null peaks mean no traces were given.
    */
   protected class EpPeaks {
      private final int pkWidth = 11;
      private final int halfPkWidth = 5;
      private final int maxSearchWindow = 5;
      private final int halfMaxSearchWindow = 2;
      // base for each color index
      private final char[] baseOrder = {
          'A',
          'C',
          'G',
          'T'};

      private float[][] peaks;
      private int highestBase;
      private int[] maxSignalLocs;

      public EpPeaks(ElectropherogramSet epSet, int ploc) {
         if(epSet == null) {
            peaks = null;
            return;
         }

         int[][] firstPass = new int[4][];
         int signalMax = 0;
         int maxSignalIndex = 0;

         // Keeps the 5-scan search window inside the trace.
         if(ploc < halfMaxSearchWindow) {
            ploc = halfMaxSearchWindow;
         }
         if(ploc >= epSet.getScanLength() - halfMaxSearchWindow) {
            ploc = (epSet.getScanLength() - halfMaxSearchWindow - 1);
         }

         highestBase = 0;
         int i;
         // Finds the tallest sample of any channel in ploc ± 2, recording that channel and its
         // scan.
         for(i = 0; i < 4; i ++) {
            firstPass[i] = epSet.get(baseOrder[i]).getValues(new Range(ploc -
                halfMaxSearchWindow, ploc + halfMaxSearchWindow + 1));
            for(int j = 0; j < maxSearchWindow; j ++) {
                if(signalMax < firstPass[i][j]) {
                 signalMax = firstPass[i][j];
                 highestBase = i;
                 maxSignalIndex = ploc + j - halfMaxSearchWindow;
               }
            }
         }

         // Keeps the 11-scan window centred on the tallest scan inside the trace.
         if(maxSignalIndex < halfPkWidth) {
            maxSignalIndex = halfPkWidth;
         }
         if(maxSignalIndex >= epSet.getScanLength() - halfPkWidth) {
            maxSignalIndex = (epSet.getScanLength() - halfPkWidth - 1);
         }

         int[][] secondPass = new int[4][];
         peaks = new float[4][];
         maxSignalLocs = new int[4];
         for(i = 0; i < 4; i ++) {
            secondPass[i] = epSet.get(baseOrder[i]).getValues(new Range(
                maxSignalIndex - halfPkWidth, maxSignalIndex + halfPkWidth + 1));

            peaks[i] = new float[pkWidth];
            float maxSignal = 0f;
            maxSignalLocs[i] = halfPkWidth;
            for(int j = 0; j < pkWidth; j ++) {
               // Divides by the overall tallest sample, so the tallest channel peaks at 1.0. Each
               // channel's maximum is searched only within ±2 of the centre, at indices 3 through
               // 7.
               peaks[i][j] = (float)secondPass[i][j] / signalMax;
               if(j - halfPkWidth >= -halfMaxSearchWindow &&
                  j - halfPkWidth <= halfMaxSearchWindow) {
                  if(peaks[i][j] > maxSignal) {
                     maxSignal = peaks[i][j];
                     maxSignalLocs[i] = j;
                  }
               }
            }
         }
      }

      /**
       * True if any of the three samples around the channel's maximum is at least as high as both
       * its neighbours.
       */
      protected boolean hasNegativeCurvature(int color) {
        int halfPeakWindow = 1;
         int ploc = maxSignalLocs[color];
         for(int i = -halfPeakWindow; i <= halfPeakWindow; i++) {
            int index = ploc+i;
            if((index >= halfPeakWindow) && (index < (peaks[color].length-halfPeakWindow)) &&
                  (peaks[color][index] >= peaks[color][index-halfPeakWindow]) &&
               (peaks[color][index] >= peaks[color][index+halfPeakWindow])) {
               return true;
            }
         }
         return false;
      }

      /**
       * Mean of the three samples centred on the channel's maximum; with that maximum at index 3
       * to 7, all reads stay in bounds.
       */
      protected float getPeakHeight(int color) {
        int halfPeakWindow = 1;
         int ploc = maxSignalLocs[color];
         float sum = 0.0f;
         for(int i = -halfPeakWindow; i <= halfPeakWindow; i++) {
            sum += peaks[color][ploc+i];
         }
         return sum/(1f+2f*(float)halfPeakWindow);
      }

      public MixedNt getHighestColor() {
         if(peaks == null) {
            return null;
         }

         try {
            return MonomerFactory.getMixedNt(baseOrder[highestBase]);
         }catch (InvalidIubCodeException e) {
            e.printStackTrace();
            return null;
         }
      }

      /**
       * Starts from the tallest channel's base. It adds the first other channel, in A, C, G, T
       * order, whose mean height reaches the threshold and that has a local maximum. It then adds
       * any remaining channel above two thirds of the threshold. foundThreshold gets the tallest
       * added height. If nothing is added, the original call is returned, even if it differs from
       * the tallest base.
       */
      public MixedNt callMixed(float threshold, MixedNt originalCall, float[] foundThreshold) {
         if(peaks == null) {
            return originalCall;
         }
         
         MixedNt returnCall = getHighestColor();
         float pkHeight;
         boolean hasLocalMax;
         boolean madeSecondaryCall = false;
         int secondaryBase = 0;
 
         float tripleBaseThreshold = threshold/(tripleBaseSensitivity + 1f);
         foundThreshold[0] = 0f;
         try {
            for(int i = 0; i < 4; i ++) {
               if(i != highestBase) {
                  pkHeight = getPeakHeight(i);
                  hasLocalMax = hasNegativeCurvature(i);
                  if(pkHeight >= threshold && hasLocalMax) {
                     returnCall = (MixedNt)returnCall.getSum(MonomerFactory.getMixedNt(baseOrder[i]));
                     madeSecondaryCall = true;
                     foundThreshold[0] = pkHeight;
                     secondaryBase = i;
                     break;
                  }
               }
            }
            
            if(madeSecondaryCall) {
               for(int i = 0; i < 4; i ++) {
                  if(i != highestBase && i != secondaryBase) {
                     pkHeight = getPeakHeight(i);
                     hasLocalMax = hasNegativeCurvature(i);
                     if(pkHeight >= tripleBaseThreshold && hasLocalMax) {
                        returnCall = (MixedNt)returnCall.getSum(MonomerFactory.
                            getMixedNt(baseOrder[i]));
                        if(pkHeight > foundThreshold[0]) {
                           foundThreshold[0] = pkHeight;
                        }
                     }
                  }
               }
            }
         }catch (InvalidIubCodeException e) {
            e.printStackTrace();
         }
         if(!returnCall.isPure()) {
            return returnCall;
         }
         return originalCall;
      }

      /**
       * False when any base in the call has a mean peak height below the threshold.
       */
      public boolean hasMixedSignals(MixedNt mixedCall, float threshold ) {
        boolean returnValue = true;

        try {
          for(int i = 0; i < 4; i ++) {
            MixedNt nt = MonomerFactory.getMixedNt(baseOrder[i]);
            if(mixedCall.contains(nt) && getPeakHeight(i) < threshold) {
              returnValue = false;
              break;
            }
          }

        } catch (InvalidIubCodeException e) {
          e.printStackTrace();
        }

        return returnValue;
      }

      /**
       * Prints one bracketed line of 11 normalised samples for each channel.
       */
      public String toString() {
         if(peaks == null) {
            return "[]\n[]\n[]\n[]\n";
         }
         StringBuffer stringBuffer = new StringBuffer(440);
         for(int i = 0; i < 4; i++) {
            stringBuffer.append("[ ");
            for(int j = 0; j < pkWidth; j++) {
               stringBuffer.append(Float.toString(peaks[i][j]));
               stringBuffer.append((j==pkWidth-1)?" ":", ");
            }
            stringBuffer.append("]\n");
         }
         return stringBuffer.toString();
      }

   }
}
