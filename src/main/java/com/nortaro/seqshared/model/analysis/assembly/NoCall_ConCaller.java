/*
 * Builds a consensus for an alignment one column at a time: for each column it collects the
 * monomer and confidence value that each covering sequence has there, sums the monomers into one
 * mixed nucleotide and averages the confidence values. Columns that no sequence covers get an
 * empty monomer with confidence -2. PositionInfoList holds one column's entries and passes itself
 * to a ColumnCaller, here SummaryColumnCaller, which returns a ConsensusCall. No edits are made:
 * getEdits returns one empty list per sequence.
 */
package com.nortaro.seqshared.model.analysis.assembly;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequenceIterator;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSequenceMapping;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSet;
import com.nortaro.seqshared.model.biology.Monomer;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;
import com.nortaro.seqshared.model.core.primitives.Range;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
  A no-call consensus caller. The confidence value used is the average of
  the confidence values at the aligned positions (not including spaces).
  The basecall used is just the IUB nucleotide transformation of the 
  summarized column.
*/

public class NoCall_ConCaller implements ConsensusCallingAlgorithm {

	public NoCall_ConCaller(ConCallerParams ccparams) { }

	public NoCall_ConCaller() {}

	public void setParams(ConCallerParams ccp) { }

	public boolean callsEdits() {
		return false;
	}

    /**
     * Relies on assembly.iterator() visiting sequences in the same order as
     * assembly.getSequence(i), since seqIters[i] and seqRanges[i] are paired with getSequence(i)
     * below.
     */
    public AlignedSequence getCalledConsensus(Alignment assembly,
			                                      ElectropherogramSet[] electropherograms, ElectropherogramSequenceMapping[] epSeqMaps,
                                              boolean[] seqIsReversed, int[] clearRangeStarts) {
		int numSeqs = assembly.getNumSequences();
		int maxConsLength = assembly.getLength();
		StringBuffer workingConsensus = new StringBuffer(maxConsLength);
		short[] workingConsCV = new short[maxConsLength];
		AlignedSequenceIterator[] seqIters = new AlignedSequenceIterator[numSeqs];
		Iterator aSeqIter = assembly.iterator();
		Range[] seqRanges = new Range[numSeqs];
		int i = 0;
		while(aSeqIter.hasNext()) {
			AlignedSequence aSequence = (AlignedSequence)aSeqIter.next();
			// The range runs from the first monomer to one past the last, so it tells gaps inside
			// a read apart from columns before or after that read.
			seqRanges[i] = new Range(aSequence.getFirstMonomerIndex(),aSequence.getLastMonomerIndex()+1);
			seqIters[i++] = aSequence.iterator();
		}
		    int consPos;
		PositionInfoList positionInfo = new PositionInfoList(numSeqs);
		MixedNt spaceMonomer = MonomerFactory.getMixedNt(false,false,false,false,true,false);
		MixedNt emptyMonomer = MonomerFactory.getMixedNt(false,false,false,false,false,false);
		ColumnCaller columnCaller = new SummaryColumnCaller();
		for (consPos = 0; consPos < maxConsLength; consPos++) {
			// ask each alignedsequence above for info 
			positionInfo.clear();
			positionInfo.setConsensusPosition(consPos);
			for (i = 0; i < numSeqs; i++) {
				// A sequence whose iterator is exhausted adds nothing to this column.
				if (seqIters[i].hasNext()) {
			    int anIndex = seqIters[i].nextIndex();
					Monomer currentMonomer = null;
					int currentCV = 0;
					boolean addMonomer = true;
					// A negative index means no monomer at this column; inside the read's range it
					// counts as a space, outside it the read does not cover the column at all.
					if (anIndex < 0) {
						// do not assume it's a space; rather check if the seq index is inside
						if (seqRanges[i].contains(consPos)) {
							currentMonomer = spaceMonomer;
							currentCV = -2; // spaces don't have confidence values
						} else {
							addMonomer = false;
						}
					} else {
						NtSequence currentSequence = (NtSequence) assembly.getSequence(i).getSequence();
						currentMonomer = currentSequence.monomerAt(anIndex);
						currentCV = currentSequence.confidenceValueAt(anIndex).getValue();
					}
					if (addMonomer) {
						positionInfo.add(currentMonomer,currentCV);
					}
				}
			}
			// The column is empty only when every sequence is exhausted or outside its range here.
			if (positionInfo.size() == 0) {
				// no-call; use the empty monomer and confidence -2
				workingConsensus.append(emptyMonomer);
				workingConsCV[consPos] = -2;
				
			} else {
				// Example: entries A(20), G(31) and a space(-2) are summed into one mixed code,
				// and the confidence is (20+31)/2 = 25.5, truncated to 25; the space's -2 is left
				// out of the average.
				ConsensusCall consCall = positionInfo.callColumn(columnCaller);
				workingConsensus.append(consCall.iubCode);
				workingConsCV[consPos] = (short) consCall.confidenceValue;
			}
		}
		NtSequence newConsensus = null;
		System.out.println("working consensus:");
		System.out.println(workingConsensus.toString());
		try {
			// consPos equals maxConsLength after the loop; if construction throws, the stack trace
			// is printed and a one-monomer sequence is returned instead.
			newConsensus = new NtSequence(workingConsensus.toString(),workingConsCV,consPos);
		} catch (Exception ex) {
			ex.printStackTrace();
			newConsensus = new NtSequence(1); // fallback consensus
		}

		// The consensus is returned with no spaces inserted, one monomer per alignment column.
		int[] spaces = new int[0];
		return new AlignedSequence(newConsensus,spaces);
	}

