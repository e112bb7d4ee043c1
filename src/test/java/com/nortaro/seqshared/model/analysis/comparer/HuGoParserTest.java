/*
 * Checks that the HuGo parser reads substitution, deletion and insertion codes, with or without a
 * c. or g. prefix, prints them back with the same offset, and returns null for codes that do not
 * fit.
 */
package com.nortaro.seqshared.model.analysis.comparer;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HuGoParserTest {

	@Test
	void parsesAndPrintsSubstitutionDeletionAndInsertionCodes() {
		HuGoParser parser = new HuGoParser();
		assertEquals("1997G>T", parser.parse("c.1997G>T", 5).toHuGo(5));
		// The stored position is the code's number less the offset passed to parse: 1997 - 5 =
		// 1992; toHuGo(5) adds it back.
		assertEquals(1992, parser.parse("c.1997G>T", 5).getPosition());
		assertEquals("1997-1999delTTC", parser.parse("g.1997-1999delTTC", 5).toHuGo(5));
		assertEquals("1997-1998insTG", parser.parse("c.1997-1998insTG", 5).toHuGo(5));
		assertEquals("SQR105-106ins", parser.parse("SQR105-106ins", 5).toHuGo(5));
	}

	@Test
	void rejectsCodesThatDoNotFit() {
		HuGoParser parser = new HuGoParser();
		assertNull(parser.parse("c.7d>e", 0));
		// The range 1997-1999 covers three bases but four are listed, so parse gives null.
		assertNull(parser.parse("1997-1999delTTCT", 0));
		assertNull(parser.parse("1991-1993insTTT", 0));
		assertEquals("Substitute C to T at position 523", parser.parse("c.523C>T", 0).toString());
		assertNull(parser.parse("  ", 0));
	}
}
