package com.nortaro.seqshared.model.analysis.himdetection;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSample;
import com.nortaro.seqshared.model.analysis.annotation.HFManswer;
import com.nortaro.seqshared.model.analysis.annotation.SampleAssembly;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

// Determine the most likely HIM sequence for this sample.
public class SpecimenHimFinder
{
	private static final boolean DEBUG_OUT = true;


	//----------------------------------- findHimVariants ---------------------------------------

	// Find the regions in the consensus sequence that have HIM. There may be more than one variant.

	// Essentially, this method filters AlignedTraces for those with HIM detection.
	public ArrayList findHimVariants(SampleAssembly group)
	{
		TreeSet putativeHims= new TreeSet();
		if(group.getNumAssembledSamples() == 0)
		{
			return new ArrayList();
		}

		// Filter this assembly for hims, and place them in a set we can use to determine the himvariants for this specimen.
		for(Iterator it = group.iterator(); it.hasNext(); )
		{
			AlignedSample alignedTrace= (AlignedSample) it.next();
			if(alignedTrace.getHfmAnswer() == null || alignedTrace.getHfmAnswer().getShift() == 0 || !alignedTrace.passedFilter()) continue;

			HFManswer hfmAnswer= alignedTrace.getHfmAnswer();

			// Convert the HIM position in the raw trace into the trace's consensus-relative context.
			int hfmPosition= hfmAnswer.getPosition();
			int clearRangePosition;
			if(alignedTrace.getIsReversed())
			{
				// Translate an HFM position that's relative to the rev comp raw sequence to be relative to the unrev comp clear range.
				clearRangePosition = alignedTrace.getSequence().size() - hfmPosition - 1 - alignedTrace.getClearRange().getLocOnParent();
			}
			else
			{
				// Translate an HFM position that's relative to the raw sequence to be relative to the clear range.
				clearRangePosition = hfmPosition - alignedTrace.getClearRange().getLocOnParent();
			}

			int pos;
			// Positions inside the clear range go through the alignment mapping. Positions outside
			// it are extrapolated one base per column from the nearest clear-range end.
			if(clearRangePosition >= 0 && clearRangePosition < alignedTrace.getClearRange().getLength())
			{
				pos = alignedTrace.getAlignedSequence().toNormal(clearRangePosition, 0);
			}
			else
			{
				if(clearRangePosition < 0)
				{
					pos = alignedTrace.getAlignedSequence().toNormal(0, 0);
					// For example, if toNormal(0,0) is 40 and clearRangePosition is -3, pos
					// becomes 37.
					pos += clearRangePosition;
				}
				else
				{
					pos = alignedTrace.getAlignedSequence().toNormal(
							alignedTrace.getClearRange().getLength() - 1, 0);
					// For example, with length 200, clearRangePosition 203 and toNormal(199,0) =
					// 600, pos becomes 600+203-200+1 = 604.
					pos += clearRangePosition - alignedTrace.getClearRange().getLength() + 1;
				}

				// Extrapolated positions that fall outside the aligned sequence are dropped, so
				// this trace adds no putative HIM.
				if(pos < 0 || pos >= alignedTrace.getAlignedSequence().getNumChars()) continue;
			}

			putativeHims.add(new PutativeHIM(alignedTrace.getName(), pos, hfmAnswer, alignedTrace.getIsReversed()));
		}

		return findSpecimenHims(putativeHims);
	}



	//----------------------------------- findSpecimenHims ---------------------------------------

	// Resolve 'putativeHims' discovered in AlignedTraces in the same SampleAssembly and determine
	//  whether more than one HIM feature is present, and construct the HIM common sequence variants.
	// Return value is an empty list if no HIMs were detected.

