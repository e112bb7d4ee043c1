package com.nortaro.seqshared.model.analysis.sample;

/***
 * Describes an instance of a calculated tag
 */
public interface ICalculatedTag {
	
	/***
	 * Returns the calculated tag's value
	 * @param sampleData
	 * @return
	 */
	public Object getValue(ISampleData sampleData);
	
	/***
	 * returns the valueClass of the calculated tag
	 * @return
	 */
	public Class getValueClass();
	
	/***
	 * Returns true if calculated value can be cached
	 * @return
	 */
	public boolean shouldCache();
}
