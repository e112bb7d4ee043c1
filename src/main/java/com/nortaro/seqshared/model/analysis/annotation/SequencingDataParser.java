/*
 * Rebuilds a SequencingData from SAX events, tracking with boolean flags which section is
 * currently open. Elements inside annotatedSequences and sampleAssembly are forwarded to dedicated
 * sub-parsers, while alignments are assembled here from alignment and alignedSequence elements.
 * All three parsers share one text buffer, so character data collected through the base class is
 * visible to each of them. The result is available through getSequencingData once parsing ends.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import java.io.File;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SequencingDataParser extends ElementParser {
private AnnotatedSequencesParser annotationParser;
private AssemblyParser assemblyParser;
private boolean inAnnotation = false;
private boolean inAssembly = false;
private boolean inAlignments = false;

private boolean inGeneratedData = false;
private boolean inReferenceData = false;

private SequencingData data;
/**
 * Given to this parser and both sub-parsers in the constructor so they all accumulate text into
 * the same buffer.
 */
private StringBuffer buffer;
private Alignment currentAlignment;
private AlignedSequence currentAlignedSequence;

public SequencingDataParser(File xmlFileDir) {
annotationParser = new AnnotatedSequencesParser();
assemblyParser = new AssemblyParser(xmlFileDir);
buffer = new StringBuffer();
setBuffer(buffer);
annotationParser.setBuffer(buffer);
assemblyParser.setBuffer(buffer);
}

@Override
protected void _startElement(String name, Attributes attrs) throws SAXException {
if (name.equals("sequencingData")) {
	data = new SequencingData();
} 	
	
// Elements that appear before a sequencingData start tag are ignored.
if (data == null) return;
	
if (name.equals("generatedData")) {
	inGeneratedData = true;
	data.setGeneratedData(new GeneratedData());
} else if (name.equals("referenceData")) {
	inReferenceData = true;
	data.setReferenceData(new ReferenceData());
} else if (name.equals("annotatedSequences")) {
	inAnnotation = true;
	} else if (name.equals("sampleAssembly")) {
	inAssembly = true;
	// Hands the assembly parser the generated annotation, so an annotatedSequences block must
	// already have been closed inside generatedData before sampleAssembly begins.
	assemblyParser.setAnnotation(data.getGeneratedData().getAnnotation());
} else if (name.equals("alignments")) {
	inAlignments = true;
	data.setAlignments(new Alignments());
} 

// The flags are set above before forwarding, so the annotatedSequences and sampleAssembly start
// tags themselves also reach their sub-parsers.
if (inAnnotation) {
	annotationParser.startElement(name, attrs); 
} else if (inAssembly) {
	assemblyParser.startElement(name, attrs); 
} else if (inAlignments) {
	if (name.equals("alignment")) {
		currentAlignment = new Alignment();
	} else if (name.equals("alignedSequence")) {
		String seqid = attrs.getValue("seqid");
		// The seqid must name a sequence already parsed into the reference or generated
		// annotation; the aligned sequence starts with no spaces until its end tag.
		NtSequenceElement seq = data.getSequence(seqid);
		currentAlignedSequence = new AlignedSequence(seq.getSequence(), new int[0]);		
	} 
}
}

@Override
protected void _endElement(String name) throws SAXException {
if (name.equals("generatedData")) {
	inGeneratedData = false;
} else if (name.equals("referenceData")) {
	inReferenceData = false;
} else if (name.equals("annotatedSequences")) {
	// The closing tag is forwarded explicitly because the flag is cleared next, which keeps the
	// generic forwarding below from sending it a second time.
	annotationParser.endElement(name);
	inAnnotation = false;
	if (inGeneratedData) {
		data.getGeneratedData().setAnnotation(annotationParser.getAnnotatedSequences());
	} else if (inReferenceData) {
		data.getReferenceData().setAnnotation(annotationParser.getAnnotatedSequences());
	}
} else if (name.equals("sampleAssembly")) {
	assemblyParser.endElement(name);
	inAssembly = false;
	data.getGeneratedData().setAssembly(assemblyParser.getAssembly());
} else if (name.equals("alignments")) {
	inAlignments = false;
} 

if (inAnnotation) {
	annotationParser.endElement(name); 
} else if (inAssembly) {
	assemblyParser.endElement(name); 
} else if (inAlignments) {
	if (name.equals("alignedSequence")) {
		// The element's text is the compact spaces list, which getSpacesArray expands.
		int[] spaces = getSpacesArray(this.getCurrentString());
		currentAlignedSequence.setSpaces(spaces);
		currentAlignment.add(currentAlignedSequence);
	} else if (name.equals("alignment")) {
		data.getAlignments().addAlignment(currentAlignment);
	} 
}

}

/**
 * Expands a comma-separated list whose items are either one index or an inclusive min:max range.
 * For example "0:2,6,67:70" yields 0,1,2,6,67,68,69,70. An empty string gives an empty array, a
 * range with max below min adds nothing, and items are not trimmed, so " 6" makes Integer.parseInt
 * throw.
 */
private int[] getSpacesArray(String spacesString) {
if (spacesString.length() == 0) return new int[0];
String[] blocks = spacesString.split(",");
ArrayList indices = new ArrayList();

for (int i = 0; i < blocks.length; i++) {
	int index = blocks[i].indexOf(":");
	int min;
	int max;
	if (index >= 0) {
		min = Integer.parseInt(blocks[i].substring(0, index));
		max = Integer.parseInt(blocks[i].substring(index + 1));
	} else {
		min = Integer.parseInt(blocks[i]);
		max = min;
	}
	for (int j = min; j <= max; j++) {
		indices.add(new Integer(j));
	}
}

int[] retArray = new int[indices.size()];
for (int i = 0; i < indices.size(); i++) {
	Integer ii = (Integer)indices.get(i);
	retArray[i] = ii.intValue();
}

return retArray;
}

public SequencingData getSequencingData() {
return data;
}

}