	// A SampleAssembly can have multiple HIMs; the first step is to subdivide the HIMs within the
	//  SampleAssembly by their position in the consensus. Then the degenerate sequences of each
	//  group are compared to choose a common sequence variant.
	public ArrayList findSpecimenHims(TreeSet putativeHims)
	{
		ArrayList returnList= new ArrayList();

		if(putativeHims.size() > 0)
		{
			System.out.println("putative HIMs= {");
			for(Iterator it = putativeHims.iterator(); it.hasNext(); )
			{
				System.out.println(it.next());
			}
			System.out.println(" }");
		}

		// Subdivide the putative HIMs into groups by position. There are two criteria:
		//  1) HIMs must have the same shift to be in the same group.
		//  2) HIMs must be within a certain distance of each other to be in the same group.
		ArrayList allHimGroups= new ArrayList();
		for(Iterator it= putativeHims.iterator(); it.hasNext(); )
		{
			PutativeHIM iHIM= (PutativeHIM) it.next();
			boolean skipOne= true; // Skip iHIM itself, the first element of its tail set.
			// The set is ordered by consensus position, so each HIM is paired only with itself and
			// the HIMs that sort after it. A HIM that already has a group is never moved to
			// another.
			for(Iterator kt= putativeHims.tailSet(iHIM).iterator(); kt.hasNext(); )
			{
				PutativeHIM kHIM= (PutativeHIM) kt.next();
				if(skipOne)
				{
					skipOne= false;
					continue;
				}

				if(kHIM.groupID < 0)
				{
					if(iHIM.hfmAnswer.getShift() == kHIM.hfmAnswer.getShift())
					{
						// Determine the range that is covered by the two putative HIMs for checking part 2. Ranges are inclusive.
						int iMin= iHIM.consensusPosition + (iHIM.isReversed ? 0 : -1) * iHIM.hfmAnswer.getNumDegenerateSequences();
						int iMax= iHIM.consensusPosition + (iHIM.isReversed ? 1 : 0) * iHIM.hfmAnswer.getNumDegenerateSequences();
						int kMin= kHIM.consensusPosition + (kHIM.isReversed ? 0 : -1) * kHIM.hfmAnswer.getNumDegenerateSequences();
						int kMax= kHIM.consensusPosition + (kHIM.isReversed ? 1 : 0) * kHIM.hfmAnswer.getNumDegenerateSequences();
						int min= (iMin < kMin ? iMin : kMin);
						int max= (iMax > kMax ? iMax : kMax);
						// The merged span may exceed the threshold by the shift plus both
						// degenerate counts. For example, spans 97..100 and 99..103 give 7, and
						// with shift 1 and n 3 each the limit is 2+1+3+3 = 9, so they merge.
						if(max - min + 1 <= PutativeHIM.MERGE_THRESHOLD + iHIM.hfmAnswer.getShift() + iHIM.hfmAnswer.getNumDegenerateSequences() + kHIM.hfmAnswer.getNumDegenerateSequences())
						{
							if(iHIM.groupID >= 0)
							{
								kHIM.groupID= iHIM.groupID;
								ArrayList himGroup= (ArrayList) allHimGroups.get(iHIM.groupID);
								himGroup.add(kHIM);
							}
							else
							{
								// A new group always starts with two members, so every group holds
								// at least two.
								ArrayList himGroup= new ArrayList();
								himGroup.add(iHIM);
								himGroup.add(kHIM);
								allHimGroups.add(himGroup);
								iHIM.groupID= allHimGroups.size() - 1;
								kHIM.groupID= allHimGroups.size() - 1;
							}
						}
					}
				}
			}
		}

		// For each set of putative HIMs, determine whether it indeed contains an HIM and extract the HIM sequence.
		for(Iterator it= allHimGroups.iterator(); it.hasNext(); )
		{
			ArrayList himGroup= (ArrayList) it.next();
			if(himGroup.size() < 2) continue;		// Should never happen, but just in case...

			double hfmPosition= 0.0;
			int shift= -1;
			int numFwdTraces= 0;
			// The group position is averaged over forward traces only. Reversed positions are used
			// only when no forward trace exists, and then only the first member's.
			for(Iterator jt= himGroup.iterator(); jt.hasNext(); )
			{
				PutativeHIM jHIM= (PutativeHIM) jt.next();
				if(!jHIM.isReversed)
				{
					hfmPosition += jHIM.consensusPosition;
					numFwdTraces++;
				}
				if(shift < 0) shift= jHIM.hfmAnswer.getShift();
				if(shift != jHIM.hfmAnswer.getShift())
				{
					// Processing continues with the first member's shift.
					System.err.println("Error in HIM group formation: shifts are not all equal");
				}
			}
			if(numFwdTraces > 0)
			{
				hfmPosition /= numFwdTraces;
			}
			else
			{
				hfmPosition = ((PutativeHIM) himGroup.get(0)).consensusPosition;	// Rare case where all HIMs are reversed.
			}

			NtSequence himSeq= new NtSequence(shift);

			// Determine common sequence variants by comparing the traces in this same group.
			ArrayList commonSequences= new ArrayList(5);		// Each common sequence is left-aligned by default.
			// The first member seeds one candidate per degenerate sequence. Slot 0 of each
			// candidate holds that sequence's index and a full-length score.
			PutativeHIM jHIM= (PutativeHIM) himGroup.get(0);
			int hfmAnswerIndex= 0;
			for(Iterator jt= jHIM.hfmAnswer.sequenceIterator(); jt.hasNext(); )
			{
				CommonSequence subSequence= new CommonSequence();
				subSequence.sequence= (NtSequence) CloneUniquenessManager.makeClone((NtSequence) jt.next());
				// We have to create the common sequences in the same orientation as the candidate sequences are or we won't get the right number of matches.
				if(jHIM.isReversed) subSequence.sequence.reverseComplement();
				subSequence.ids= new int[himGroup.size()];	// If a putative HIM doesn't match the common sequence variant, the id will be 0.
				Arrays.fill(subSequence.ids, 0);
				subSequence.ids[0]= hfmAnswerIndex;
				subSequence.scores= new int[himGroup.size()];
				Arrays.fill(subSequence.scores, -1);
				subSequence.scores[0]= subSequence.sequence.size();	// Full score
				commonSequences.add(subSequence);
				hfmAnswerIndex++;
			}

			// Compare each member of the HIM group to each of the common sequence variants and choose a common sequence variant for each one.
			boolean skipFirst= true;
			hfmAnswerIndex= 0;
			for(Iterator jt= himGroup.iterator(); jt.hasNext(); )
			{
				jHIM= (PutativeHIM) jt.next();
				if(skipFirst)
				{
					skipFirst= false;
					hfmAnswerIndex++;
					continue;
				}

				// An HIM has one or more degenerate sequences, and the correct one will have a better match than others. Any matching sequence
				//  is accepted as the overall best match of that trace.
				int idWithinAnswer= 0;
				int overallBestScore= -1;
				for(Iterator kt= jHIM.hfmAnswer.sequenceIterator(); kt.hasNext(); )
				{
					NtSequence iDegenerateSequence= (NtSequence) CloneUniquenessManager.makeClone((NtSequence) kt.next());
					// We have to create the common sequences in the same orientation as the candidate sequences or we won't get the right number of matches.
					if(jHIM.isReversed) iDegenerateSequence.reverseComplement();
					for(Iterator lt= commonSequences.iterator(); lt.hasNext(); )
					{
						CommonSequence subSequence= (CommonSequence) lt.next();
						int numMatches= getNumIdenticalBases(subSequence.sequence, iDegenerateSequence);
						if(numMatches > subSequence.scores[hfmAnswerIndex])
						{
							subSequence.scores[hfmAnswerIndex]= numMatches;
							subSequence.ids[hfmAnswerIndex]= idWithinAnswer;
						}
						if(numMatches > overallBestScore) overallBestScore= numMatches;
					}
					idWithinAnswer++;
				}

				// Remove the common sequences from the list that aren't matched at this position.
				for(Iterator lt= commonSequences.iterator(); lt.hasNext();)
				{
					CommonSequence subSequence= (CommonSequence) lt.next();
					// Candidates tied with the overall best score for this member survive, so
					// several may remain.
					if(subSequence.scores[hfmAnswerIndex] != overallBestScore) lt.remove();
				}

				hfmAnswerIndex++;
			}

			// Choose the common sequence variant with fewest number of left-shifts. If no common sequence variants match,
			//  the best sequences are filled with empty monomers.
			int position= (int) hfmPosition;
			// When no candidate matched every member, each member gets shift empty monomers and
			// the position stays at the averaged value.
			if(commonSequences.size() == 0)
			{
				for(Iterator jt= himGroup.iterator(); jt.hasNext(); )
				{
					jHIM= (PutativeHIM) jt.next();
					jHIM.bestSequence= new NtSequence(shift);
					for(int j= 0; j < shift; j++) jHIM.bestSequence.add(jHIM.bestSequence.getEmptyMonomer());
				}
			}
			else
			{
				// Each candidate is scored by the integer average of the degenerate indexes chosen
				// by forward members. Because the comparison is strict, the first candidate wins a
				// tie.
				int minAverageShiftBack= Integer.MAX_VALUE;
				CommonSequence bestCommonSequence= null;
				for(Iterator jt= commonSequences.iterator(); jt.hasNext(); )
				{
					CommonSequence subSequence= (CommonSequence) jt.next();
					int averageShiftBack= 0;
					hfmAnswerIndex= 0;
					for(Iterator kt= himGroup.iterator(); kt.hasNext(); )
					{
						jHIM= (PutativeHIM) kt.next();
						if(numFwdTraces == 0 && hfmAnswerIndex == 0)
						{
							// All traces are reversed; use the shift of the first putative HIM.
							averageShiftBack= - subSequence.ids[hfmAnswerIndex];
						}
						else if(!jHIM.isReversed)
						{
							averageShiftBack += subSequence.ids[hfmAnswerIndex];
						}
						hfmAnswerIndex++;
					}
					if(numFwdTraces > 0) averageShiftBack /= numFwdTraces;
					if(averageShiftBack < minAverageShiftBack)
					{
						minAverageShiftBack= averageShiftBack;
						bestCommonSequence= subSequence;
					}
				}
				hfmAnswerIndex= 0;
				for(Iterator jt= himGroup.iterator(); jt.hasNext(); )
				{
					jHIM= (PutativeHIM) jt.next();
					// The ids are indexes into this member's own degenerate sequences. For
					// reversed members, reverseComplement is applied to the result of makeClone,
					// not to the sequence returned by the answer.
					jHIM.bestSequence= jHIM.hfmAnswer.getDegenerateSequence(bestCommonSequence.ids[hfmAnswerIndex]);
					if(jHIM.isReversed)
					{
						jHIM.bestSequence= (NtSequence) CloneUniquenessManager.makeClone(jHIM.bestSequence);
						jHIM.bestSequence.reverseComplement();
					}
					hfmAnswerIndex++;
				}
				// The group position moves left by the chosen average index. With no forward
				// traces it moves right by member 0's index.
				position -= minAverageShiftBack;
			}

			// Consensus sequence is voted on, breaking ties by choosing a pure over a mixed or empty monomer
			//  if its cv score is higher.
			// Choose by highest vote.
			int[] votes= new int[16];
			double[] cv= new double[16];
			// Every bestSequence must hold at least shift monomers for monomerAt(j) to succeed.
			for(int j= 0; j < shift; j++)
			{
				Arrays.fill(votes, 0);
				Arrays.fill(cv, 0.0);
				for(Iterator jt= himGroup.iterator(); jt.hasNext(); )
				{
					jHIM= (PutativeHIM) jt.next();
					MixedNt iNt= (MixedNt) jHIM.bestSequence.monomerAt(j);
					votes[iNt.hashCode()]++;
					cv[iNt.hashCode()] += jHIM.hfmAnswer.getConfidence();
				}

				int maxVotes= -1;
				int maxHashCode= 0;
				double maxCV= -1.0;
				for(int k= 0; k < votes.length; k++)
				{
					if (votes[k] > maxVotes) {
						maxVotes = votes[k];
						maxHashCode = k;
						maxCV = cv[k];
					} else if (votes[k] == maxVotes) {				// Tie result
						if (MonomerFactory.getMixedNt((byte) k).isPure()) {		// Preferentially choose the pure nt if there is a tie vote
							if (cv[k] > maxCV) {
								maxVotes = votes[k];
								maxHashCode = k;
								maxCV = cv[k];
							}
						}
					}
				}
				himSeq.add(MonomerFactory.getMixedNt((byte) maxHashCode));
			}

			if(DEBUG_OUT) System.out.println("Found specimen HIM at " + position + "; shift=" + shift + "; sequence=" + himSeq);

			// The position is relative to the consensus sequence.
			returnList.add(new HimVariant(position, himSeq));
		}

		return returnList;
	}


