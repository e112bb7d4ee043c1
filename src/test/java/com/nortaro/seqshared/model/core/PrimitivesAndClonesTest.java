/*
 * Checks Interval and Range arithmetic, and that CloneUniquenessManager clones an object shared
 * within a list only once.
 */
package com.nortaro.seqshared.model.core;

import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.primitives.Interval;
import com.nortaro.seqshared.model.core.primitives.Range;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class PrimitivesAndClonesTest {

	@Test
	void rangeEndIsOnePastTheLastPosition() {
		// Interval takes a start and a length, so (3, 4) covers positions 3 to 6 and the range
		// ends at 7.
		Range range = new Interval(3, 4).asRange();
		assertEquals(7, range.getEnd());
		assertTrue(range.contains(3) && range.contains(6) && !range.contains(7) && !range.contains(2));
		Interval moved = new Interval(new Range(2, 5)).withLocOnParent(10);
		assertEquals(10, moved.getLocOnParent());
		assertEquals(3, moved.getLength());
	}

	@Test
	void oneManagerMakesOneCloneOfASharedOriginal() throws Exception {
		NtSequence shared = new NtSequence("ACGT");
		// The list holds the same sequence twice. The copy puts one clone in both slots, equal to
		// the original but not the same object.
		ArrayList copy = new CloneUniquenessManager().makeCloneOfArrayList(new ArrayList(Arrays.asList(shared, shared)));
		assertNotSame(shared, copy.get(0));
		assertSame(copy.get(0), copy.get(1));
		assertEquals(shared, copy.get(0));
	}
}
