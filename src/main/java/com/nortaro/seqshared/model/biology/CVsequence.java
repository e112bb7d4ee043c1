package com.nortaro.seqshared.model.biology;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A sequence with one confidence value (quality value) for each monomer.
 */
public abstract class CVsequence extends Sequence {

	/**
	 * getQualityValue methods: the lowest value, or the integer mean.
	 */
	public static final int QV_MINIMUM = 0;
	public static final int QV_MEAN = 1;

	private static int qualityValueMethod = QV_MEAN;

	/**
	 * The confidence values, index for index with the monomers.
	 */
	protected List cvs;

	protected CVsequence(List monomers, List cvs) {
		super(monomers);
		this.cvs = cvs;
	}

	/**
	 * Chooses how getQualityValue sums up a sequence, for every CVsequence.
	 */
	public static void setQualityValueMethod(int method) {
		qualityValueMethod = method;
	}

	public static int getQualityValueMethod() {
		return qualityValueMethod;
	}

	public ConfidenceValue confidenceValueAt(int index) {
		return (ConfidenceValue) cvs.get(index);
	}

	/**
	 * Adds a monomer that has no confidence value.
	 */
	public void add(Monomer monomer) {
		add(monomer, ConfidenceValue.NULL_QV);
	}

	public void add(Monomer monomer, ConfidenceValue cv) {
		monomers.add(monomer);
		cvs.add(cv);
	}

	public Iterator cvIterator() {
		return cvs.iterator();
	}

	public ListIterator cvListIterator(int index) {
		return cvs.listIterator(index);
	}

	/**
	 * The quality value of the whole sequence from the positive confidence values, by the method
	 * set; 0 for an empty sequence.
	 */
	public int getQualityValue() {
		if (cvs.isEmpty())
			return 0;
		int min = Integer.MAX_VALUE;
		int sum = 0;
		for (Iterator i = cvs.iterator(); i.hasNext(); ) {
			int value = ((ConfidenceValue) i.next()).getPositiveValue();
			min = Math.min(min, value);
			sum += value;
		}
		return qualityValueMethod == QV_MINIMUM ? min : sum / cvs.size();
	}

	public short[] toPositiveCvShorts() {
		short[] values = new short[cvs.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = (short) confidenceValueAt(i).getPositiveValue();
		return values;
	}

	public Sequence getSubsequence(int start, int end) {
		CVsequence subsequence = (CVsequence) getNew(end - start);
		for (int i = start; i < end; i++)
			subsequence.add(monomerAt(i), confidenceValueAt(i));
		return subsequence;
	}

	public Object clone() {
		CVsequence copy = (CVsequence) super.clone();
		copy.cvs = new ArrayList(cvs);
		return copy;
	}
}
