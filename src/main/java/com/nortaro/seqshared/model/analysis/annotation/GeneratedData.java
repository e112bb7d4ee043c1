/*
 * Writes the annotated sequences and the assembly, in that order, inside one generatedData
 * element. The annotation starts as an empty AnnotatedSequences, and the assembly is null until it
 * is set. A null part is left out of the XML.
 */
package com.nortaro.seqshared.model.analysis.annotation;

/**
 * Holds data generated during analysis: the annotated sequences and the
 * sample assembly.
 */
public class GeneratedData {
	
	private AnnotatedSequences annotation = new AnnotatedSequences();
	private SampleAssembly assembly;
	
	public AnnotatedSequences getAnnotation() { return annotation; }
	public SampleAssembly getAssembly() { return assembly; }
	
	public void setAnnotation(AnnotatedSequences annotation) { this.annotation = annotation; }
	public void setAssembly(SampleAssembly assembly) { this.assembly = assembly; }
	
	public String getXmlRepresentation() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<generatedData>");

		if (annotation != null) {
			buffer.append(annotation.getXmlRepresentation());
		}
		if (assembly != null) {
			buffer.append(assembly.getXmlRepresentation());
		}

		buffer.append("</generatedData>");
		
		return buffer.toString();
	}
	public static void main(String[] args)
    {
    }
}
