package com.nortaro.seqshared.model.analysis.sample;

/***
 * Describes a target that data can be stored to by symbol and then written out.
 */
public interface ISafeDataTarget {
	/***
	 * Returns the name of this DataTarget.  While related and sometimes the same, this is not related to the absolute location of this data target.
	 * This value can be used to identify the current data target to the co-consuming data users in case other target or source objects require identification
	 * for nesting or implementation based reasons
	 * @return
	 */
	public String getName();
	
	/***
	 * stores the value for the symbol, if possible.  Will return false if data storage is "is use" by another thread
	 * Contract is to return true if data is saved, or false if there was anything preventing saving the value.  Exception
	 * info should be available via getException()
	 * @param symbol
	 * @param value
	 * @return
	 */
	public boolean putValue(String symbol, Object value);
	
	/***
	 * allows to put int values
	 * @param symbol
	 * @param value
	 * @return
	 */
	public boolean putIntValue(String symbol, int value);
	
	/***
	 * method to store double values
	 * @param symbol
	 * @param value
	 * @return
	 */
	public boolean putDoubleValue(String symbol, double value);
	
	/***
	 * This method is intended to remove any backing representation of the data for the symbol
	 * @param symbol
	 * @return
	 */
	public boolean deleteValue(String symbol);
	
	/***
	 * Allows you to remove all values from the store.  This may not be practical for some
	 * implementations.
	 */
	public void clear();
	
	/***
	 * returns true of false reporting on the write status and whether or not some data or an error occurred.  Contract for this method
	 * is to return 'true' if data was successfully written, or 'false' if there is a problem writing the data.
	 * @return
	 */
	public boolean writeDataTarget();
	
	/***
	 * Indicates that a client will not be writing any more information to this data target, and is a stronger guarantee of closing
	 * resources by an implementer.
	 */
	public void closeDataTarget();
	
	/***
	 * Returns the exception encountered during the last operation, if any.
	 * @return the exception object that was encountered
	 */
	public Exception getException();

}
