/*
 * Pairs a name with an aligned sequence for one FASTA record; toString gives the text that writers
 * print after the name line.
 */
package com.nortaro.seqshared.model.analysis.util;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.biology.NtSequence;

public class AlignedFastaEntry {
	private AlignedSequence sequence;
	private String name;
	
	/**
	 * Leaves sequence null, so getSequence returns null; meant for subclasses that override
	 * toString.
	 */
	protected AlignedFastaEntry(String name)
	{
		this.name = name;
		sequence = null;
	}
	
	public AlignedFastaEntry(AlignedSequence sequence, String name) {
		this.sequence = sequence;
		this.name = name;
	}
	
	public AlignedFastaEntry(NtSequence sequence, String name) {
		this.sequence = new AlignedSequence(sequence);
		this.name = name;
	}
	

	public AlignedSequence getSequence() {
		return sequence;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String toString()
	{
		return sequence.toString();
	}
}
