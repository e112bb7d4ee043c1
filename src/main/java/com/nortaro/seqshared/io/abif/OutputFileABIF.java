package com.nortaro.seqshared.io.abif;

import com.nortaro.seqshared.io.datainterface.IDataTarget;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the tags of an ABIF file in memory, as copied from an InputFileABIF and then put or
 * deleted by symbol, and writes them to the location in the ABIF layout: the 128-byte header,
 * the data of the tags longer than 4 bytes, then the tag directory. Copied tags keep their data
 * byte for byte; a value put on an existing integer or floating tag keeps its element type.
 * A put or write that fails keeps the failure in getException() and throws it.
 */
public class OutputFileABIF implements IDataTarget
{
    private static final short VERSION = 101;

    private final String location;
    private final Map<String, ABIFDirEntry> entries = new LinkedHashMap<String, ABIFDirEntry>();
    private short version = VERSION;
    private Exception exception = null;

    public OutputFileABIF(String location)
    {
        this.location = location;
    }

    /**
     * Takes every tag of the source, opening it for the copy if it is not open.
     */
    public void copyFrom(InputFileABIF source) throws IOException
    {
        boolean opened = source.isDataSourceOpened();
        source.openDataSource(false);
        if(!source.isDataSourceOpened())
        {
            throw new IOException("Can't copy " + source.getName(), source.getException());
        }
        version = source.getVersion();
        for(ABIFDirEntry entry : source.getEntries())
        {
            entries.put(entry.key(), entry);
        }
        if(!opened)
        {
            source.closeDataSource();
        }
    }

    @Override
    public String getName()
    {
        return new File(location).getName();
    }

    /**
     * Takes an Integer or int[], a Double or double[], a char[] (char tag), a List of String (FVoc)
     * or a Map (Feat).
     */
    @Override
    public boolean putValue(String symbol, Object value)
    {
        String key = ABIFDirEntry.key(symbol, 1);
        value = value instanceof Integer ? new int[] {(Integer)value}
                : value instanceof Double ? new double[] {(Double)value} : value;
        try
        {
            ABIFDirEntry entry = value instanceof int[]
                    ? ABIFDirEntry.ofInts(key, keptType(key, ABIFDirEntry.BYTE, ABIFDirEntry.LONG), (int[])value)
                    : value instanceof double[]
                    ? ABIFDirEntry.ofDoubles(key, keptType(key, ABIFDirEntry.FLOAT, ABIFDirEntry.DOUBLE), (double[])value)
                    : value instanceof char[] ? ABIFDirEntry.ofChars(key, (char[])value)
                    : value instanceof List ? ABIFDirEntry.ofStrings(key, (List)value)
                    : value instanceof Map ? ABIFDirEntry.ofUserMap(key, (Map)value) : null;
            if(entry == null)
            {
                throw new IllegalArgumentException("Can't store a " + value + " in " + symbol);
            }
            entries.put(key, entry);
            return true;
        }
        catch(RuntimeException ex)
        {
            exception = ex;
            throw ex;
        }
    }

    /**
     * The element type of the existing tag if it lies in [low, high], else high.
     */
    private short keptType(String key, short low, short high)
    {
        ABIFDirEntry old = entries.get(key);
        return old != null && old.type >= low && old.type <= high ? old.type : high;
    }

    @Override
    public boolean putIntValue(String symbol, int value)
    {
        return putValue(symbol, new int[] {value});
    }

    @Override
    public boolean putDoubleValue(String symbol, double value)
    {
        return putValue(symbol, new double[] {value});
    }

    @Override
    public boolean deleteValue(String symbol)
    {
        entries.remove(ABIFDirEntry.key(symbol, 1));
        return true;
    }

    @Override
    public void clear()
    {
        entries.clear();
    }

    @Override
    public boolean writeDataTarget()
    {
        try(DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(location))))
        {
            int offset = 128;
            for(ABIFDirEntry entry : entries.values())
            {
                offset += entry.size > 4 ? entry.size : 0;
            }
            out.writeBytes("ABIF");
            out.writeShort(version);
            new ABIFDirEntry("tdir", 1, ABIFDirEntry.DIRECTORY, (short)ABIFDirEntry.SIZE, entries.size(),
                    entries.size() * ABIFDirEntry.SIZE, new byte[0]).write(out, offset);
            out.write(new byte[128 - out.size()]);
            for(ABIFDirEntry entry : entries.values())
            {
                if(entry.size > 4) out.write(entry.data);
            }
            offset = 128;
            for(ABIFDirEntry entry : entries.values())
            {
                entry.write(out, offset);
                offset += entry.size > 4 ? entry.size : 0;
            }
            return true;
        }
        catch(IOException ex)
        {
            exception = ex;
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * The file is opened and closed within writeDataTarget, so nothing is held here.
     */
    @Override
    public void closeDataTarget()
    {
    }

    @Override
    public Exception getException()
    {
        return exception;
    }
}
