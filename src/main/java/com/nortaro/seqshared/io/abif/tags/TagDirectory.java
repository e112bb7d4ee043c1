package com.nortaro.seqshared.io.abif.tags;

/**
 * The ABIF tags that the sample classes look up, by symbol or by description.
 */
public class TagDirectory
{
    private static final TagDirEntry[] TAGS = {
        new TagDirEntry("MODL1", "Model number"),
        new TagDirEntry("PDMF1", "Mobility file"),
        new TagDirEntry("DATA9", "Channel 1 analyzed data"),
        new TagDirEntry("MODF1", "Data collection module file"),
        new TagDirEntry("S/N%1", "Signal level"),
        new TagDirEntry("DATA8", "Temperature, measured (degrees C)"),
        new TagDirEntry("DATA5", "Voltage, measured (volts/10)"),
        new TagDirEntry("SVER2", "Basecaller version"),
    };

    /**
     * The tag of the symbol, such as "SVER2", or null.
     */
    public static TagDirEntry getTagByName(String name)
    {
        for(TagDirEntry tag : TAGS)
        {
            if(tag.getName().equals(name)) return tag;
        }
        return null;
    }

    public static TagDirEntry getTagFromDescription(String description)
    {
        for(TagDirEntry tag : TAGS)
        {
            if(tag.getDescription().equals(description)) return tag;
        }
        return null;
    }
}
