/*
 * Holds one sequencing result made of generated data, reference data and alignments, each of which
 * may be null, and converts it to and from XML text. getXmlRepresentation concatenates the XML of
 * each present part inside a sequencingData element, and saveToFile writes that text as UTF-8
 * behind an XML declaration. The restore methods run the text through a SAX parser driven by
 * SequencingDataParser, which builds a fresh instance. createMockObject and main exercise the
 * round trip, with main printing whether the rebuilt XML equals the first.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.analysis.annotation.variants.NtHetIndelVariant;
import com.nortaro.seqshared.model.biology.InvalidIubCodeException;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.core.primitives.Interval;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class SequencingData {
private GeneratedData generatedData;
private ReferenceData referenceData;
private Alignments alignments;

public SequencingData() {
}

public GeneratedData getGeneratedData() {
return generatedData;
}

public ReferenceData getReferenceData() {
return referenceData;
}

public void setGeneratedData(GeneratedData data) {
this.generatedData = data;
} 

public void setReferenceData(ReferenceData referenceData) {
this.referenceData = referenceData;
}

/**
 * Reference sequences take precedence: the generated annotation is searched only when the
 * reference part is absent or has no sequence with this id, so a name present in both resolves to
 * the reference one. Returns null when neither has it.
 */
public NtSequenceElement getSequence(String id) {
NtSequenceElement seq = null;
if (referenceData != null) {
	seq = referenceData.getAnnotation().getSequence(id);
}
if (seq == null && generatedData != null) {
	seq = generatedData.getAnnotation().getSequence(id);
}
return seq;
}

/**
 * Matches by object identity (==), not by sequence content, so an equal but separate NtSequence is
 * not found. The reference annotation is scanned before the generated one, and an empty string is
 * returned when nothing matches.
 */
public String getSequenceId(NtSequence seq) {
if (referenceData != null) {
	Iterator i = referenceData.getAnnotation().sequenceIterator();
	while (i.hasNext()) {
		NtSequenceElement eSeq = (NtSequenceElement)i.next();
		if (eSeq.getSequence() == seq) return eSeq.getName();
	}
}
if (generatedData != null) {
	Iterator i = generatedData.getAnnotation().sequenceIterator();
	while (i.hasNext()) {
		NtSequenceElement eSeq = (NtSequenceElement)i.next();
		if (eSeq.getSequence() == seq) return eSeq.getName();
	}
}
return "";
}

/**
 * Alignments are written last because, on restore, each alignedSequence looks up its sequence by
 * id through getSequence, which only succeeds once the reference and generated annotations have
 * already been parsed.
 */
public String getXmlRepresentation() {
StringBuffer buffer = new StringBuffer();
buffer.append("<sequencingData>");

if (this.referenceData != null) {
	buffer.append(this.referenceData.getXmlRepresentation());
}

if (this.generatedData != null) {
	buffer.append(this.generatedData.getXmlRepresentation());
}
if (this.alignments != null) {
	buffer.append(alignments.getXmlRepresentation(this));
}

buffer.append("</sequencingData>");
return buffer.toString();
}

/**
 * PrintWriter does not throw on write failures and only records them, so checkError is read after
 * closing to turn a failed write into an IOException.
 */
public void saveToFile(String fileLocation) throws IOException {
String str = getXmlRepresentation();	

	try {
	File newFile = new File(fileLocation);
	
		OutputStream outputStream = new FileOutputStream(newFile);
		PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
	
		// Write out the xml header.
		printWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	
		printWriter.println(str);
	
	    printWriter.close();
	    outputStream.close();
	    if (printWriter.checkError())
	    	throw new IOException("Could not write " + fileLocation);

	} catch (IOException ex) {
		throw ex;
	}

}

/**
 * Builds a small fixed example: a consensus sequence with one exon in the generated part, a
 * reference sequence with an intron and a heterozygous indel variant in the reference part, and
 * one alignment joining the two sequences.
 */
