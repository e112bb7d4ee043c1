/*
 * Builds a fixed table of named primers once, when the class loads, and stores each one in a
 * static map keyed by its name. Name lookups go through the map, while the name array and the
 * ordered list follow the table's index. The index given to each primer matches its position in
 * both arrays.
 */
package com.nortaro.seqshared.model.analysis.primermatching;

import com.nortaro.seqshared.model.biology.InvalidIubCodeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  Represents the list of the current MSID primers.
 */
public class MsidPrimerSequenceFactory
{
    /**
     * The same bases appear under three names (indexes 0, 3 and 10). Each name still gets its own
     * PrimerSequence.
     */
    private static final String[] PRIMER_SEQUENCES =
    {
            "CCTGGCTCAG",
            "GGCTGCTGGC",
            "CTGCTGGCAC",
            "CCTGGCTCAG",
            "GAGGCAGCAG",
            "AGCTGACGAC",
            "CTGGTAGTCC",
            "GTTACGACTT",
            "CGAACAAGTA",
            "TTCAAGACGG",
            "CCTGGCTCAG",
            "TCCAACCGCA"
    };

    // names matching PRIMER_SEQUENCES by index
    private static final String[] PRIMER_NAMES =
    {
            "0005F",
            "0535R",
            "0531R",
            "0005F New FullGene",
            "0338F",
            "1080R",
            "0781F",
            "1515R",
            "3334F",
            "3626R",
            "0005F Old FullGene",
            "1540R"
    };

    /**
     * Filled only by the static block below. Keys are the names from PRIMER_NAMES.
     */
    private static HashMap primers = new HashMap();

    static
    {
        for(int i = 0; i < PRIMER_SEQUENCES.length; i++)
        {
            try
            {
                // Passing i as the factory index ties getIndexInFactory to this position in
                // PRIMER_NAMES and PRIMER_SEQUENCES.
                primers.put(PRIMER_NAMES[i], new PrimerSequence(PRIMER_SEQUENCES[i], PRIMER_NAMES[i], i));
            }
            catch (InvalidIubCodeException e)
            {
                // an invalid primer is left out of the map
            }
        }
    }

    public static String[] getPrimerNames()
    {
        return PRIMER_NAMES;
    }

    /**
     * Returns null for an unknown name, or for a name whose primer was left out at load.
     */
    public static PrimerSequence getPrimerSequence(String name)
    {
        return (PrimerSequence) primers.get(name);
    }

    public static List getPrimers()
    {
        ArrayList primerList = new ArrayList();
        // The list follows array order, not the map's iteration order. A primer left out at load
        // becomes a null entry, so list positions still line up with getIndexInFactory.
        for(int i = 0; i < PRIMER_SEQUENCES.length; i++)
        {
            primerList.add(primers.get(PRIMER_NAMES[i]));
        }
        return primerList;
    }

}
