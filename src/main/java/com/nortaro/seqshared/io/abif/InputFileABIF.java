package com.nortaro.seqshared.io.abif;

import com.nortaro.seqshared.io.datainterface.IDataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * Reads the tags of an ABIF file ('ABIF', version, the directory entry that points to the tag
 * directory, big-endian tag entries) by symbol, name and number such as "PBAS1".
 * A file that cannot be opened or is not ABIF leaves the source closed with the failure in
 * getException(); the getters of a closed source throw IllegalStateException.
 */
public class InputFileABIF implements IDataSource
{
    private final String location;

    /** The number of a symbol given by its name alone, such as "FVoc". */
    private final int defaultTagNumber;

    /** true: the file stays open and each tag's data is read when first asked; false: all at open. */
    private final boolean readOnDemand;

    private RandomAccessFile file = null;
    private Map<String, ABIFDirEntry> entries = null;
    private short version;
    private Exception exception = null;

    public InputFileABIF(String location)
    {
        this(location, 1, false);
    }

    public InputFileABIF(String location, int defaultTagNumber, boolean readOnDemand)
    {
        this.location = location;
        this.defaultTagNumber = defaultTagNumber;
        this.readOnDemand = readOnDemand;
    }

    /**
     * Reads the tag directory; an opened source is read again only if flushCache is set.
     */
    @Override
    public void openDataSource(boolean flushCache)
    {
        if(entries != null && !flushCache)
        {
            return;
        }
        closeDataSource();
        try
        {
            file = new RandomAccessFile(location, "r");
            ByteBuffer header = ByteBuffer.wrap(read(0, 6 + ABIFDirEntry.SIZE));
            if(!new String(header.array(), 0, 4, ISO_8859_1).equals("ABIF"))
            {
                throw new IOException(location + " is not an ABIF file");
            }
            version = header.getShort(4);
            ABIFDirEntry directory = ABIFDirEntry.read(header.position(6));
            ByteBuffer tags = ByteBuffer.wrap(read(directory.offset, directory.count * ABIFDirEntry.SIZE));
            Map<String, ABIFDirEntry> read = new LinkedHashMap<String, ABIFDirEntry>();
            for(int i = 0; i < directory.count; i++)
            {
                ABIFDirEntry entry = ABIFDirEntry.read(tags);
                if(entry.data == null && !readOnDemand)
                {
                    entry.data = read(entry.offset, entry.size);
                }
                read.put(entry.key(), entry);
            }
            entries = read;
            exception = null;
            if(!readOnDemand)
            {
                closeFile();
            }
        }
        catch(IOException ex)
        {
            exception = ex;
            closeDataSource();
        }
    }

    private byte[] read(int offset, int size) throws IOException
    {
        byte[] data = new byte[size];
        file.seek(offset);
        file.readFully(data);
        return data;
    }

    private void closeFile()
    {
        try
        {
            if(file != null) file.close();
        }
        catch(IOException ex)
        {
            exception = ex;
        }
        file = null;
    }

    @Override
    public void closeDataSource()
    {
        closeFile();
        entries = null;
    }

    @Override
    public boolean isDataSourceOpened()
    {
        return entries != null;
    }

    @Override
    public String getName()
    {
        return new File(location).getName();
    }

    @Override
    public Exception getException()
    {
        return exception;
    }

    @Override
    public boolean hasValue(String symbol)
    {
        return entries != null && entries.containsKey(ABIFDirEntry.key(symbol, defaultTagNumber));
    }

    /**
     * The entry of the symbol with its data, or null if the file has no such tag.
     */
    private ABIFDirEntry entry(String symbol)
    {
        if(entries == null)
        {
            throw new IllegalStateException(getName() + " is not open"
                    + (exception == null ? "" : ": " + exception), exception);
        }
        ABIFDirEntry entry = entries.get(ABIFDirEntry.key(symbol, defaultTagNumber));
        if(entry != null && entry.data == null)
        {
            try
            {
                entry.data = read(entry.offset, entry.size);
            }
            catch(IOException ex)
            {
                exception = ex;
                throw new UncheckedIOException(ex);
            }
        }
        return entry;
    }

    private ABIFDirEntry existingEntry(String symbol)
    {
        ABIFDirEntry entry = entry(symbol);
        if(entry == null)
        {
            throw new IllegalArgumentException("No tag " + symbol + " in " + getName());
        }
        return entry;
    }

    /**
     * All entries with their data, for OutputFileABIF.copyFrom.
     */
    Collection<ABIFDirEntry> getEntries()
    {
        for(String symbol : entries.keySet())
        {
            entry(symbol);
        }
        return entries.values();
    }

    short getVersion()
    {
        return version;
    }

    @Override
    public Object getValue(String symbol, Class valueClass)
    {
        ABIFDirEntry entry = entry(symbol);
        return entry == null ? null : entry.getValue(valueClass);
    }

    /**
     * The first value of an integer tag, INT_INVALID for a tag of another type; throws
     * IllegalArgumentException if there is no such tag.
     */
    @Override
    public int getIntValue(String symbol)
    {
        int[] values = existingEntry(symbol).toInts();
        return values == null || values.length == 0 ? INT_INVALID : values[0];
    }

    /**
     * The values of a byte, char, word, short or long tag; null if there is no such tag.
     */
    @Override
    public int[] getIntValues(String symbol)
    {
        ABIFDirEntry entry = entry(symbol);
        return entry == null ? null : entry.toInts();
    }

    @Override
    public char[] getCharValues(String symbol)
    {
        ABIFDirEntry entry = entry(symbol);
        String text = entry == null ? null : entry.toText();
        return text == null ? null : text.toCharArray();
    }

    @Override
    public double getDoubleValue(String symbol)
    {
        double[] values = existingEntry(symbol).toDoubles();
        return values == null || values.length == 0 ? DOUBLE_INVALID : values[0];
    }

    @Override
    public double[] getDoubleValues(String symbol)
    {
        ABIFDirEntry entry = entry(symbol);
        return entry == null ? null : entry.toDoubles();
    }
}