	/*---------------------------------------------------------------------------------------*/
	/*----------------------------------- HimVariant --------------------------------------*/
	/*-------------------------------------------------------------------------------------*/

	public static class HimVariant
	{
		private int position;
		private NtSequence sequence;

		public HimVariant(int position, NtSequence sequence)
		{
			this.position= position;
			this.sequence= sequence;
		}

		public int getPosition()
		{
			return position;
		}

		public NtSequence getSequence()
		{
			return sequence;
		}
	};



	/*---------------------------------------------------------------------------------------*/
	/*----------------------------------- PutativeHIM -----------------------------------*/
	/*----------------------------  (Inner Class) -----------------------------------------*/
	/*-------------------------------------------------------------------------------------*/

	// This is a putative HIM region that hasn't had its other kinds of degenerate sequences resolved yet.
	public static class PutativeHIM implements Comparable
	{
		String sampleName;
		int consensusPosition;		// This is the consensus position, regardless of whether the trace is reversed.
		HFManswer hfmAnswer;
		int groupID;				// Spatial group of putative hims; there may be more than one.
		boolean isReversed;
		int[] degenerateScores;		// One score per degenerate sequence of the HIM.
		NtSequence bestSequence;	// The degenerate sequence chosen for this putative HIM, in consensus orientation.

