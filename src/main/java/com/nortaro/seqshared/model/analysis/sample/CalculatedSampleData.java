package com.nortaro.seqshared.model.analysis.sample;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A class that extends the AbifFileSampleData but allows for aditional data access through
 * user defined factory Objects.
 */
public class CalculatedSampleData extends AbifFileSampleData
{
    /**
     * set of objects implementing the ICalculatedTagFactory interface. These
     * objects provide calculated tags that the underlying data source does not
     * provide.
     */
    protected HashSet factories = null;

    /**
     * a lookup cache for calculated tags that ask to be cached.
     */
    protected HashMap tagCache = new HashMap();

    /**
     * Creates a new instance of CalculatedSampleData
     */
    public CalculatedSampleData( String theLocation ) throws IOException
    {
        // The parent constructor reads the file before factories exists. It calls dataSource
        // directly, so the overrides here are not reached while factories is null.
        super(theLocation);
        factories = new HashSet(3);
        // CoreTagFactory.instance is always registered, and the second constructor adds its
        // factory alongside it.
        addFactory(CoreTagFactory.instance);
    }

    /**
     * Creates a new instance of CalculatedSampleData with an additional factory
     */
    public CalculatedSampleData( String theLocation,
        ICalculatedTagFactory factory ) throws IOException
    {
        this(theLocation);
        addFactory(factory);
    }

    /**
     * returns true if the Abif value exists in the underlying data source. This
     * override method also checks if the value can be obtained from the factory
     * objects
     */
    @Override
    public boolean hasValue(String symbol)
    {
        boolean hasValue = super.hasValue(symbol);

        if(hasValue)
        {
            return true;
        }
        else if(hasFactoryValue(symbol))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * @return true if the any of the objects implementing the
     *         ICalculatedTagFactory interface in the internal factories
     *         collection accept <code>symbol</code> as a request to create
     *         an ICalculatedTag.
     */
    protected boolean hasFactoryValue(String symbol)
    {
        ICalculatedTagFactory factory = null;
        // factories is a HashSet, so iteration order is unspecified.
        for(Iterator i = factories.iterator(); i.hasNext();)
        {
            factory =
                (com.nortaro.seqshared.model.analysis.sample.ICalculatedTagFactory) i.next();
            if(factory.hasValue(symbol))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * returns an ICalculatedTag for the <code>symbol</code> for the first
     * object in the internal factories collection that accepts the symbol as a
     * request for an ISampleTag calculated on the fly.
     */
    protected ICalculatedTag getFactoryTag(String symbol)
    {
        ICalculatedTagFactory factory = null;
        ICalculatedTag tag = null;
        // If two factories accept the same symbol, which tag is returned does not depend on the
        // order they were added.
        for(Iterator i = factories.iterator(); i.hasNext();)
        {
            factory =
                (com.nortaro.seqshared.model.analysis.sample.ICalculatedTagFactory) i.next();
            tag = factory.getTag(symbol);
            if(tag != null)
            {
                return tag;
            }
        }

        return null;
    }

    /**
     * returns the value of an object retrieved from either the underlying data
     * source or one of the ICalculatedTagFactory objects. Can return a
     * lightweight representation of the object depending on implementation.
     */
    @Override
    public Object getValue(String symbol, Class valueClass)
    {
        // File values take precedence over calculated ones for the same symbol.
        if(super.hasValue(symbol))
        {
            return super.getValue(symbol, valueClass);
        }

        ICalculatedTag tag = getFactoryTag(symbol);
        if(tag == null)
        {
            return null;
        }

        // The requested class must equal the tag's class exactly, so a superclass such as Object
        // gets null. This check runs before the cache lookup.
        if(!tag.getValueClass().equals(valueClass))
        {
            return null;
        }

        // check the cache for a value
        if(tagCache.containsKey(symbol))
        {
            // The cache is keyed by symbol only and may hold null, which is returned as is.
            return tagCache.get(symbol);
        }

        // need content, so let's filter through the tag factory for our object
        Object value = tag.getValue(this);

        // check if the tag should be cached
        if(tag.shouldCache())
        {
            tagCache.put(symbol, value);
        }

        return value;
    }

    /**
     * See getValue; returns Integer.MIN_VALUE if no Integer tag is available.
     */
    @Override
    public int getIntValue(String symbol)
    {
        if(super.hasValue(symbol))
        {
            return super.getIntValue(symbol);
        }

        ICalculatedTag tag = getFactoryTag(symbol);
        if(tag == null)
        {
            return Integer.MIN_VALUE;
        }

        if(!tag.getValueClass().equals(Integer.class))
        {
            return Integer.MIN_VALUE;
        }

        // check the cache for a value
        if(tagCache.containsKey(symbol))
        {
            // getValue and getIntValue share tagCache, so this entry must be an Integer.
            return ((Integer) tagCache.get(symbol)).intValue();
        }

        // need content, so let's filter through the tag factory for our object
        Integer value = (Integer) tag.getValue(this);

        // check if the tag should be cached
        if(tag.shouldCache())
        {
            tagCache.put(symbol, value);
        }

        // The tag's value must be a non-null Integer, because it is unboxed without a check.
        return value.intValue();
    }

    /**
     * add <code>factory</code> to the internal collection of factories. If the
     * object is already present, no action will take place.
     */
    public void addFactory(ICalculatedTagFactory factory)
    {
        factories.add(factory);
    }

    /**
     * clears all the cached values for the SampleTags. Use this when the
     * contents of the ISampleDatasource have changed.
     */
    public void clearCache()
    {
        // The put and delete methods do not touch this cache. Call this after changing values that
        // a calculated tag depends on.
        tagCache.clear();
    }
}
