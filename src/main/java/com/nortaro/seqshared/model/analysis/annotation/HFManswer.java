/*
 * Value object holding a position, a shift, a bases string, a confidence and a list of NtSequence
 * objects. Answers sort by position, then shift, then bases. toString gives a one-line dump that
 * includes every listed sequence.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.biology.NtSequence;

import java.util.ArrayList;
import java.util.Iterator;

public class HFManswer implements Comparable {
	private int position;
	private int shift;
	private String bases;
	private double confidence;
	/**
	 * Holds NtSequence objects; getDegenerateSequence casts each element to that type.
	 */
	private ArrayList degenerateSequences;
	
	public HFManswer(int position, int shift, String bases, double confidence) {
		this.position = position;
		this.shift = shift;
		this.bases = bases;
		this.confidence = confidence;
		// The list starts empty, with room for one sequence.
		degenerateSequences = new ArrayList(1);
	}
	
	public HFManswer(int position, int shift, String bases, double confidence, ArrayList degenerateSequences) {
		this.position = position;
		this.shift = shift;
		this.bases = bases;
		this.confidence = confidence;
		// Stores the caller's list itself, so later changes the caller makes to it show up here.
		this.degenerateSequences = degenerateSequences;
	}
	
	public int getPosition() { return position; }
	public int getShift() { return shift; }
	public String getBases() { return bases; }
	public double getConfidence() { return confidence; }
	
	public Iterator sequenceIterator() {
		return degenerateSequences.iterator();
	}
	
	public int getNumDegenerateSequences() { return degenerateSequences.size(); }
	public NtSequence getDegenerateSequence(int i) {
		return (NtSequence)degenerateSequences.get(i);
	}
	
	/**
	 * The argument must be an HFManswer or a ClassCastException is thrown. Confidence is not
	 * compared, so answers that differ only in confidence compare as 0. Example: both at position
	 * 100 with shifts 0 and 1 give -1.
	 */
	public int compareTo(Object thatObject) {
		HFManswer that = (HFManswer)thatObject;
		if (this.position > that.position) return 1;
		if (this.position < that.position) return -1;
		if (this.shift > that.shift) return 1;
		if (this.shift < that.shift) return -1;
		return this.bases.compareTo(that.bases);
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer(30);
		buffer.append("HFM={ ");
		buffer.append("position=" + position + "; ");
		buffer.append("shift=" + shift + "; ");
		buffer.append("bases=" + bases + "; ");
		buffer.append("confidence=" + confidence + "; ");
				
		buffer.append("sequences={ ");
		Iterator i = degenerateSequences.iterator();
		while (i.hasNext()) {
			// Each sequence's toString is followed by a space.
			buffer.append(i.next() + " ");
		}
		buffer.append("}");
		buffer.append(" }");
		return buffer.toString();
	}
}
