package com.nortaro.seqshared.model.analysis.alignment;

import com.nortaro.seqshared.model.biology.Sequence;

 public class PairwiseAADPaligner
        implements PairwiseAlignmentAlgorithm
{
        /**
         * Load the native alignment library.  If it cannot be loaded,
         * we merely continue.
         */
	static
        {  
	    // If the library cannot be loaded, the class still loads. The native methods then throw
	    // UnsatisfiedLinkError when first called.
	    try
	    {
		System.loadLibrary("SEQ_JNIDP");
	    }
	    catch(UnsatisfiedLinkError u)
	    {
	    }
        }

	private double gapPenalty;
	private double extensionPenalty;

    /** Builds a PairwiseAADPaligner with default gap and extension penalties. */
    public PairwiseAADPaligner()
    {
        super();
		gapPenalty = 9.0;
        extensionPenalty = 2.0;
    }

    
	public double getGapPenalty()
	{
		return gapPenalty;
	}
	
	public void setGapPenalty(double penalty)
	{
		gapPenalty = penalty;
	}
	
	public double getExtensionPenalty()
	{
		return extensionPenalty;
	}
	
	public void setExtensionPenalty(double penalty)
	{
		extensionPenalty = penalty;
	}

	/**
	 * The penalties are pushed to native code before every alignment, so setter changes take
	 * effect on the next alignment.
	 */
	protected void setNativePenalties()
	{
		native_setGapPenalty(gapPenalty);
		native_setExtensionPenalty(extensionPenalty);
	}

   /**
    * The argument is ignored; penalties come only from the setters.
    */
   public void setParams(AlignmentParams alignerParams)
   {
   }

   /**
     * Returns the spaces for both s and t, indexedwise respectively.
     */
    public int[][] align(Sequence s, Sequence t)
    {
	    // The cost is computed but discarded; alignAndGetCost returns it.
	    int[] cost = new int[1];
	    return private_align(s,t,cost);
    }

    public int[][] alignAndGetCost(Sequence s, Sequence t, int[] cost)
    {
	    return private_align(s,t,cost);
    }
  
    private int[][] private_align(Sequence s, Sequence t, int[] cost)
    {
	String s_string = s.toString();
	String t_string = t.toString();

        // the spaces of either sequence can never exceed the
        // combined number of characters of both sequences.
        int maxSize = s.size()+t.size();
        // The native code fills these arrays and marks the end of each list with -1.
        int[] spaces_s = new int[maxSize];
        int[] spaces_t = new int[maxSize];

		setNativePenalties();
        native_aaAlign(s_string, t_string, spaces_s, spaces_t, cost);

        // extract actual spaces' sizes (terminated by -1)
        int spaces_s_length = t.size(),
        spaces_t_length = s.size();

        // If no -1 is found, the length keeps its default: t.size() for s and s.size() for t.
        for (int i = 0; i < maxSize; i++)
        {
            if (spaces_s[i] == -1)
            {
                spaces_s_length = i;
                break;
            }
        }

        for (int i = 0; i < maxSize; i++)
        {
            if (spaces_t[i] == -1)
            {
                spaces_t_length = i;
                break;
            }
        }

        // now move the spaces into the array of proper length
        int[][] spaces = new int[2][];
        // The spaces are copied into exact-length arrays, so callers see neither the -1 marker nor
        // the unused tail.
        spaces[0] = new int[spaces_s_length];

        for (int i = 0; i < spaces_s_length; i++)
            spaces[0][i] = spaces_s[i];

        spaces[1] = new int[spaces_t_length];

        for (int i = 0; i < spaces_t_length; i++)
            spaces[1][i] = spaces_t[i];

        return spaces;
    }

	protected native void native_aaAlign(
		String s_string, String t_string, int[] spaces_s, int[] spaces_t, int[] cost);

	protected native void native_setGapPenalty(double penalty);
	protected native void native_setExtensionPenalty(double penalty);

    /**
     * This always returns 0; use alignAndGetCost to obtain a real cost.
     */
    public int getCost(Sequence s, Sequence t)
    {
        return 0;
    }

}
