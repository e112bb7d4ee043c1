package com.nortaro.seqshared.io.abif.tags;

import com.nortaro.seqshared.io.datainterface.IDataSource;

import java.io.IOException;

/**
 * A tag of the ABIF tag list: its symbol (name and number, such as "MODL1") and description.
 */
public class TagDirEntry
{
    private final String name;
    private final String description;

    TagDirEntry(String name, String description)
    {
        this.name = name;
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    String getDescription()
    {
        return description;
    }

    /**
     * Reads the tag's text from an opened source; IOException if the source is not open or has
     * no such text tag.
     */
    public String readTagAsString(IDataSource source) throws IOException
    {
        String value;
        try
        {
            value = (String)source.getValue(name, String.class);
        }
        catch(RuntimeException ex)
        {
            throw new IOException(ex.getMessage(), ex);
        }
        if(value == null)
        {
            throw new IOException("Can't read " + name + " (" + description + ") from " + source.getName());
        }
        return value;
    }
}
