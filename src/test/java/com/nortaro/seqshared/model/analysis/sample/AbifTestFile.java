package com.nortaro.seqshared.model.analysis.sample;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Test helper: lays out an ABIF file byte by byte (128-byte header with the directory entry, tag
 * data, tag directory of 28-byte big-endian entries), and the sample file the tests share.
 */
public class AbifTestFile {

	static final String BASES = "ACGTACGTAC";
	static final int[] QVS = {10, 20, 30, 40, 50, 45, 35, 25, 15, 5};
	static final int[] PLOC = {5, 10, 15, 20, 25, 30, 35, 40, 45, 50};
	static final String DYES = "GATC";

	private final ByteArrayOutputStream directory = new ByteArrayOutputStream();
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private int count = 0;

	public AbifTestFile tag(String name, int number, int type, int elementSize, byte[] bytes) throws IOException {
		DataOutputStream entry = new DataOutputStream(directory);
		entry.writeBytes(name);
		entry.writeInt(number);
		entry.writeShort(type);
		entry.writeShort(elementSize);
		entry.writeInt(bytes.length / elementSize);
		entry.writeInt(bytes.length);
		if (bytes.length <= 4) {
			entry.write(Arrays.copyOf(bytes, 4));
		} else {
			entry.writeInt(128 + data.size());
			data.write(bytes);
		}
		entry.writeInt(0);
		count++;
		return this;
	}

	AbifTestFile chars(String name, int number, String text) throws IOException {
		return tag(name, number, 2, 1, text.getBytes(ISO_8859_1));
	}

	AbifTestFile pString(String name, int number, String text) throws IOException {
		return tag(name, number, 18, 1, ((char) text.length() + text).getBytes(ISO_8859_1));
	}

	AbifTestFile shorts(String name, int number, int... values) throws IOException {
		ByteBuffer bytes = ByteBuffer.allocate(2 * values.length);
		for (int value : values)
			bytes.putShort((short) value);
		return tag(name, number, 4, 2, bytes.array());
	}

	public void write(Path file) throws IOException {
		try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
			out.writeBytes("ABIF");
			out.writeShort(101);
			out.writeBytes("tdir");
			out.writeInt(1);
			out.writeShort(1023);
			out.writeShort(28);
			out.writeInt(count);
			out.writeInt(28 * count);
			out.writeInt(128 + data.size());
			out.writeInt(0);
			out.write(new byte[94]);
			data.writeTo(out);
			directory.writeTo(out);
		}
	}

	/**
	 * Peaks of 1000 (500 and 100 beside them) in the trace of each base's dye at its PLOC scan.
	 */
	static int[] trace(char dye) {
		int[] signal = new int[60];
		for (int i = 0; i < BASES.length(); i++)
			for (int d = -2; d <= 2; d++)
				if (BASES.charAt(i) == dye)
					signal[PLOC[i] + d] += new int[] {100, 500, 1000, 500, 100}[d + 2];
		return signal;
	}

	/** n random bases, the same for the same seed. */
	public static String randomBases(int n, long seed) {
		java.util.Random random = new java.util.Random(seed);
		StringBuilder bases = new StringBuilder();
		for (int i = 0; i < n; i++)
			bases.append("ACGT".charAt(random.nextInt(4)));
		return bases.toString();
	}

	public static String reverseComplement(String bases) throws Exception {
		com.nortaro.seqshared.model.biology.NtSequence sequence = new com.nortaro.seqshared.model.biology.NtSequence(bases);
		sequence.reverseComplement();
		return sequence.toString();
	}

	/**
	 * A clean read of the bases: quality values 40, one base every 12 scans from scan 10, each a
	 * peak of 1000 (500 and 100 beside it) in its dye's trace, and no clear range tags.
	 */
	public static Path writeRead(Path file, String bases) throws IOException {
		int n = bases.length();
		byte[] qvs = new byte[n];
		int[] ploc = new int[n];
		int[][] signal = new int[4][20 + 12 * n];
		for (int i = 0; i < n; i++) {
			qvs[i] = 40;
			ploc[i] = 10 + 12 * i;
			for (int d = -2; d <= 2; d++)
				signal[DYES.indexOf(bases.charAt(i))][ploc[i] + d] = new int[] {100, 500, 1000, 500, 100}[d + 2];
		}
		AbifTestFile abif = new AbifTestFile().chars("MODL", 1, "3730").pString("PDMF", 1, "KB_3730_POP7_BDTv3.mob")
				.chars("FWO_", 1, DYES).chars("PBAS", 1, bases).chars("PBAS", 2, bases).tag("PCON", 1, 2, 1, qvs)
				.tag("PCON", 2, 2, 1, qvs).shorts("PLOC", 1, ploc).shorts("PLOC", 2, ploc);
		for (int i = 0; i < 4; i++)
			abif.shorts("DATA", 9 + i, signal[i]);
		abif.write(file);
		return file;
	}

	/**
	 * The sample file: header tags, base calls, quality values, peaks, traces, clear range 2..7.
	 */
	static Path writeSample(Path file) throws IOException {
		byte[] qvs = new byte[QVS.length];
		for (int i = 0; i < qvs.length; i++)
			qvs[i] = (byte) QVS[i];
		AbifTestFile abif = new AbifTestFile().chars("MODL", 1, "3730")
				.pString("PDMF", 1, "KB_3730_POP7_BDTv3.mob").pString("MODF", 1, "LongSeq50_POP7")
				.pString("SVER", 2, "KB 1.4.0").chars("FWO_", 1, DYES)
				.chars("PBAS", 1, BASES).chars("PBAS", 2, BASES).tag("PCON", 1, 2, 1, qvs).tag("PCON", 2, 2, 1, qvs)
				.shorts("PLOC", 1, PLOC).shorts("PLOC", 2, PLOC)
				.shorts("DATA", 5, 150, 0, 151, 150).shorts("DATA", 8, 0, 60, 61, 0, 59).shorts("S/N%", 1, 20, 35, 18, 40)
				.tag("CLRG", 1, 5, 4, new byte[] {0, 0, 0, 2}).tag("CLRG", 2, 5, 4, new byte[] {0, 0, 0, 6});
		for (int i = 0; i < 4; i++)
			abif.shorts("DATA", 9 + i, trace(DYES.charAt(i)));
		abif.write(file);
		return file;
	}
}
