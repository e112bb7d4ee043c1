package com.nortaro.seqshared.model.analysis.sample;

/***
 * Inferface representing a class that returns Calculated Tags.
 */
public interface ICalculatedTagFactory {
	
	/***
	 * Returns true if the symbolReference is supported as a Calculated Tag
	 * @param symbolReference
	 * @return
	 */
	public boolean hasValue(String symbolReference);
	
	/***
	 * Returns the calculated tag for the symbolReference.  Returns null if not found
	 * @param symbolReference
	 * @return
	 */
	public ICalculatedTag getTag(String symbolReference);

}
