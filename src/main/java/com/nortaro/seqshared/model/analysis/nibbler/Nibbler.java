package com.nortaro.seqshared.model.analysis.nibbler;

import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.core.primitives.Interval;

/**
 * Results feed the next nibbler in a chain, so whatever trim returns must be valid as
 * currentClearRange. setParams in the shown implementations casts to their own params class, and
 * another subclass throws ClassCastException.
 */
public interface Nibbler {
	// Interface for objects that submit clear range trimming algorithms

	/**
	 * Trims the given clear range of the sequence according to the criteria
	 * of the implementation.
	 * 
	 * This interface allows nibblers to be chained together to overlap
	 * their clear range tests.
	 * 
	 * @param seq
	 *            The nucleotide sequence to be trimmed and filtered.
	 * @param currentClearRange
	 *            The current Interval of the clear range to be trimmed down.
	 * @return The new Interval clear range according to the criteria
	 *         of the implemented trim method.
	 */
	public Interval trim(NtSequence seq, Interval currentClearRange);

	/**
	 * Tells the Nibbler object to set its parameter set to np.
	 * 
	 * @param np
	 *            The NibblerParams describing the parameter set to use for the
	 *            clear range test.
	 */
	public void setParams(NibblerParams np);
}