public static SequencingData createMockObject() {
SequencingData data = new SequencingData();

data.generatedData = new GeneratedData();
AnnotatedSequences annotation = new AnnotatedSequences(); 
NtSequenceElement sequence = new NtSequenceElement("consensus");
try {
	sequence.setSequence(new NtSequence("ACTAGCATCAGCTACGACTAGCATCGACTACGATCAGCTACGATCAGCTATCACGTAGCGAGCGACTATCAGCG"));
} catch (InvalidIubCodeException e) {
	e.printStackTrace();
}
sequence.setNumbering(new Numbering(500, true));
annotation.addSequence(sequence);
Feature feature;
feature = new GenericFeature("exon");
feature.setInterval(new Interval(20, 40));
feature.setNumbering(new Numbering(1, true));
feature.setSeqReference(sequence);
annotation.addFeature(feature);
data.generatedData.setAnnotation(annotation);

data.referenceData = new ReferenceData();
AnnotatedSequences referenceAnnotation = new AnnotatedSequences();
NtSequenceElement sequence2 = new NtSequenceElement("reference");
try {
	sequence2.setSequence(new NtSequence("ATTTTTTTATCAGCTACATCAGCTACGACCAAAAATCAGCTAATCAGCTACGACCCATAGCCAC"));
} catch (InvalidIubCodeException e) {
	e.printStackTrace();
}
sequence2.setNumbering(new Numbering(1500, true));
referenceAnnotation.addSequence(sequence2);
feature = new GenericFeature("intron");
feature.setInterval(new Interval(10, 30));
feature.setNumbering(new Numbering(-30, true));
feature.setSeqReference(sequence2);
referenceAnnotation.addFeature(feature);

NtHetIndelVariant feature2 = new NtHetIndelVariant("algVariant");
feature2.setInterval(new Interval(5, 5));
feature2.setSeqReference(sequence2);
try {
	feature2.setSequence(new NtSequence("AGTCT"));
} catch (InvalidIubCodeException e1) {
	e1.printStackTrace();
}
referenceAnnotation.addFeature(feature2);

data.referenceData.setAnnotation(referenceAnnotation);

// Both aligned sequences receive the same spaces list; written back out in the parser's compact
// form it would read 0:2,6,67:70.
AlignedSequence aSeq1 = new AlignedSequence(sequence.getSequence(), new int[] {0, 1, 2, 6, 67, 68, 69, 70});
AlignedSequence aSeq2 = new AlignedSequence(sequence2.getSequence(), new int[] {0, 1, 2, 6, 67, 68, 69, 70});
Alignment alignment = new Alignment();
alignment.add(aSeq1);
alignment.add(aSeq2);

data.alignments = new Alignments();
data.alignments.addAlignment(alignment);

return data;
}



/**
 * The file's parent directory is passed on to the parser, which hands it to the assembly parser.
 * Any read error is printed and yields null rather than an exception.
 */
public static SequencingData restore(File xmlFile) {
File xmlDir = xmlFile.getParentFile();
StringBuffer xmlRep = new StringBuffer();
try (FileInputStream file = new FileInputStream(xmlFile)) {
InputStreamReader fileReader = new InputStreamReader(file, StandardCharsets.UTF_8);
BufferedReader lineReader = new BufferedReader(fileReader);
String nextLine = null;
// Lines are joined with no separator, so line breaks inside text content vanish and text split
// across lines is glued together.
while ((nextLine = lineReader.readLine()) != null) {
xmlRep.append(nextLine);
}
file.close();	
} catch (Exception ex) {
	ex.printStackTrace();
	return null;
}
return restore(xmlRep.toString(), xmlDir);
}

/**
 * External general and parameter entities and external DTD loading are switched off before the
 * parser is built. Any Throwable from configuration or parsing, including number format errors
 * raised while reading spaces lists, is printed and turns into a null result.
 */
public static SequencingData restore(String xmlRep, File xmlDir) {
SequencingData data = null;
try {
SequencingDataParser parser = new SequencingDataParser(xmlDir);
SAXParserFactory factory = SAXParserFactory.newInstance();
// Do not resolve external entities or DTDs.
factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
SAXParser saxParser = factory.newSAXParser();
saxParser.parse(new InputSource(new StringReader(xmlRep)), parser);
data = parser.getSequencingData();
} catch (Throwable t) {
t.printStackTrace();
data = null;
}
return data;
}

/**
 * Round trip check on the mock object; an empty directory path is passed because the mock has no
 * assembly to load.
 */
public static void main(String[] args) {
SequencingData data = SequencingData.createMockObject();
String xmlRep = data.getXmlRepresentation();
System.out.println("rep1\n" + xmlRep);
SequencingData data2 = restore(xmlRep, new File(""));
String xmlRep2 = data2.getXmlRepresentation();
System.out.println("rep2\n" + xmlRep2);
System.out.println(xmlRep.equals(xmlRep2) ? "PASSED" : "FAILED");
} 

public Alignments getAlignments() {
return alignments;
}

public void setAlignments(Alignments alignments) {
this.alignments = alignments;
}

/**
 * CONSENSUS_ID and REFERENCE_ID equal the names createMockObject gives its two sequences.
 */
public static final String CONSENSUS_ID = "consensus";
public static final String REFERENCE_ID = "reference";
public static final String CALLED_CONSENSUS_ID = "calledConsensus";

}
