/*
 * Keeps the reference's annotation, starting as an empty AnnotatedSequences, and renders it as the
 * annotation's own XML wrapped in a referenceData element.
 */
package com.nortaro.seqshared.model.analysis.annotation;

/**
 * Holds the data about the reference: its annotated sequences.
 */
public class ReferenceData {

	private AnnotatedSequences annotation = new AnnotatedSequences();

	public AnnotatedSequences getAnnotation() { return annotation; }

	public void setAnnotation(AnnotatedSequences annotation) { this.annotation = annotation; }

	public String getXmlRepresentation() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<referenceData>");
		// setAnnotation accepts null, and then the output is just
		// "<referenceData></referenceData>".
		if (annotation != null) {
			buffer.append(annotation.getXmlRepresentation());
		}
		buffer.append("</referenceData>");
		return buffer.toString();
	}
}
