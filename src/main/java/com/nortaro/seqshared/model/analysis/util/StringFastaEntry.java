/*
 * A FASTA entry holding raw text instead of an aligned sequence; toString returns that text.
 */
package com.nortaro.seqshared.model.analysis.util;

public class StringFastaEntry extends AlignedFastaEntry {
	private String stringSequence;
	
	public StringFastaEntry(String stringSequence, String name) {
		super(name);
		this.stringSequence = stringSequence;
	}
	
	public String toString()
	{
		return stringSequence;
	}
}
