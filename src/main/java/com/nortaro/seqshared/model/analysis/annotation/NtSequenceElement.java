/*
 * Annotation element of type "sequence" that wraps an NtSequence and writes it in the XML form
 * that AnnotatedSequencesParser reads back: optional numbering, then seq-data, then qv-data.
 * qv-data is written only when the mean quality value is above 1. The sequence must be set before
 * getXmlRepresentation is called.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.biology.NtSequence;

public class NtSequenceElement extends AnnotationModelElement implements INtSequenceElement {
	protected NtSequence sequence;
	
	public NtSequenceElement(String name) {
		super(name, "sequence");
	}
	
	public NtSequenceElement(String name, NtSequence sequence) {
		super(name, "sequence");
		this.setSequence(sequence);
	}
	
	public NtSequence getSequence() {
		return sequence;
	}
	
	public void setSequence(NtSequence sequence) {
		this.sequence = sequence;
	}
	
	public String getXmlRepresentation() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<sequence name=");
		buffer.append(quoteString(name));
		buffer.append(">");
		
		if (numbering != null)
			buffer.append(numbering.getXmlRepresentation());
		
		buffer.append("<seq-data>");
		buffer.append(sequence.toString());
		buffer.append("</seq-data>");
		
		if (hasQualityValues()) {
			buffer.append("<qv-data>");
			// The comma-separated numbers here are the form that the parser's stringToShorts
			// splits back into values.
			buffer.append(stringOfShorts(sequence.toPositiveCvShorts()));
			buffer.append("</qv-data>");
		}
		
		buffer.append("</sequence>");
		return buffer.toString();
	}

	/**
	 * Example: {30, 25, 40} gives "30,25,40" with no trailing comma; an empty array gives "".
	 */
	private static String stringOfShorts(short[] values) {
		StringBuffer buffer = new StringBuffer(2 * values.length);
		for (int i = 0; i < values.length; ++i) {
			buffer.append(Short.toString(values[i]));
			if (i < values.length - 1)
				buffer.append(",");
		}
		return buffer.toString();
	}
	
	private boolean hasQualityValues() {
		// This is a static setting shared by every NtSequence, so the caller's method is put back.
		int method = NtSequence.getQualityValueMethod();
		// The mean is used so that the check does not depend on whichever method the caller had
		// selected.
		NtSequence.setQualityValueMethod(NtSequence.QV_MEAN);
		int qualityValue = sequence.getQualityValue();
		NtSequence.setQualityValueMethod(method);
		if (qualityValue > 1) // a quality value above 1 means quality values are present
			return true;
		else
			return false;
	}
}
