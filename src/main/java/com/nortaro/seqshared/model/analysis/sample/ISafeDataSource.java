package com.nortaro.seqshared.model.analysis.sample;

/***
 * Describes a source of data that, when referenced by a symbol, will
 * return the most correct value of that data.  This is only a source
 * of data, and provides no functionality towards persisting data once it
 * is changed.
 */
public interface ISafeDataSource {
	/***
	 * Invalid int value
	 */
	public static final int INT_INVALID = Integer.MIN_VALUE;
	
	/***
	 * Invalid double value
	 */
	public static final double DOUBLE_INVALID = Double.MIN_VALUE;
	
	/***
	 * The name of this accessible tag data store.
	 * @return
	 */
	public String getName();
	
	/***
	 * Reports the recorded value for the symbol if it exists.
	 * @param symbol
	 * @return
	 */
	public boolean hasValue(String symbol);
	
	/***
	 * returns the value for the symbol.  Will return null if the
	 * stored data is not the correct value class.  Will return null if
	 * the data is of correct class but does not exist.  Checks
	 * dirtyTags first, then checks real tags.
	 * @param symbol
	 * @param valueClass
	 * @return
	 */
	public Object getValue(String symbol, Class valueClass);
	
	
	/***
	 * to be return an outright int instead of Integer...
	 * Below are similar methods for double
	 * @param symbol
	 * @return the int or Integer.MIN_VALUE, if not a valid int value
	 */
	public int getIntValue(String symbol);
	
	/***
	 * returns an int[] by parsing the string value of the data
	 * @param symbol
	 * @return
	 */
	public int[] getIntValues(String symbol);
	
	/***
	 * returns a char[] by parsing a sequence
	 * @param symbol
	 * @return
	 */
	public char[] getCharValues(String symbol);
	
	/***
	 * double equivalent of getIntValue()
	 * @param symbol
	 * @return
	 */
	public double getDoubleValue(String symbol);
	
	/***
	 * double equivalent of getIntValues()
	 * @param symbol
	 * @return
	 */
	public double[] getDoubleValues(String symbol);
	
	/**
	 * Paired with closeDataSource. isDataSourceOpened reports the current state.
	 */
	public void openDataSource(boolean aPrepareForFilter);
	
	public void closeDataSource();
	
	public boolean isDataSourceOpened();
	
	/**
	 * None of these methods declare checked exceptions, so failures are reported here.
	 */
	public Exception getException();
}
