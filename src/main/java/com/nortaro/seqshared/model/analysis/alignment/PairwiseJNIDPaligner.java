package com.nortaro.seqshared.model.analysis.alignment;

import com.nortaro.seqshared.model.biology.Sequence;

/**
 * Aligner backed by the native SEQ_JNIDP library. Every aligning entry point first sends the
 * current gap, extension and matrix settings to the native side. It then trims the native output
 * buffers at their -1 terminator.
 */
public class PairwiseJNIDPaligner implements PairwiseAlignmentAlgorithm {


    static {
        // A load failure is only reported here, as a stack trace plus the Path property. The class
        // still loads, and the first native call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("SEQ_JNIDP");
        }
        catch(java.lang.UnsatisfiedLinkError ule) {
            ule.printStackTrace();
            String s = System.getProperty("Path");
            if(null != s) {
                System.out.println("path = " + s);
            }
        }
    }

    private double gapPenalty = 22.5;
    private double extensionPenalty = 8.5;
    private String costMatrix = "CSA_MATRIX";

    public PairwiseJNIDPaligner() {
    }

    public double getGapPenalty() {
        return gapPenalty;
    }

    public void setGapPenalty(double penalty) {
        gapPenalty = penalty;
    }

    public double getExtensionPenalty() {
        return extensionPenalty;
    }

    public void setExtensionPenalty(double penalty) {
        extensionPenalty = penalty;
    }

    public String getCostMatrix() {
        return costMatrix;
    }

    public void setCostMatrix(String matrix) {
        costMatrix = matrix;
    }

    public void finalize() {
    }

    /**
     * Setters only change these fields, so a new value reaches the native side at the next call
     * that runs this.
     */
    protected void setNativeParameters() {
        native_setGapPenalty(gapPenalty);
        native_setExtensionPenalty(extensionPenalty);
        native_setCostMatrix(costMatrix);
    }


    public int[][] align(Sequence s, Sequence t) {
        // The cost result is discarded; alignAndGetCost exposes it.
        int[] cost = new int[1];
        return private_align(s.toString(), t.toString(), cost);
    }

    /**
     * cost must have at least one element; cost[0] receives the alignment cost.
     */
    public int[][] alignAndGetCost(Sequence s, Sequence t, int[] cost) {
        return private_align(s.toString(), t.toString(), cost);
    }


    public int[][] alignAndGetCost(String s, String t, int[] cost) {
        return private_align(s, t, cost);
    }


    public void setParams(AlignmentParams params) {
    }

    /**
     * sShouldBeRC is handed to the native call as an out-parameter and is not read here.
     */
    public int[][] alignAndOrient(Sequence s, Sequence t, boolean[] sShouldBeRC) {
        String s_string = s.toString();
        String t_string = t.toString();
        // Buffers hold s.size() + t.size() entries each, and the native call has to stay within
        // that.
        int maxSize = s.size() + t.size();
        int[] spaces_s = new int[maxSize];
        int[] spaces_t = new int[maxSize];
        int[] cost = new int[1];
        setNativeParameters();
        native_alignAndOrient(s_string, t_string, spaces_s, spaces_t, sShouldBeRC, cost);
        // The copy relies on a -1 after the last valid entry. Unwritten slots stay 0, so without
        // one the defaults decide how many entries are kept, zeros included. The defaults are
        // t.size() for s and s.size() for t.
        int spaces_s_length = t.size(); // this will be the length if no -1s are in the array
        int spaces_t_length = s.size();
        int i;
        for(i = 0; i < maxSize; i++) {
            if(spaces_s[i] == -1) {
                spaces_s_length = i; // i is the position of the first occurrence of -1 in spaces_s;
                // meaning, the valid part of spaces_s is 0 through i-1.
                break;
            }
        }
        for(i = 0; i < maxSize; i++) {
            if(spaces_t[i] == -1) {
                spaces_t_length = i;
                break;
            }
        }
        // Example: spaces_s = {0, 1, 5, -1, ...} gives spaces[0] = {0, 1, 5}. Row 0 belongs to s,
        // row 1 to t.
        int[][] spaces = new int[2][];
        spaces[0] = new int[spaces_s_length];
        for(i = 0; i < spaces_s_length; i++) {
            spaces[0][i] = spaces_s[i];
        }
        spaces[1] = new int[spaces_t_length];
        for(i = 0; i < spaces_t_length; i++) {
            spaces[1][i] = spaces_t[i];
        }
        return spaces;
    }

    public int[][] alignAndOrientAndGetCost(Sequence s, Sequence t, boolean[] sShouldBeRC, int[] cost) {
        String s_string = s.toString();
        String t_string = t.toString();
        int maxSize = s.size() + t.size();
        int[] spaces_s = new int[maxSize];
        int[] spaces_t = new int[maxSize];
        setNativeParameters();
        native_alignAndOrient(s_string, t_string, spaces_s, spaces_t, sShouldBeRC, cost);
        int spaces_s_length = t.size(); // this will be the length if no -1s are in the array
        int spaces_t_length = s.size();
        int i;
        for(i = 0; i < maxSize; i++) {
            if(spaces_s[i] == -1) {
                spaces_s_length = i; // i is the position of the first occurrence of -1 in spaces_s;
                // meaning, the valid part of spaces_s is 0 through i-1.
                break;
            }
        }
        for(i = 0; i < maxSize; i++) {
            if(spaces_t[i] == -1) {
                spaces_t_length = i;
                break;
            }
        }
        int[][] spaces = new int[2][];
        spaces[0] = new int[spaces_s_length];
        spaces[1] = new int[spaces_t_length];
        System.arraycopy(spaces_s, 0, spaces[0], 0, spaces_s_length);
        System.arraycopy(spaces_t, 0, spaces[1], 0, spaces_t_length);
        return spaces;
    }

    protected native void native_alignAndOrient(String s, String t, int[] spaces_s, int[] spaces_t, boolean[] sShouldBeRC, int[] cost);

    /**
     * newClearRange is filled by the native call; its length is not checked here.
     */
    public int[][] alignAndOrientAndTrim(Sequence seq, Sequence ref, boolean[] seqShouldBeRC, int[] newClearRange) {
        String s_string = seq.toString();
        String t_string = ref.toString();
        int maxSize = seq.size() + ref.size();
        int[] spaces_s = new int[maxSize];
        int[] spaces_t = new int[maxSize];
        int[] cost = new int[1];
        setNativeParameters();
        native_alignAndOrientAndTrim(s_string, t_string, spaces_s, spaces_t, seqShouldBeRC, newClearRange, cost);
        int spaces_s_length = ref.size(); // this will be the length if no -1s are in the array
        int spaces_t_length = seq.size();
        int i;
        for(i = 0; i < maxSize; i++) {
            if(spaces_s[i] == -1) {
                spaces_s_length = i; // i is the position of the first occurrence of -1 in spaces_s;
                // meaning, the valid part of spaces_s is 0 through i-1.
                break;
            }
        }
        for(i = 0; i < maxSize; i++) {
            if(spaces_t[i] == -1) {
                spaces_t_length = i;
                break;
            }
        }
        int[][] spaces = new int[2][];
        spaces[0] = new int[spaces_s_length];
        for(i = 0; i < spaces_s_length; i++) {
            spaces[0][i] = spaces_s[i];
        }
        spaces[1] = new int[spaces_t_length];
        for(i = 0; i < spaces_t_length; i++) {
            spaces[1][i] = spaces_t[i];
        }
        return spaces;
    }

    public int[][] alignAndTrimAndGetCost(Sequence seq, Sequence ref, int[] newClearRange, int[] cost) {
        String s_string = seq.toString();
        String t_string = ref.toString();
        int maxSize = seq.size() + ref.size();
        int[] spaces_s = new int[maxSize];
        int[] spaces_t = new int[maxSize];
        setNativeParameters();
        native_alignAndTrim(s_string, t_string, spaces_s, spaces_t, newClearRange, cost);
        int spaces_s_length = ref.size(); // this will be the length if no -1s are in the array
        int spaces_t_length = seq.size();
        int i;
        for(i = 0; i < maxSize; i++) {
            if(spaces_s[i] == -1) {
                spaces_s_length = i; // i is the position of the first occurrence of -1 in spaces_s;
                // meaning, the valid part of spaces_s is 0 through i-1.
                break;
            }
        }
        for(i = 0; i < maxSize; i++) {
            if(spaces_t[i] == -1) {
                spaces_t_length = i;
                break;
            }
        }
        int[][] spaces = new int[2][];
        spaces[0] = new int[spaces_s_length];
        for(i = 0; i < spaces_s_length; i++) {
            spaces[0][i] = spaces_s[i];
        }
        spaces[1] = new int[spaces_t_length];
        for(i = 0; i < spaces_t_length; i++) {
            spaces[1][i] = spaces_t[i];
        }
        return spaces;
    }

    public int[][] alignAndOrientAndTrimAndGetCost(Sequence seq, Sequence ref, boolean[] seqShouldBeRC, int[] newClearRange, int[] cost) {
        String s_string = seq.toString();
        String t_string = ref.toString();
        int maxSize = seq.size() + ref.size();
        int[] spaces_s = new int[maxSize];
        int[] spaces_t = new int[maxSize];
        setNativeParameters();
        native_alignAndOrientAndTrim(s_string, t_string, spaces_s, spaces_t, seqShouldBeRC, newClearRange, cost);
        int spaces_s_length = ref.size(); // this will be the length if no -1s are in the array
        int spaces_t_length = seq.size();
        int i;
        for(i = 0; i < maxSize; i++) {
            if(spaces_s[i] == -1) {
                spaces_s_length = i; // i is the position of the first occurrence of -1 in spaces_s;
                // meaning, the valid part of spaces_s is 0 through i-1.
                break;
            }
        }
        for(i = 0; i < maxSize; i++) {
            if(spaces_t[i] == -1) {
                spaces_t_length = i;
                break;
            }
        }
        int[][] spaces = new int[2][];
        spaces[0] = new int[spaces_s_length];
        for(i = 0; i < spaces_s_length; i++) {
            spaces[0][i] = spaces_s[i];
        }
        spaces[1] = new int[spaces_t_length];
        for(i = 0; i < spaces_t_length; i++) {
            spaces[1][i] = spaces_t[i];
        }
        return spaces;
    }

    protected native void native_alignAndOrientAndTrim(String s, String t, int[] spaces_s, int[] spaces_t, boolean[] sShouldBeRC, int[] newClearRange, int[] cost);

    protected native void native_alignAndTrim(String s, String t, int[] spaces_s, int[] spaces_t, int[] newClearRange, int[] cost);

    protected native void native_setGapPenalty(double penalty);

    protected native void native_setExtensionPenalty(double penalty);

    protected native void native_setCostMatrix(String matrix);


    private int[][] private_align(String s_string, String t_string, int[] cost) {
        // Buffers and defaults here are sized from the string lengths, not Sequence.size(), for
        // every caller of this method.
        int maxSize = s_string.length() + t_string.length();
        int[] spaces_s = new int[maxSize];
        int[] spaces_t = new int[maxSize];
        setNativeParameters();
        native_align(s_string, t_string, spaces_s, spaces_t, cost);
        int spaces_s_length = t_string.length(); // this will be the length if no -1s are in the array
        int spaces_t_length = s_string.length();
        int i;
        for(i = 0; i < maxSize; i++) {
            if(spaces_s[i] == -1) {
                spaces_s_length = i; // i is the position of the first occurrence of -1 in spaces_s;
                // meaning, the valid part of spaces_s is 0 through i-1.
                break;
            }
        }
        for(i = 0; i < maxSize; i++) {
            if(spaces_t[i] == -1) {
                spaces_t_length = i;
                break;
            }
        }
        int[][] spaces = new int[2][];
        spaces[0] = new int[spaces_s_length];
        for(i = 0; i < spaces_s_length; i++) {
            spaces[0][i] = spaces_s[i];
        }
        spaces[1] = new int[spaces_t_length];
        for(i = 0; i < spaces_t_length; i++) {
            spaces[1][i] = spaces_t[i];
        }
        return spaces;
    }

    protected native void native_align(String s, String t, int[] spaces_s, int[] spaces_t, int[] cost);

    /**
     * This logs to stderr on every call.
     */
    public int getCost(Sequence s, Sequence t) {
        String s_string = s.toString();
        String t_string = t.toString();
        int maxSize = s.size() + t.size();
        int[] spaces_s = new int[maxSize];
        int[] spaces_t = new int[maxSize];
        int[] cost = new int[1];
        System.err.println("PairwiseJNIDPaligner.getCost got called");
        setNativeParameters();
        native_align(s_string, t_string, spaces_s, spaces_t, cost);
        return cost[0];
    }
}
