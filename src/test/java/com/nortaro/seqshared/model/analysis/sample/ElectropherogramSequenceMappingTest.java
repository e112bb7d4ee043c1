/*
 * Checks how a base-to-scan mapping keeps the scans of original bases through inserts and deletes
 * and places inserted bases between their neighbours. It also checks lookup of the base at a scan,
 * counts of inserted bases before an index, reversal onto a trace of given length, and rejection
 * of descending scans and out-of-range positions.
 */
package com.nortaro.seqshared.model.analysis.sample;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ElectropherogramSequenceMappingTest {

	/** The scan of each base, and 'o' for an original base or '+' for an inserted one. */
	private static String view(ElectropherogramSequenceMapping esm) {
		StringBuilder kinds = new StringBuilder();
		for (int i = 0; i < esm.getSize(); i++)
			kinds.append(esm.isOriginalMapping(i) ? 'o' : '+');
		return Arrays.toString(esm.getScanLocation(null)) + " " + kinds;
	}

	@Test
	void editsKeepTheOriginalScansAndInterpolateInsertedBases() {
		ElectropherogramSequenceMapping esm = new ElectropherogramSequenceMapping(new int[] { 10, 20, 30, 40, 50, 60 });
		esm.insert(2);
		// The base inserted at 2 takes the midpoint of its neighbours 20 and 30, which is 25.
		assertEquals("[10, 20, 25, 30, 40, 50, 60] oo+oooo", view(esm));
		esm.delete(4);
		assertEquals("[10, 20, 25, 30, 50, 60] oo+ooo", view(esm));
		esm.delete(2);
		// Deleting the inserted base leaves only original scans.
		assertEquals("[10, 20, 30, 50, 60] ooooo", view(esm));
		// The inserted base spans the deleted one: between 30 and 50.
		esm.insert(3);
		assertEquals("[10, 20, 30, 40, 50, 60] ooo+oo", view(esm));
	}

	@Test
	void theBaseNearestAScanLiesPastTheInsertionsBeforeIt() {
		ElectropherogramSequenceMapping esm = new ElectropherogramSequenceMapping(new int[] { 10, 20, 30, 40, 50 });
		esm.insert(3);
		assertEquals("[10, 20, 30, 35, 40, 50] ooo+oo", view(esm));
		// Scan 39 is nearest 40, which the insertion at 3 has moved to index 4.
		assertEquals(4, esm.getBaseIndex(39));
		esm.insert(3);
		// After a second insert at 3, bases 3 and 4 are both inserted, so the counts before
		// indices 3, 4 and 5 are 0, 1 and 2.
		assertEquals(0, esm.getPrecedingInsertionCount(3));
		assertEquals(1, esm.getPrecedingInsertionCount(4));
		assertEquals(2, esm.getPrecedingInsertionCount(5));
	}

	@Test
	void basesInsertedAfterTheFirstBaseStayBetweenItAndTheNext() {
		ElectropherogramSequenceMapping esm = new ElectropherogramSequenceMapping(new int[] { 10, 20, 30 });
		esm.insert(1);
		esm.insert(1);
		// Two bases between 10 and 20 split the gap into thirds, rounded down: 13 and 16.
		assertEquals("[10, 13, 16, 20, 30] o++oo", view(esm));
		// Reversed onto a 40-scan trace, each scan s becomes 40 - s in reverse order: 30, 20, 16,
		// 13, 10 give 10, 20, 24, 27, 30.
		assertArrayEquals(new int[] { 10, 20, 24, 27, 30 }, esm.getReverseMapping(40).getScanLocation(null));
	}

	@Test
	void basesInsertedBeforeTheFirstBaseGoBeforeItsScanAndAppendedOnesAtTheLast() {
		ElectropherogramSequenceMapping esm = new ElectropherogramSequenceMapping(new int[] { 10, 20, 30 });
		esm.insert(0);
		esm.insert(esm.getSize());
		// A base inserted before the first lands at 8, two scans before 10, and one appended after
		// the last repeats 30.
		assertEquals("[8, 10, 20, 30, 30] +ooo+", view(esm));
	}

	@Test
	void rejectsDescendingScansAndPositionsOutsideTheBases() {
		assertThrows(IllegalArgumentException.class, () -> new ElectropherogramSequenceMapping(new int[] { 10, 9 }));
		ElectropherogramSequenceMapping esm = new ElectropherogramSequenceMapping(new int[] { 10, 20 });
		assertThrows(IndexOutOfBoundsException.class, () -> esm.insert(3));
		assertThrows(IndexOutOfBoundsException.class, () -> esm.delete(2));
		assertThrows(IndexOutOfBoundsException.class, () -> esm.getScanLocation(-1));
	}
}
