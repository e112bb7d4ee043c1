package com.nortaro.seqshared.model.core.primitives;

/**
 * A half-open stretch of positions: start is the first position, end is one past the last.
 */
public class Range {

	private final int start;
	private final int end;

	public Range(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() { return start; }

	public int getEnd() { return end; }

	public int getLength() { return end - start; }

	public boolean contains(int position) {
		return position >= start && position < end;
	}

	public String toString() {
		return "[" + start + "," + end + ")";
	}
}