		public static final int MERGE_THRESHOLD= 2;

		public PutativeHIM(String sampleName, int consensusPosition, HFManswer hfmAnswer, boolean isReversed)
		{
			this.sampleName= sampleName;
			this.consensusPosition= consensusPosition;
			this.hfmAnswer= hfmAnswer;
			this.isReversed= isReversed;
			this.groupID= -1;
			degenerateScores= new int[hfmAnswer.getNumDegenerateSequences()];
			Arrays.fill(degenerateScores, 0);
			bestSequence= null;
		}

		/**
		 * Order is consensus position, then sample name, then the HFM answer. Entries that compare
		 * equal collapse into one in the TreeSet, and this order drives the grouping scan.
		 */
		public int compareTo(Object thatObject)
		{
			PutativeHIM that= (PutativeHIM) thatObject;

			if(this.consensusPosition > that.consensusPosition) return 1;
			else if(this.consensusPosition < that.consensusPosition) return -1;

			int stringComparison= this.sampleName.compareTo(that.sampleName);
			if(stringComparison != 0) return stringComparison;

			return this.hfmAnswer.compareTo(that.hfmAnswer);
		}

		public String toString()

		{
			StringBuffer sb= new StringBuffer();
			sb.append("PHIM { ");
			sb.append("sample=" + sampleName + "; ");
			sb.append("position=" + consensusPosition + "; ");
			sb.append("hfm=" + hfmAnswer);
			sb.append(" }");
			return sb.toString();
		}
	};



