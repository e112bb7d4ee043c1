package com.nortaro.seqshared.model.analysis.annotation;

/**
 * This interface abstracts away the common characteristics of high-level elements in
 * the annotation model, such as sequences and features.  These elements are all
 * uniquely identified by their type and name.
 */
public interface IAnnotationModelElement {	
	public String getType();
	public String getName();
	/**
	 * Combines type and name, so equal names of different types stay distinct.
	 */
	public String getUid();
	
	public Numbering getNumbering();
}
