package com.nortaro.seqshared.model.core.primitives;

/**
 * A stretch of a parent sequence, given by its location on the parent and its length.
 */
public class Interval {

	private final int locOnParent;
	private final int length;

	public Interval(int locOnParent, int length) {
		this.locOnParent = locOnParent;
		this.length = length;
	}

	public Interval(Range range) {
		this(range.getStart(), range.getLength());
	}

	public int getLocOnParent() { return locOnParent; }

	public int getLength() { return length; }

	/**
	 * Returns an interval of the same length at another location.
	 */
	public Interval withLocOnParent(int loc) {
		return new Interval(loc, length);
	}

	public Range asRange() {
		return new Range(locOnParent, locOnParent + length);
	}

	public String toString() {
		return "Interval(loc=" + locOnParent + ", length=" + length + ")";
	}
}
