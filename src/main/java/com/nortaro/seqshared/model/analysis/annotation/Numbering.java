/*
 * Position numbering for a sequence or feature: a start number and a direction. It is written as a
 * numbering element with start and ascending attributes, which the parsers' getNumbering reads
 * back.
 */
package com.nortaro.seqshared.model.analysis.annotation;

public class Numbering {
	private int start;
	private boolean isAscending;
	
	public Numbering(int start, boolean isAscending) {
		this.start = start;
		this.isAscending = isAscending;
	}
	
	public int getStart() {
		return start;
	}
	
	public boolean isAscending() {
		return isAscending;
	}
	
	public String getXmlRepresentation() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<numbering");
		buffer.append(" start=");
		buffer.append(AnnotationModelElement.quoteString(Integer.toString(start)));
		buffer.append(" ascending=");
		// Boolean.toString writes "true" or "false", which Boolean.valueOf reads back; any other
		// text read there gives false.
		buffer.append(AnnotationModelElement.quoteString(Boolean.toString(isAscending)));		
		buffer.append(" />");
		return buffer.toString();
	}
	
	/**
	 * Example: start 1 descending gives "start=1; descending".
	 */
	public String toString() {
		return "start=" + start + "; " + (isAscending ? "ascending" : "descending");
	}
}
