package com.nortaro.seqshared.model.analysis.assembly;

import com.nortaro.seqshared.model.analysis.alignment.JNIDPaligner;
import com.nortaro.seqshared.model.analysis.alignment.OrientTrimmingInfo;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.analysis.annotation.ReferenceAlignment;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.primitives.Range;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sends each buffered sample to the reference it hits best, aligns each reference group with its
 * own aligner, then trims. The result holds one contig per reference.
 */
public class FastMultiAssembler implements Assembler {
	protected List referenceSequences;
	protected List sampleSequences=new ArrayList();
	protected JNIDPaligner[] aligners;
	protected SignalFinder signalFinder;
	
	public FastMultiAssembler(List refSeqs) {
		setReferenceSequences(refSeqs);
		signalFinder=new SignalFinder();
	}
	/**
	 * Only buffers the sample; the real work happens in assembleAndOrientAndTrim.
	 */
	public AlignedSequence add(Sequence sequence) {
		sampleSequences.add(sequence);
		return null;
	}
	public List assemble() {
		return null;
	}
	public List assembleAndOrient(boolean[] sampleShouldBeReversed) {
		return assemble();
	}

	/** Assemble the known sequences and orient and trim them before adding them to a multi-consensus alignment
	 * according to the given arrays.
	 * @param trimAlignment an array of booleans indicating whether the given sequences should be trimmed.
	 * @param sampleOrientTrimmingInfo an array that receives the orientation and trimming info of each sample
	 */
	public List assembleAndOrientAndTrim(boolean[] trimAlignment, OrientTrimmingInfo[] sampleOrientTrimmingInfo) {
		// The sample count comes from trimAlignment. It must match the number of samples passed to
		// add, since indexes j and sampleIndex read this array and isReversed.
		int numSeqs=trimAlignment.length;
		int numRefs=referenceSequences.size();
		Alignment[] alignments=new ReferenceAlignment[numRefs];
		int[] bestSegments=new int[numSeqs];
		boolean[] isReversed=new boolean[numSeqs];
		ArrayList[] perSegmentTrim=new ArrayList[numRefs];
		ArrayList[] perSegmentSamples=new ArrayList[numRefs];
		for(int i=0;i<numRefs;i++) {
			perSegmentTrim[i]=new ArrayList();
			perSegmentSamples[i]=new ArrayList();
		}
		// The signal library is rebuilt from the current references on every call.
		signalFinder.prepareLibrary(referenceSequences,SignalFinder.DEFAULT_KMER_SIZE);
		int j=0;
		for(Iterator i=sampleSequences.iterator();i.hasNext();j++) {
			NtSequence sampleSequence=(NtSequence)i.next();
			String sampleString=sampleSequence.toString();
			SignalFinder.SignalFinderResult bestHits=signalFinder.findBestHits(sampleString,5,true);
			// Only the top-ranked hit is used. An empty hit list throws here.
			SignalFinder.SignalHit bestHit=(SignalFinder.SignalHit)bestHits.sortedHits.get(0);
			isReversed[j]=bestHits.queryIsReversed;
			NtSequence sequenceToAlign=sampleSequence;
			// A reversed sample is aligned as a reverse-complemented clone. The entry in
			// sampleSequences keeps its original orientation, and its size is used below to map
			// clear ranges back.
			if(isReversed[j]) {
				sequenceToAlign=(NtSequence)CloneUniquenessManager.makeClone(sampleSequence);
				sequenceToAlign.reverseComplement();
			}
			// The sample is appended to three per-reference lists at the same moment. Position k
			// in the aligner, in perSegmentTrim and in perSegmentSamples always refers to the same
			// sample, and every later loop relies on that.
			aligners[bestHit.index].add(sequenceToAlign);
			perSegmentTrim[bestHit.index].add(trimAlignment[j]?Boolean.TRUE:Boolean.FALSE);
			perSegmentSamples[bestHit.index].add(new Integer(j));
		}
		j=0;
		for(Iterator refIter=referenceSequences.iterator();refIter.hasNext();j++) {
			NtSequence refSeq=(NtSequence)refIter.next();
			alignments[j]=new ReferenceAlignment(refSeq);
			boolean[] perRefTrim=new boolean[perSegmentTrim[j].size()];
			int k=0;
			for(Iterator trimIter=perSegmentTrim[j].iterator();trimIter.hasNext();k++) {
				Boolean trim=(Boolean)trimIter.next();
				perRefTrim[k]=trim.booleanValue();
			}
			OrientTrimmingInfo[] segTrimInfo=new OrientTrimmingInfo[perSegmentSamples[j].size()];
			int[] costs=new int[perSegmentSamples[j].size()];
			// Fills segTrimInfo and costs in the order the samples were added to this aligner.
			aligners[j].alignAndOrientAndTrimAndGetCosts(alignments[j],perRefTrim,segTrimInfo,costs,true,false);
			k=0;
			for(Iterator sampleIter=perSegmentSamples[j].iterator();sampleIter.hasNext();k++) {
				Integer sampleIndexObj=(Integer) sampleIter.next();
				int sampleIndex=sampleIndexObj.intValue();
				segTrimInfo[k].setReversed(isReversed[sampleIndex]);
				segTrimInfo[k].setSegmentIndex(j);
				if(isReversed[sampleIndex]==true) {
					NtSequence sampleSequence=(NtSequence)sampleSequences.get(sampleIndex);
					Range newClearRange=segTrimInfo[k].getClearRange();
					// Maps the clear range back to the unreversed sample. With a sample of size
					// 500 and range start 10, end 400, this gives start 100, end 490.
					int revCrStart=sampleSequence.size()-newClearRange.getEnd();
					int revCrEnd=sampleSequence.size()-newClearRange.getStart();
					segTrimInfo[k].setClearRange(revCrStart,revCrEnd);
				}
				// Results are stored by original sample order, so the caller's array must hold at
				// least as many entries as there are samples.
				sampleOrientTrimmingInfo[sampleIndex]=segTrimInfo[k];
			}
		}
		// now trim all sequences to be trimmed and add them to the contigs.
		// The clear ranges of reversed samples are relative to the UNREVERSED sequence.

		Alignment[] assemblies=new Alignment[numRefs];
		for(int i=0;i<numRefs;i++) {
			assemblies[i]=new Alignment();
			// Walks the aligned sequences in step with perSegmentSamples. This assumes the
			// alignment keeps the order in which samples were added to the aligner.
			Iterator untrimmedIter=alignments[i].iterator();
			Iterator sampleIdIter=perSegmentSamples[i].iterator();
			while(untrimmedIter.hasNext()) {
				AlignedSequence untrimmedSeq=(AlignedSequence)untrimmedIter.next();
				Integer sampleIndexObj=(Integer) sampleIdIter.next();
				int sampleIndex=sampleIndexObj.intValue();
				if(trimAlignment[sampleIndex]==true) {
					Range newCr=sampleOrientTrimmingInfo[sampleIndex].getClearRange();
					// A reversed sample is aligned as its reverse complement, so its range is mirrored back.
					int size=untrimmedSeq.getSequence().size(), start=isReversed[sampleIndex]?size-newCr.getEnd():newCr.getStart();
					NtSequence subSeq = (NtSequence)untrimmedSeq.getSequence().getSubsequence(start,start+newCr.getLength());
					untrimmedSeq.setSequence(subSeq);
					assemblies[i].add(untrimmedSeq);
				}
				else {
					assemblies[i].add(untrimmedSeq);
				}
			}
			assemblies[i].removeCommonSpaces();
		}
		List contigs=new ArrayList(numRefs);
		for(int i=0;i<numRefs;i++) {
			contigs.add(assemblies[i]);
		}
		return contigs;
	}
	
