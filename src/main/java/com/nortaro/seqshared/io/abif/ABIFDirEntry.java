package com.nortaro.seqshared.io.abif;

import com.nortaro.seqshared.model.core.primitives.Range;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * One entry of an ABIF tag directory (28 big-endian bytes: name, number, element type, element
 * size, element count, data size, data offset, data handle) with the tag's data, and the
 * conversions between that data and the values callers ask for.
 * Two user element types hold the feature tags: STRING_ARRAY (FVoc) is a run of pStrings;
 * USER_MAP (Feat, FTab) is ASCII text "key=value;..." whose values are integers or locations
 * "first..last[,first..last]", 1-based and inclusive as put (Ranges), read back as 0-based Ranges
 * (end one past the last) in a List.
 */
public class ABIFDirEntry
{
    /** Value class of a STRING_ARRAY tag (FVoc). */
    public static final Class STRING_ARRAY_CLASS = String[].class;

    /** Value class of a USER_MAP tag (Feat): a HashMap from Integer to Integer or List of Range. */
    public static final Class USER_MAP_CLASS = HashMap.class;

    static final int SIZE = 28;
    static final short BYTE = 1, CHAR = 2, WORD = 3, SHORT = 4, LONG = 5, FLOAT = 7, DOUBLE = 8,
            PSTRING = 18, CSTRING = 19, DIRECTORY = 1023, USER_MAP = 1024, STRING_ARRAY = 1025;

    final String name;
    final int number;
    final short type;
    final short elementSize;
    final int count;
    final int size;
    /** Where the data of more than 4 bytes lies in the file read. */
    int offset;
    byte[] data;

    ABIFDirEntry(String name, int number, short type, short elementSize, int count, int size,
            byte[] data)
    {
        this.name = name;
        this.number = number;
        this.type = type;
        this.elementSize = elementSize;
        this.count = count;
        this.size = size;
        this.data = data;
    }

    /**
     * The tag symbol, name and number: "PBAS1"; a bare 4-character name takes defaultNumber.
     */
    static String key(String symbol, int defaultNumber)
    {
        return symbol.length() == 4 ? symbol + defaultNumber : symbol;
    }

    String key()
    {
        return name + number;
    }

    /**
     * Reads the entry at the position of b; data of 4 bytes or less is held in the offset field.
     */
    static ABIFDirEntry read(ByteBuffer b)
    {
        byte[] name = new byte[4];
        b.get(name);
        ABIFDirEntry entry = new ABIFDirEntry(new String(name, ISO_8859_1), b.getInt(), b.getShort(),
                b.getShort(), b.getInt(), b.getInt(), null);
        byte[] field = new byte[4];
        b.get(field);
        b.getInt();
        if(entry.size <= 4)
        {
            entry.data = Arrays.copyOf(field, entry.size);
        }
        else
        {
            entry.offset = ByteBuffer.wrap(field).getInt();
        }
        return entry;
    }

    /**
     * Writes the entry with its data at offset in the file, or in the entry if 4 bytes or less.
     */
    void write(DataOutputStream out, int offset) throws IOException
    {
        out.writeBytes(name);
        out.writeInt(number);
        out.writeShort(type);
        out.writeShort(elementSize);
        out.writeInt(count);
        out.writeInt(size);
        out.writeInt(size <= 4 ? ByteBuffer.wrap(Arrays.copyOf(data, 4)).getInt() : offset);
        out.writeInt(0);
    }

    /**
     * Entry of the tag named by symbol (name and number, as key() gives it).
     */
    private static ABIFDirEntry of(String symbol, short type, int elementSize, byte[] data)
    {
        return new ABIFDirEntry(symbol.substring(0, 4), Integer.parseInt(symbol.substring(4)), type,
                (short)elementSize, data.length / elementSize, data.length, data);
    }

    static ABIFDirEntry ofInts(String symbol, short type, int[] values)
    {
        int elementSize = type == LONG ? 4 : type == WORD || type == SHORT ? 2 : 1;
        ByteBuffer b = ByteBuffer.allocate(values.length * elementSize);
        for(int value : values)
        {
            if(elementSize == 4) b.putInt(value);
            else if(elementSize == 2) b.putShort((short)value);
            else b.put((byte)value);
        }
        return of(symbol, type, elementSize, b.array());
    }

    static ABIFDirEntry ofDoubles(String symbol, short type, double[] values)
    {
        ByteBuffer b = ByteBuffer.allocate(values.length * (type == FLOAT ? 4 : 8));
        for(double value : values)
        {
            if(type == FLOAT) b.putFloat((float)value);
            else b.putDouble(value);
        }
        return of(symbol, type, type == FLOAT ? 4 : 8, b.array());
    }

