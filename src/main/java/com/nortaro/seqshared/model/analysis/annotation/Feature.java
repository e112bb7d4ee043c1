/*
 * Abstract located annotation: an interval on a referenced sequence, a map of string attributes,
 * and an XML form that AnnotatedSequencesParser reads back. Features are ordered by interval
 * start, then length, then uid, and the TreeSets in FeatureDirectory rely on that order. After a
 * feature element closes, the parser calls restore, which calls restoreFromAttributes so that
 * subclasses can rebuild their fields from the attributes.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.core.primitives.Interval;

import java.util.HashMap;
import java.util.Iterator;

public abstract class Feature extends AnnotationModelElement implements Comparable, IFeature {
	
	protected Interval interval;
	protected HashMap attributes = new HashMap();
	protected INtSequenceElement seqRef;
	
	protected Feature(String name, String type) {
		super(name, type);
		// The default interval has start 0 and length 0 until setInterval is called.
		this.interval = new Interval(0, 0);
		this.seqRef = null;
	}

	public Interval getInterval() {
		return interval;
	}

	public void setInterval(Interval interval) {
		this.interval = interval;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}
	
	/**
	 * Returns null for a missing key.
	 */
	public String getAttribute(String key) {
		if (attributes.containsKey(key)) {
			return (String)attributes.get(key);
		}
		return null;
	}
	
	public Iterator keyIterator() {
		return attributes.keySet().iterator();
	}
	
	public String getXmlRepresentation() {
		StringBuffer buffer = new StringBuffer(100 + 40*attributes.size());
		
		buffer.append("<feature name=");
		buffer.append(quoteString(name));
		buffer.append(" type=");
		buffer.append(quoteString(type));
		buffer.append(" start=");
		// Written as start, which the parser's getInterval reads back as the interval start.
		buffer.append(quoteString(Integer.toString(interval.getLocOnParent())));
		buffer.append(" length=");
		buffer.append(quoteString(Integer.toString(interval.getLength())));
				
		// The seqid is written only when a reference is set, and on reading, features without a
		// resolvable seqid are dropped.
		if (seqRef != null) {
			buffer.append(" seqid=");
			buffer.append(quoteString(seqRef.getName()));
		}		
		buffer.append(">\n");
		
		if (numbering != null) {
			buffer.append(numbering.getXmlRepresentation());
		}
		
		// Attributes are written in HashMap iteration order, so their order in the output is not
		// fixed.
		Iterator i = attributes.keySet().iterator();
		while (i.hasNext()) {
			String key = (String)i.next();
			buffer.append("<attribute key=");
			buffer.append(quoteString(key));
			buffer.append(" value=");
			buffer.append(quoteString(getAttribute(key)));
			buffer.append(" />");
		}
		
		buffer.append("\n</feature>");
		
		return buffer.toString();
	}
	
	protected void restoreFromAttributes() {
		
	}
	
	public void restore() {
		restoreFromAttributes();
	}

	public int compareTo(Object obj) {
		// Any non-Feature object sorts after this one.
		if (!(obj instanceof Feature)) return -1;
		Feature feature = (Feature)obj;
		
		if (this.interval.getLocOnParent() < feature.interval.getLocOnParent()) return -1;
		if (this.interval.getLocOnParent() > feature.interval.getLocOnParent()) return 1;
		
		if (this.interval.getLength() < feature.interval.getLength()) return -1;
		if (this.interval.getLength() > feature.interval.getLength()) return 1;
		
		// The uid breaks ties, so two features with the same interval keep separate places in a
		// TreeSet. Example: start 10 and length 5 for both, with uids "generic.a" and "generic.b",
		// gives a negative result.
		return this.getUid().compareTo(feature.getUid());
	}

	public INtSequenceElement getSeqReference() {
		return seqRef;
	}
	
	public void setSeqReference(NtSequenceElement element) {
		seqRef = element;
	}
}
