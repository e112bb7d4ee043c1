/*
 * Wraps a native homology search: a library of sequences is handed to native code once, then each
 * query string is scored against every entry, one score per entry. The entry count is kept in Java
 * because it sizes the score arrays the native search fills, and with zero entries the searches
 * return empty results without any native call. findBestHits ranks the scores through a TreeSet of
 * SignalHit objects and keeps the top N, optionally with the orientation the native search
 * reports.
 */
package com.nortaro.seqshared.model.analysis.assembly;

import com.nortaro.seqshared.model.biology.NtSequence;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Implements a sequence homology detection algorithm backed by a native library.
 */

@SuppressWarnings({"nls","unused"})
public class SignalFinder {
    protected static final int DEFAULT_KMER_SIZE = 11;

    protected int numLibraryEntries;
    protected File tempFile = null;

    static {
        // Runs once when the class loads; every native_ method below resolves against this
        // library, and loading throws UnsatisfiedLinkError if it cannot be found.
        System.loadLibrary("SEQ_SignalFinderJNI");
    }

    // ------------------------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------------------------

    public SignalFinder() {
        numLibraryEntries = 0;
        tempFile = null;
    }

    public void releaseLibrary() {
        native_releaseResources();
    }

    public void prepareLibrary(List librarySequences, int kmerSize) {
        String[] sequences = new String[librarySequences.size()];
        int j = 0;
        for (Iterator i = librarySequences.iterator(); i.hasNext(); ) {
            // Each list element must be an NtSequence, otherwise the cast throws
            // ClassCastException; its toString form is what reaches the native side.
            NtSequence ntSequence = (NtSequence) i.next();
            sequences[j] = ntSequence.toString();
            j++;
        }
        numLibraryEntries = librarySequences.size();
        native_prepareLibrary(sequences, kmerSize);
    }

    public void prepareStringLibrary(String[] librarySequences, int kmerSize) {
        numLibraryEntries = librarySequences.length;
        native_prepareLibrary(librarySequences, kmerSize);
    }

    public void prepareLibrary(File libraryFastaFile, int numEntries) {
        prepareLibrary(libraryFastaFile, DEFAULT_KMER_SIZE, numEntries);
    }

    public void prepareLibrary(File libraryFastaFile, int kmerSize, int numEntries) {
        tempFile = null;
        // The score array length comes from this caller-supplied count, not from the entries read
        // from the file.
        numLibraryEntries = numEntries;
        native_prepareLibraryFromFile(libraryFastaFile.getAbsolutePath(), kmerSize);
    }

    // ------------------------------------------------------------------------------------------
    // Searching methods
    // ------------------------------------------------------------------------------------------

    public double[] search(String querySequence) {
        // An unprepared or empty library yields an empty array and no native call.
        if (numLibraryEntries < 1) {
            return new double[0];
        }
        double[] scores = new double[numLibraryEntries];
        native_search(querySequence, scores);
        return scores;
    }

    public double[] searchBothOrientations(String querySequence, boolean[] isReversed) {
        if (numLibraryEntries < 1) {
            return new double[0];
        }
        double[] scores = new double[numLibraryEntries];
        // The caller provides isReversed for the native search to write into; findBestHits passes
        // a one-element array and reads its first slot.
        native_searchBothOrientations(querySequence, scores, isReversed);
        return scores;
    }

    public static class SignalHit implements Comparable {
        public int index;
        public double score;

        public SignalHit(int index, double score) {
            this.index = index;
            this.score = score;
        }

        /**
         * Orders by descending score, and equal scores by descending index; this hit sorts after
         * any object that is not a SignalHit.
         */
        public int compareTo(Object obj) {
            if (!(obj instanceof SignalHit)) {
                return 1;
            }

            SignalHit sh = (SignalHit) obj;
            if (score > sh.score) {
                return -1;
            } else if (score < sh.score) {
                return 1;
            } else if (index < sh.index) {
                return 1;
            } else if (index > sh.index) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public static class SignalFinderResult {
        public boolean queryIsReversed = false;
        public ArrayList sortedHits = new ArrayList();
    }

    /**
     * Returns up to numBestHits library hits, ordered by descending score.
     */
    public SignalFinderResult findBestHits(
            String querySequence, int numBestHits, boolean useBothOrientations) {
        if (numLibraryEntries < 1) {
            return new SignalFinderResult();
        }
        double[] scores = new double[numLibraryEntries];
        SignalFinderResult returnData = new SignalFinderResult();
        if (useBothOrientations) {
            boolean[] isReversed = new boolean[1];
            native_searchBothOrientations(querySequence, scores, isReversed);
            returnData.queryIsReversed = isReversed[0];
        } else {
            native_search(querySequence, scores);
        }
        // The index makes every SignalHit distinct under compareTo, so no equal score is dropped
        // from the set; for example, scores {0.5, 0.9, 0.5} iterate as index 1, then 2, then 0.
        TreeSet allScores = new TreeSet();
        for (int i = 0; i < scores.length; i++) {
            allScores.add(new SignalHit(i, scores[i]));
        }
        int j = 0;
        // Stops at numBestHits or at the end of the set, so a count of zero or less gives an empty
        // list and a count above the library size gives every entry.
        for (Iterator i = allScores.iterator(); i.hasNext() && j < numBestHits; j++) {
            returnData.sortedHits.add(i.next());
        }
        return returnData;
    }

    // ------------------------------------------------------------------------------------------
    // Native prototypes
    // ------------------------------------------------------------------------------------------

    protected native void native_prepareLibraryFromFile(String libraryFastaPath, int kmerSize);

    protected native void native_prepareLibrary(String[] sequences, int kmerSize);

    protected native void native_releaseResources();

    protected native void native_search(String querySequence, double[] scores);

    protected native void native_searchBothOrientations(String querySequence, double[] scores,
                                                        boolean[] isReversed);

 }