	/*---------------------------------------------------------------------------------------*/
	/*----------------------------------- getNumIdenticalBases ----------------------------------*/
	/*----------------------------------------------------------------------------------*/

	// If they don't match exactly, consider the monomer to match if they have any wobbles in common.
	private int getNumIdenticalBases(NtSequence s1, NtSequence s2)
	{
		int numIdenticalBases= 0;

		// Sequences of different lengths score 0 and never match.
		if(s1.size() != s2.size()) return 0;
		for(Iterator it= s1.iterator(), jt= s2.iterator(); it.hasNext(); )
		{
			MixedNt iNt= (MixedNt) it.next();
			MixedNt jNt= (MixedNt) jt.next();
			// Monomers count as matching when their characters are equal or when they share at
			// least one base.
			if(iNt.toChar() == jNt.toChar() || !iNt.getIntersection(jNt).isEmpty()) numIdenticalBases++;
		}

		return numIdenticalBases;
	}


	/*---------------------------------------------------------------------------------------*/
	/*----------------------------- (Non-Public  Inner  Class) ------------------------------*/
	/*-------------------------------------------------------------------------------------*/

	// A common sequence that a set of putative HIMs choose from.
	// Within a given CommonSequence, each putative HIM is assigned the id of its best matching degenerate sequence.
	// Each putative HIM has a score (the number of nts that match the CommonSequence; only scores
	//  greater than the previously recorded score are recorded).
	static class CommonSequence
	{
		NtSequence sequence;
		int[] ids;
		int[] scores;
	}
}
