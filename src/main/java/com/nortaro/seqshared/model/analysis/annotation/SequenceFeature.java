package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.biology.InvalidIubCodeException;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.Sequence;

/**
 * A feature that carries a sequence of its own, such as the bases a variant inserts or deletes.
 */
public abstract class SequenceFeature extends Feature {

	protected Sequence sequence;

	protected SequenceFeature(String name, String type) {
		super(name, type);
	}

	public Sequence getSequence() {
		return sequence;
	}

	/**
	 * The sequence is mirrored into the "sequence" attribute so restoreFromAttributes can recover it.
	 */
	public void setSequence(Sequence sequence) {
		this.sequence = sequence;
		setAttribute("sequence", sequence.toString());
	}

	protected void restoreFromAttributes() {
		super.restoreFromAttributes();
		String letters = getAttribute("sequence");
		if (letters != null) {
			try {
				sequence = new NtSequence(letters);
			} catch (InvalidIubCodeException ex) {
				ex.printStackTrace();
			}
		}
	}
}
