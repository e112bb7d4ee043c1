/*
 * Round-trip test of the ABIF reader and writer: it writes a small file of tags through
 * AbifTestFile, reads each back by a key of tag name plus number, changes values through
 * OutputFileABIF and rereads the written file.
 */
package com.nortaro.seqshared.io.abif;

import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.analysis.sample.AbifTestFile;
import com.nortaro.seqshared.model.analysis.sample.ISafeDataSource;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbifFileTest {

	@Test
	void elementTypesReadAsTheirValuesAndAPutKeepsTheType(@TempDir Path dir) throws Exception {
		String file = dir.resolve("t.ab1").toString();
		// Each tag gets a name, a number forming keys such as HCFG3, and raw big-endian bytes.
		new AbifTestFile().tag("BYTE", 1, 1, 1, new byte[] {(byte) 200, 1}).tag("CHAR", 1, 2, 1, new byte[] {(byte) 200, 1})
				.tag("WORD", 1, 3, 2, new byte[] {(byte) 0xFD, (byte) 0xE8}).tag("LONG", 1, 5, 4, new byte[] {0, 1, 0, 0})
				.tag("FLOT", 1, 7, 4, ByteBuffer.allocate(8).putFloat(1.5f).putFloat(-2f).array())
				.tag("HCFG", 3, 19, 1, "3730xl\0".getBytes()).write(Path.of(file));
		InputFileABIF in = new InputFileABIF(file);
		in.openDataSource(false);
		// byte and word are unsigned, char signed.
		assertArrayEquals(new int[] {200, 1}, in.getIntValues("BYTE1"));
		// The byte 200 read as a signed char becomes 200 - 256 = -56.
		assertArrayEquals(new int[] {-56, 1}, in.getIntValues("CHAR1"));
		// Bytes 0xFD 0xE8 give 253 * 256 + 232 = 65000 unsigned.
		assertEquals(65000, in.getIntValue("WORD1"));
		// Bytes 0, 1, 0, 0 read big-endian give 1 << 16 = 65536.
		assertEquals(65536, in.getValue("LONG1", Integer.class));
		assertArrayEquals(new double[] {1.5, -2}, in.getDoubleValues("FLOT1"));
		assertEquals("3730xl", in.getValue("HCFG3", String.class));
		// Text read as an int gives INT_INVALID; a missing tag gives null from getIntValues but
		// throws from getIntValue.
		assertEquals(ISafeDataSource.INT_INVALID, in.getIntValue("HCFG3"));
		assertNull(in.getIntValues("NONE1"));
		assertThrows(IllegalArgumentException.class, () -> in.getIntValue("NONE1"));

		OutputFileABIF out = new OutputFileABIF(file);
		out.copyFrom(in);
		// Puts keep the tag's type: -1 lands as a 16-bit word and rereads as 65535, and 2.1 is
		// narrowed to a float.
		assertTrue(out.putIntValue("WORD1", -1) && out.putDoubleValue("FLOT1", 2.1) && out.deleteValue("BYTE1"));
		assertThrows(IllegalArgumentException.class, () -> out.putValue("NONE1", "text"));
		assertTrue(out.writeDataTarget());
		in.openDataSource(true);
		assertEquals(65535, in.getIntValue("WORD1"));
		assertEquals(2.1f, in.getDoubleValue("FLOT1"));
		assertFalse(in.hasValue("BYTE1") || in.hasValue("NONE1"));
		// The untouched CHAR1 and HCFG3 must come through the copy unchanged.
		assertArrayEquals(new int[] {-56, 1}, in.getIntValues("CHAR1"));
		assertEquals("3730xl", in.getValue("HCFG3", String.class));
	}
}
