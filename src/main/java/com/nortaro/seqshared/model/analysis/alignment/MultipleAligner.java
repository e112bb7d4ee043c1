package com.nortaro.seqshared.model.analysis.alignment;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.biology.Sequence;

/**
 * Common interface for algorithms that align several sequences.
 * Alignments may later be cleaned with one or more <code>AlignmentCleaner</code>.
 */

public interface MultipleAligner
{
	/**
	 * All alignment algorithms must support the construction of an alignment based on their
	 * own internal models.  Sequences to be aligned are given with <code>add()</code>.
	 * @param inputAlignment The alignment to be populated.
	 */
	public void align(Alignment inputAlignment);

	/**
	 * <p>
	 * A trivial alignment is an alignment of the sequences using the most trivial alignment algorithm possible,
	 * for example placing the sequences in position without seeking an overlap between them.
	 * </p>
	 * <p>
	 * If a trivial alignment is not possible for the algorithm, it may chose to do nothing instead
	 * of doing something inconsistant.
	 * </p>
	 * @param inputAlignment The alignment to be populated.
	 */
	public void alignTrivially(Alignment inputAlignment);

	/**
	 * Adds a Sequence for this alignment method to align.
	 */
	public AlignedSequence add(Sequence seq);

	/**
	 * Many algorithms have a series of parameters that
	 * can be used to align sequences.  Calling this method will give all of these
	 * parameters in one object to the algorithm.
	 */
	public void setParams(AlignmentParams alignerParams);


} /* class: MultipleAligner */