    /**
     * One empty edit list per aligned sequence, in line with callsEdits() returning false.
     */
    public List getEdits(AlignedSequence alignedConsensus, Alignment assembly) {
			ArrayList edits = new ArrayList(assembly.getNumSequences());
			for (int i = 0; i < assembly.getNumSequences(); i++)
				edits.add(new ArrayList(0));
			return edits;
		}

	protected class PositionInfoList {
		private ArrayList posInfoList;
		private int conValue = 0; // average confidence value computed by summarize()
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

		public PositionInfo get(int i) { return (PositionInfo) posInfoList.get(i); }

		public void add(PositionInfo pi) { posInfoList.add(pi); }

		public void add(Monomer call, int conValue) {
			posInfoList.add(new PositionInfo(call,conValue));
		}

		/**
		 * Fraction of entries that are not spaces; with no entries this is 0/0 in float
		 * arithmetic, which gives NaN.
		 */
		public float getPercentCoverage() {
			return ((float) getNumBasecalls())/posInfoList.size();
		}

		public int getNumBasecalls() {
			int numNonSpaces = 0;
			for(Iterator posInfoIter = posInfoList.iterator(); posInfoIter.hasNext(); ) {
				PositionInfo posInfo = (PositionInfo)posInfoIter.next();
				if (posInfo.mixedNt.isSpace() == false) {
					numNonSpaces++;
				}
			}
			return numNonSpaces;
		}
		
		public Iterator iterator() {
			return posInfoList.iterator();
		}
		
		public int size() {
			return posInfoList.size();
		}
		
		public ConsensusCall callColumn(ColumnCaller columnCaller) {
			return columnCaller.callColumn(this);
		}
		
		/**
		 * Computes the same sum as SummaryColumnCaller but with integer division, and stores the
		 * average in conValue for getConfidenceValue(); if no entry is a non-space with a
		 * non-negative value, conValue stays 0.
		 */
		public MixedNt summarize() {
			Iterator i = posInfoList.iterator();
			MixedNt summary = MonomerFactory.getMixedNt();
			int numConValues = 0;
			conValue = 0;
			while(i.hasNext()) {
				PositionInfo pi = (PositionInfo)i.next();
				summary = (MixedNt) summary.getSum(pi.mixedNt);
				int currentCV = pi.confidenceValue;
				if (pi.mixedNt.isSpace() == false && currentCV >= 0) {
					conValue += currentCV;
					numConValues++;
				}
			}
			if (numConValues > 0) conValue /= numConValues;
			return summary;
		}
			
	public String toString() {
			StringBuffer stringBuffer = new StringBuffer(10);
			stringBuffer.append("[ ");
			for(Iterator posInfoIter = posInfoList.iterator(); posInfoIter.hasNext(); ) {
				PositionInfo posInfo = (PositionInfo)posInfoIter.next();
				stringBuffer.append(posInfo.mixedNt.toString());
				stringBuffer.append("(");
				stringBuffer.append(Integer.toString(posInfo.confidenceValue));
				stringBuffer.append(") ");
			}
			stringBuffer.append("]");
			return stringBuffer.toString();
		}

	}

	protected class PositionInfo {
		public MixedNt mixedNt;
		public int confidenceValue;

		public PositionInfo(Monomer mon, int cv) {
			// The cast requires every monomer added to be a MixedNt; anything else throws
			// ClassCastException.
			mixedNt = (MixedNt) mon;
			confidenceValue = cv;
		}
	}

	protected class ConsensusCall {
		public char iubCode;
		public int confidenceValue;
		
		public ConsensusCall(char call, int cv) {
			iubCode = call;
			confidenceValue = cv;
		}
	}

	/**
	 * Lets PositionInfoList.callColumn hand the choice of call to a pluggable strategy.
	 */
	interface ColumnCaller {
		public ConsensusCall callColumn(PositionInfoList columnCalls);
	}

	protected class SummaryColumnCaller implements ColumnCaller {
		public SummaryColumnCaller() {}

		public ConsensusCall callColumn(PositionInfoList columnCalls) {
			Iterator i = columnCalls.iterator();
			MixedNt summary = MonomerFactory.getMixedNt();
			int numConValues = 0;
			float conValue = 0;
			while(i.hasNext()) {
				PositionInfo pi = (PositionInfo)i.next();
				summary = (MixedNt) summary.getSum(pi.mixedNt);
				int currentCV = pi.confidenceValue;
				if (pi.mixedNt.isSpace() == false && currentCV >= 0) {
					conValue += (float) currentCV;
					numConValues++;
				}
			}
			// When every entry is a space or has a negative value, the confidence stays 0 and the
			// call is still made from the summed monomers.
			if (numConValues > 0) {
				conValue /= (float) numConValues;
			}
			return new ConsensusCall(summary.toChar(),(int)conValue);
		}
		}
}
