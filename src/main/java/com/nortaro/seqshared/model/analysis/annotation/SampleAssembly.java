package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.analysis.sample.SampleFileHandle;
import com.nortaro.seqshared.model.biology.NtSequence;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The samples of one specimen with their reference, the consensus they assemble to, the called
 * consensus and the specimen HIMs found in them.
 */
public class SampleAssembly {

	private ArrayList samples = new ArrayList();
	private NtSequence reference;
	private NtSequence consensus;
	private NtSequence calledConsensus;
	private NtSequenceElement consensusRef;
	private ArrayList specimenHims = new ArrayList();

	/**
	 * Reads the sample from its file and adds it.
	 */
	public AlignedSample addSample(SampleFileHandle handle) {
		AlignedSample sample = new AlignedSample(handle, this);
		addSample(sample);
		return sample;
	}

	public void addSample(AlignedSample sample) {
		samples.add(sample);
	}

	public ArrayList getSamples() { return samples; }

	public Iterator iterator() { return samples.iterator(); }

	public int getNumSamples() { return samples.size(); }

	/**
	 * The samples that have an aligned sequence.
	 */
	public int getNumAssembledSamples() {
		int n = 0;
		for (Iterator i = samples.iterator(); i.hasNext(); ) {
			if (((AlignedSample) i.next()).getAlignedSequence() != null) n++;
		}
		return n;
	}

	public NtSequence getReference() { return reference; }

	public void setReference(NtSequence reference) { this.reference = reference; }

	public NtSequence getConsensus() { return consensus; }

	public void setConsensus(NtSequence consensus) { this.consensus = consensus; }

	public NtSequence getCalledConsensus() { return calledConsensus; }

	public void setCalledConsensus(NtSequence calledConsensus) { this.calledConsensus = calledConsensus; }

	/**
	 * The annotation element that holds the consensus; the XML names it instead of writing the
	 * consensus out.
	 */
	public void setConsensusRef(NtSequenceElement consensusRef) { this.consensusRef = consensusRef; }

	public ArrayList getSpecimenHims() { return specimenHims; }

	public void setSpecimenHims(ArrayList specimenHims) { this.specimenHims = specimenHims; }

	/**
	 * The form AssemblyParser reads back: the consensus by its element's seqid, or else written
	 * out, then each aligned sample.
	 */
	public String getXmlRepresentation() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<sampleAssembly");
		if (consensusRef != null) {
			buffer.append(" seqid=");
			buffer.append(AnnotationModelElement.quoteString(consensusRef.getName()));
		}
		buffer.append(">\n");
		if (consensusRef == null && consensus != null) {
			buffer.append("<consensus>");
			buffer.append(consensus.toString());
			buffer.append("</consensus>\n");
		}
		for (Iterator i = samples.iterator(); i.hasNext(); ) {
			buffer.append(((AlignedSample) i.next()).getXmlRepresentation());
		}
		buffer.append("</sampleAssembly>");
		return buffer.toString();
	}
}
