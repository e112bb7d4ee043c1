package com.nortaro.seqshared.model.analysis.alignment;

import com.nortaro.seqshared.model.core.primitives.Range;

/**
 * Data object for storing orientation and trimming results of an aligner.
 * Contains a boolean telling whether the sequence needs
 * to be reversed, and a range telling the new clear range.<p>
 *
 * This class does not make any logical inferences about the parameters it
 * contains, and it does not check for sanity.  Anything can be stuck in the
 * object.
 *
 */
public class OrientTrimmingInfo
{
    private boolean reversed;
    private Range clearRange;
    /**
     * This stays 0 unless the four-argument constructor or setSegmentIndex changes it.
     */
    private int segmentIndex = 0;

    /**
     * The no-argument constructor leaves reversed false and clearRange null.
     */
    protected OrientTrimmingInfo(){}

    /** Create an OrientTrimmingInfo object from a boolean and two integers. */
    public OrientTrimmingInfo(boolean rev, int start, int end)
    {
        reversed = rev;
        // start and end are not checked against each other. JNIDPaligner passes 0,0 for sequences
        // that were not trimmed.
        clearRange = new Range(start,end);
    }

    /** Create an OrientTrimmingInfo object from a boolean, a range and a segment index. */
    public OrientTrimmingInfo(boolean rev, int start, int end, int index)
    {
        reversed = rev;
        clearRange = new Range(start,end);
        segmentIndex = index;
    }

	/** Is this the answer that says the sequence should be re-oriented? */
    public boolean isReversed(){ return reversed; }

    /** Indicate whether the sequence should be re-oriented.*/
    public void setReversed(boolean rev){ reversed = rev; }

    /** Fetch the clear range. */
    public Range getClearRange(){ return clearRange; }

    /** Set the clear range. */
    public void setClearRange(Range cr){ clearRange = cr; }

    /** Set the clear range. */
    public void setClearRange(int start, int end){ clearRange = new Range(start,end); }

	/** The segment to which this OrientTrimmingInfo is tied */
	public int getSegmentIndex(){ return segmentIndex; } 

	/** Change the segment to which this OrientTrimmingInfo is tied. */
	public void setSegmentIndex( int index ){ segmentIndex = index; }

	/**
	 * This gives, for example, "OTI { reversed=true; clear range=...; segment index=0}", with the
	 * range shown through its own toString.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer(100);
		buffer.append( "OTI { " );
		buffer.append( "reversed=" + reversed + "; " );
		buffer.append( "clear range=" + clearRange + "; " );
		buffer.append( "segment index=" + segmentIndex );
		buffer.append("}");
		return buffer.toString();
	}
}
