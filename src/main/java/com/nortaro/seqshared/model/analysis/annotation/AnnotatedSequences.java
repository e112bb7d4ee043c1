/*
 * Gathers nucleotide sequence elements, keyed by name, together with a directory of features, and
 * renders both into one XML document. Sequences are written first, in the map's iteration order,
 * then features grouped by type.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Holds a set of sequence elements with associated features,
 * and provides an xml representation of them.
 */
public class AnnotatedSequences
{
    private FeatureDirectory features = new FeatureDirectory();
    /**
     * Maps each sequence's name to its element; adding another element with an existing name
     * replaces the first.
     */
    private HashMap sequences = new HashMap();

    public void addFeature(final Feature feature)
    {
        features.add(feature);
    }

    public FeatureDirectory getFeatures()
    {
        return features;
    }


    public void addSequence(final NtSequenceElement sequence)
    {
        sequences.put(sequence.getName(), sequence);
    }

    public void removeSequence(final NtSequenceElement sequence)
    {
        // Removal goes by name, so it drops whatever element is stored under that name, even a
        // different object.
        sequences.remove(sequence.getName());
    }

    public void removeSequence(final String sequenceName)
    {
        sequences.remove(sequenceName);
    }

    public NtSequenceElement getSequence(final String name)
    {
        // An unknown name gives null.
        if (sequences.containsKey(name))
            return (NtSequenceElement) sequences.get(name);

        return null;
    }

    public Iterator sequenceIterator()
    {
        return sequences.values().iterator();
    }

    public String getXmlRepresentation()
    {
        // The initial capacity is only an estimate of 50 characters per feature and 100 per
        // sequence; for example 4 features and 2 sequences reserve 400, and the buffer grows if
        // the output is longer.
        final StringBuffer buffer = new StringBuffer(50 * features.size()
                + 100 * sequences.size());
        buffer.append("<annotatedSequences>");

        buffer.append("<sequences>");
        // HashMap values come in no specified order, so the order of sequences in the XML is not
        // fixed.
        final Iterator seqIter = sequences.values().iterator();
        while (seqIter.hasNext())
        {
            final NtSequenceElement sequence = (NtSequenceElement) seqIter
                    .next();
            buffer.append(sequence.getXmlRepresentation());
        }
        buffer.append("</sequences>");

        buffer.append("<features>");
        // Features are written type by type, in the order getTypes returns; within a type they
        // follow the TreeSet's ordering.
        final Iterator typeIter = features.getTypes().iterator();
        while (typeIter.hasNext())
        {
            final String type = (String) typeIter.next();
            final TreeSet set = features.getFeaturesForType(type);
            for (final Iterator j = set.iterator(); j.hasNext(); )
            {
                final Feature feature = (Feature) j.next();
                buffer.append(feature.getXmlRepresentation());
            }
        }
        buffer.append("</features>");
        buffer.append("</annotatedSequences>");

        return buffer.toString();
    }

}
