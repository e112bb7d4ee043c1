/*
 * Keeps symbol-to-value pairs in an in-memory map that is created on the first read or write.
 * Typed getters cast the stored object; a wrong type records the exception in lastError and
 * returns the same sentinel as a missing symbol. Opening, closing and writing do nothing, and the
 * source always reports itself open.
 */
package com.nortaro.seqshared.model.analysis.sample;

import java.util.HashMap;

public class VolatileData implements IVolatileData
{
    /**
     * Stays null until lazyTags runs; hasValue, deleteValue and clear test for null instead of
     * creating the map.
     */
    protected HashMap tags;
    protected Exception lastError = null;
    private static final String NO_NAME="VolatileData";

    @Override
    public String getName()
    {
        return NO_NAME;
    }

    @Override
    public boolean hasValue(String symbol)
    {
        if(tags == null) return false;
        return tags.containsKey( symbol );
    }

    @Override
    public Object getValue(String symbol, Class valueClass)
    {
        // The object is returned as stored, with no check against valueClass; an absent symbol
        // gives null.
        lazyTags();
        if(tags.containsKey( symbol ))
        {
            return tags.get( symbol );
        }
        return null;
    }

    @Override
    public int getIntValue(String symbol)
    {
        lazyTags();
        // A missing symbol and a value of the wrong type both give Integer.MIN_VALUE; only the
        // wrong type sets lastError.
        if(!tags.containsKey( symbol )) return Integer.MIN_VALUE;
        try
        {
            return (Integer)tags.get( symbol );
        }
        catch(ClassCastException e)
        {
            lastError = e;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int[] getIntValues(String symbol)
    {
        lazyTags();
        if(!tags.containsKey( symbol )) return null;
        try
        {
            // The cast returns the stored array itself, so a caller's changes are seen by later
            // reads.
            return (int[])tags.get( symbol );
        }
        catch(ClassCastException e)
        {
            lastError = e;
        }
        return null;
    }

    @Override
    public char[] getCharValues(String symbol)
    {
        lazyTags();
        if(!tags.containsKey( symbol )) return null;
        try
        {
            return (char[])tags.get( symbol );
        }
        catch(ClassCastException e)
        {
            lastError = e;
        }
        return null;
    }

    @Override
    public double getDoubleValue(String symbol)
    {
        lazyTags();
        // Double.MIN_VALUE is the smallest positive double (about 4.9e-324), not a negative value.
        if(!tags.containsKey( symbol )) return Double.MIN_VALUE;
        try
        {
            return (Double)tags.get( symbol );
        }
        catch(ClassCastException e)
        {
            lastError = e;
        }
        return Double.MIN_VALUE;
    }

    @Override
    public double[] getDoubleValues(String symbol)
    {
        lazyTags();
        if(!tags.containsKey( symbol )) return null;
        try
        {
            return (double[])tags.get( symbol );
        }
        catch(ClassCastException e)
        {
            lastError = e;
        }
        return null;
    }

    @Override
    public boolean isDataSourceOpened()
    {
        return true;
    }

    @Override
    public void openDataSource(boolean flushCache)
    {
        // nop.
    }

    @Override
    public void closeDataSource()
    {
          // nop.
    }

    @Override
    public Exception getException()
    {
        // Holds the latest cast failure; a later successful read does not clear it.
        return lastError;
    }

    @Override
    public boolean putValue(String symbol, Object value)
    {
        // An existing value under the same symbol is replaced.
        lazyTags();
        tags.put( symbol, value );
        return true;
    }

    @Override
    public boolean putIntValue(String symbol, int value)
    {
        lazyTags();
        tags.put( symbol, new Integer( value ) );
        return true;
    }

    @Override
    public boolean putDoubleValue(String symbol, double value)
    {
        lazyTags();
        tags.put( symbol, new Double( value ) );
        return true;
    }

    @Override
    public boolean deleteValue(String symbol)
    {
        // True only when a non-null value was removed, so a symbol stored with null gives false.
        if(tags == null) return false;
        Object o = tags.remove( symbol );
        return o != null;
    }

    @Override
    public void clear()
    {
        if(tags != null)
        tags.clear();
    }

    @Override
    public boolean writeDataTarget()
    {
        return true;  // nop.
    }

    @Override
    public void closeDataTarget()
    {
        // nop.
    }

    protected void lazyTags()
    {
        if(tags == null)
        {
            tags = new HashMap();
        }
    }
}