    static ABIFDirEntry ofChars(String symbol, char[] chars)
    {
        return of(symbol, CHAR, 1, new String(chars).getBytes(ISO_8859_1));
    }

    static ABIFDirEntry ofStrings(String symbol, List strings)
    {
        StringBuilder text = new StringBuilder();
        for(Object string : strings)
        {
            String s = (String)string;
            if(s.length() > 255)
            {
                throw new IllegalArgumentException(symbol + ": string longer than 255");
            }
            text.append((char)s.length()).append(s);
        }
        return of(symbol, STRING_ARRAY, 1, text.toString().getBytes(ISO_8859_1));
    }

    static ABIFDirEntry ofUserMap(String symbol, Map map)
    {
        StringBuilder text = new StringBuilder();
        for(Object e : map.entrySet())
        {
            Map.Entry entry = (Map.Entry)e;
            text.append(entry.getKey()).append('=').append(location(entry.getValue())).append(';');
        }
        return of(symbol, USER_MAP, 1, text.toString().getBytes(ISO_8859_1));
    }

    private static String location(Object value)
    {
        if(value instanceof Range)
        {
            return ((Range)value).getStart() + ".." + ((Range)value).getEnd();
        }
        if(value instanceof List)
        {
            StringBuilder text = new StringBuilder();
            for(Object range : (List)value)
            {
                text.append(text.length() > 0 ? "," : "").append(location(range));
            }
            return text.toString();
        }
        return Integer.toString((Integer)value);
    }

    /**
     * The value of the tag as valueClass, or null if the tag does not hold one.
     */
    Object getValue(Class valueClass)
    {
        if(valueClass == String.class) return toText();
        if(valueClass == Integer.class || valueClass == Double.class)
        {
            Object values = valueClass == Integer.class ? toInts() : toDoubles();
            return values == null || count == 0 ? null : Array.get(values, 0);
        }
        if(valueClass == STRING_ARRAY_CLASS && type == STRING_ARRAY) return toStrings();
        if(valueClass == USER_MAP_CLASS && type == USER_MAP) return toUserMap();
        return null;
    }

    /**
     * byte and word are unsigned, char and short signed; null for other types.
     */
    int[] toInts()
    {
        if(type < BYTE || type > LONG)
        {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(data);
        int[] values = new int[count];
        for(int i = 0; i < count; i++)
        {
            values[i] = type == BYTE ? b.get() & 0xFF : type == CHAR ? b.get()
                    : type == WORD ? b.getShort() & 0xFFFF : type == SHORT ? b.getShort() : b.getInt();
        }
        return values;
    }

    double[] toDoubles()
    {
        if(type != FLOAT && type != DOUBLE)
        {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(data);
        double[] values = new double[count];
        for(int i = 0; i < count; i++)
        {
            values[i] = type == FLOAT ? b.getFloat() : b.getDouble();
        }
        return values;
    }

    /**
     * The text of a pString or cString, or the characters of a byte or char tag.
     */
    String toText()
    {
        if(type != BYTE && type != CHAR && type != PSTRING && type != CSTRING)
        {
            return null;
        }
        String text = new String(data, ISO_8859_1);
        if(type == PSTRING) return text.substring(1, 1 + (data[0] & 0xFF));
        return type == CSTRING && text.indexOf(0) >= 0 ? text.substring(0, text.indexOf(0)) : text;
    }

    private String[] toStrings()
    {
        List strings = new ArrayList();
        for(int i = 0; i < data.length; i += 1 + (data[i] & 0xFF))
        {
            strings.add(new String(data, i + 1, data[i] & 0xFF, ISO_8859_1));
        }
        return (String[])strings.toArray(new String[0]);
    }

    private HashMap toUserMap()
    {
        HashMap map = new HashMap();
        for(String entry : new String(data, ISO_8859_1).split(";"))
        {
            if(entry.isEmpty()) continue;
            String[] keyValue = entry.split("=");
            map.put(Integer.valueOf(keyValue[0]),
                    keyValue[1].contains("..") ? toRanges(keyValue[1]) : Integer.valueOf(keyValue[1]));
        }
        return map;
    }

    private static List toRanges(String locations)
    {
        List ranges = new ArrayList();
        for(String location : locations.split(","))
        {
            String[] bounds = location.split("\\.\\.");
            ranges.add(new Range(Integer.parseInt(bounds[0]) - 1, Integer.parseInt(bounds[1])));
        }
        return ranges;
    }
}