	public void setParams(AssemblyParams params) {
	}
		
	/**
	 * Creates one aligner per reference and drops any buffered samples. A null list keeps the
	 * previous aligners.
	 */
	public void setReferenceSequences(List refSeqs) {
		referenceSequences=refSeqs;
		if(refSeqs!=null) {
			aligners=new JNIDPaligner[refSeqs.size()];
			for(int i=0;i<refSeqs.size();i++) {
				aligners[i]=new JNIDPaligner();
			}
		}
		sampleSequences.clear();
	}

	/**
		Sets the gap penalty used in the alignment by every aligner.
		@param penalty associated with starting a new gap, that is
		starting a contiguous stretch of spaces in a sequence.
	*/
	public void setGapPenalty(double penalty) {
		if (aligners == null) return;
		for(int i=0;i<aligners.length;i++) {
			aligners[i].setGapPenalty(penalty);
		}
	}

	/**
	  @returns the gap penalty of the first aligner, or -1 if there are no aligners.
	  */
	public double getGapPenalty() {
		if (aligners == null) return -1;
		return aligners[0].getGapPenalty();
	}

	/**
		Sets the gap extension penalty used in the alignment by every aligner.
		@param penalty associated with extending an existing gap, that is
		continuing a contiguous stretch of spaces in a sequence.
	*/
	public void setExtensionPenalty(double penalty) {
		if (aligners == null) return;
		for(int i=0;i<aligners.length;i++) {
			aligners[i].setExtensionPenalty(penalty);
		}

	}

	/**
	  @returns the extension penalty of the first aligner, or -1 if there are no aligners.
	  */
	public double getExtensionPenalty() {
		if (aligners == null) return -1;
		return aligners[0].getExtensionPenalty();
	}

	/**
	  @effects sets the name of the cost matrix to use for this alignment.
	  */
	public void setCostMatrix(String costMatrix) {
		if (aligners == null) return;
		for(int i=0;i<aligners.length;i++) {
			aligners[i].setCostMatrix(costMatrix);
		}
	}

}
