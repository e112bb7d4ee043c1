package com.nortaro.seqshared.model.analysis.alignment;

import com.nortaro.seqshared.model.biology.Sequence;

/**
 * This interface allows the comparison between two sequences.  It returns
 * an array of int arrays corresponding to the space indices of each
 * aligned sequence.
 */
public interface PairwiseAlignmentAlgorithm
{
	/**
	 * This method will perform a pairwise alignment and return the aligned spaces.
	 * @param s The first sequence in the alignment to be aligned
	 * @param t The second sequence in the alignment to be aligned
	 * @return An int[][] array with s and t spaces, (as per AlignedSequence
	 * documentation), in that order.
	 */
	public int[][] align(Sequence s, Sequence t);

	/**
	 * Returns the cost of aligning s and t.
	 */
	public int    getCost(Sequence s, Sequence t);

	/** 
	 * Returns an int[][] as per <code>align</code> but with the
	 * cost as well.
	 */
	public int[][] alignAndGetCost(Sequence s, Sequence t, int[] cost);


	/**
	 * Many algorithms have a series of parameters that
	 * can be used to align sequences.  Calling this method will give
	 * these parameters in one object to the algorithm.
	 */
	public void setParams(AlignmentParams alignerParams);

}
