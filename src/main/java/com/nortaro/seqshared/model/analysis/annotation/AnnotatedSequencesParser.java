/*
 * Builds an AnnotatedSequences model from SAX events of an "annotatedSequences" XML element. A
 * start tag for "sequence" or "feature" opens an element in currentSequence or currentFeature, and
 * nested "numbering" and "attribute" tags attach to whichever is open. End tags collect the
 * seq-data and qv-data text, and the closing sequence or feature tag builds the element and
 * registers it. Tags outside an annotatedSequences element are ignored. A feature's seqid is
 * looked up among sequences already added, so sequences must come before the features that refer
 * to them.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.biology.CVlistMismatchException;
import com.nortaro.seqshared.model.biology.InvalidIubCodeException;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.core.primitives.Interval;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AnnotatedSequencesParser extends ElementParser {
	
	/**
	 * Gates both handlers: it is set by the opening annotatedSequences tag and cleared by its
	 * closing tag.
	 */
	private boolean inAnnotatedSequences = false;
	/**
	 * Replaced by a fresh AnnotatedSequences at each opening annotatedSequences tag, and null
	 * before the first one; getAnnotatedSequences returns it.
	 */
	private AnnotatedSequences annotation;
	
	private Feature currentFeature;
	private NtSequenceElement currentSequence;
	/**
	 * Text of the last seq-data and qv-data elements inside the open sequence; the closing
	 * sequence tag consumes them.
	 */
	private String ntSequence;
	private short[] qvs;
		
	protected void _startElement(String name, Attributes attrs) throws SAXException {
		if (name.equals("annotatedSequences")) {
			inAnnotatedSequences = true;
			annotation = new AnnotatedSequences();
		}
		
		if (!inAnnotatedSequences) return;
		
		if (name.equals("sequence")) {
			String sequenceName = attrs.getValue("name");			
			currentSequence = new NtSequenceElement(sequenceName);			
			// Reset so that a sequence without seq-data or qv-data does not reuse the previous
			// sequence's values.
			ntSequence = null;
			qvs = null;
		} else if (name.equals("feature")) {
			String featureName = attrs.getValue("name");
			String featureType = attrs.getValue("type");
			
			// The type attribute must be one that FeatureFactory knows; for any other type it
			// returns null.
			currentFeature = FeatureFactory.createFeature(featureName, featureType);
			
			String seqRef = attrs.getValue("seqid");
			// The seqid resolves only against sequences already added; the closing feature tag
			// keeps the feature only if this lookup found one.
			NtSequenceElement sequence = annotation.getSequence(seqRef);
			if (sequence != null) currentFeature.setSeqReference(sequence);
			
			// The start and length attributes must be present and numeric, or Integer.parseInt
			// throws NumberFormatException.
			Interval interval = getInterval(attrs);
			currentFeature.setInterval(interval);
		}
		
		// An open sequence takes precedence, so a numbering tag inside a sequence goes to the
		// sequence, and attribute tags there are ignored.
		if (currentSequence != null) {
			if (name.equals("numbering")) {
				Numbering numbering = getNumbering(attrs);
				currentSequence.setNumbering(numbering);
			}
		} else if (currentFeature != null) {
			if (name.equals("numbering")) {
				Numbering numbering = getNumbering(attrs);
				currentFeature.setNumbering(numbering);
			} else if (name.equals("attribute")) {
				String key = attrs.getValue("key");
				String value = attrs.getValue("value");
				currentFeature.setAttribute(key, value);
			}
		}
	}
	
	private Interval getInterval(Attributes attrs) {
		int start = Integer.parseInt(attrs.getValue("start"));
		int length = Integer.parseInt(attrs.getValue("length"));
		return new Interval(start, length);
	}
	
	private Numbering getNumbering(Attributes attrs) {
		int start = Integer.parseInt(attrs.getValue("start"));
		boolean ascending = Boolean.valueOf(attrs.getValue("ascending")).booleanValue();
		return new Numbering(start, ascending);
	}
	
	protected void _endElement(String name) throws SAXException {
		if (name.equals("annotatedSequences")) inAnnotatedSequences = false;
		
		if (!inAnnotatedSequences) return;
		
		if (name.equals("sequence")) {
			NtSequence seq = null;
			
			try {
				
				// With qv-data present, the NtSequence is built with one quality value per parsed
				// number; otherwise it is built from the bases alone.
				if (qvs != null)
					seq = new NtSequence(ntSequence, qvs, qvs.length);
				else
					seq = new NtSequence(ntSequence);				
				
			} catch (InvalidIubCodeException ex) {
				// Wrapping the exception as a SAXException aborts the whole parse on a bad base
				// code or a quality-value mismatch.
				throw new SAXException(ex);
			}
			
			catch (CVlistMismatchException e)
			{
			
			throw new SAXException(e);
			}
			
			currentSequence.setSequence(seq);
			annotation.addSequence(currentSequence);
			currentSequence = null;
		} else if (name.equals("feature")) {
			// Lets a subclass rebuild its own fields from the attributes gathered while the
			// element was open; the base Feature does nothing here.
			currentFeature.restore();
			// Features whose seqid did not resolve are dropped, not added.
			if (currentFeature.getSeqReference() != null) {
				annotation.addFeature(currentFeature);
			}
			currentFeature = null;
		}
		
		// The seq-data and qv-data elements close before their sequence does, so their text is
		// stored here before the closing sequence tag reads it.
		if (currentSequence != null) {
			if (name.equals("seq-data")) {
				ntSequence = getCurrentString();
			} else if (name.equals("qv-data")) {
				qvs = stringToShorts(getCurrentString());
			}
		} else if (currentFeature != null) {
			
		}
	}
	
	/**
	 * Example: "30,25,40" gives {30, 25, 40}. Only the whole string is trimmed, so "30, 25" fails,
	 * because Short.parseShort(" 25") throws NumberFormatException.
	 */
	private static short[] stringToShorts(String qvString) {
		String[] sQvs = qvString.split(",");
		short[] qvs = new short[sQvs.length];
		for (int i = 0; i < sQvs.length; ++i) qvs[i] = Short.parseShort(sQvs[i]);
		return qvs;
	}
	
	public AnnotatedSequences getAnnotatedSequences() {
		return annotation;
	}
}
