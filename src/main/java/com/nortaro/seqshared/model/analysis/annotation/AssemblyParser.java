/*
 * Builds a SampleAssembly from SAX events of a "sampleAssembly" XML element. The opening tag
 * creates the assembly and, when it has a seqid, takes the consensus from a sequence in the
 * AnnotatedSequences given to setAnnotation, which must therefore be called before such input is
 * parsed. Each alignedSample tag opens a sample that clearRange and alignedSequence then fill, and
 * the closing tag adds it to the assembly. A consensus element sets the consensus from its own
 * text.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.analysis.sample.SampleFileHandle;
import com.nortaro.seqshared.model.biology.InvalidIubCodeException;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.core.primitives.Interval;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AssemblyParser extends ElementParser {
		
		/**
		 * Stays null until a sampleAssembly tag arrives; until then the start handler ignores
		 * every other tag.
		 */
		private SampleAssembly assembly = null;
		private AlignedSample currentSample = null;
		private boolean inSample = false;
		
		/**
		 * Directory used to resolve bare sample file names.
		 */
		private File assemblyDir;
		private AnnotatedSequences annotation;
		
		public AssemblyParser(File assemblyDir) {
			this.assemblyDir = assemblyDir;
		}
		
		public void setAnnotation(AnnotatedSequences annotation) {
			this.annotation = annotation;
		}
		
		protected void _startElement(String name, Attributes attrs) throws SAXException
		{
			if (name.equals("sampleAssembly")) {
				assembly = new SampleAssembly();
				
				String seqId = attrs.getValue("seqid");
				if (seqId != null) {
					// The seqid must name a sequence already in the annotation.
					NtSequenceElement sequence = annotation.getSequence(seqId);
					assembly.setConsensus(sequence.getSequence());
					assembly.setConsensusRef(sequence);
				}
			}
			
			if (assembly == null) return;
			
			if (name.equals("alignedSample")) {
				
				String fileName = attrs.getValue("fileName");
				// A name without a path separator is placed in assemblyDir. Example: directory
				// /data/asm and file a.scf give /data/asm/a.scf, while a name that contains a
				// separator is used as it is.
				String location = fileName;
				if (assemblyDir != null && location.indexOf(File.separator) < 0)
					location = assemblyDir.getAbsolutePath() + File.separator + fileName;
				
				String orientation = attrs.getValue("orientation");
				
				SampleFileHandle handle = new SampleFileHandle(location);
				currentSample = new AlignedSample(handle, assembly);
				
				// The orientation attribute must be present; "r" reverse-complements the sample,
				// and any other value leaves it as it is.
				if (orientation.equals("r")) currentSample.reverseComplement();
				
				inSample = true;
			}
			else if (name.equals("clearRange")) {
				// A clearRange tag must sit inside an alignedSample, since it sets loc and length
				// on currentSample.
				int loc = Integer.parseInt(attrs.getValue("loc"));
				int length = Integer.parseInt(attrs.getValue("length"));
				Interval clearRange = new Interval(loc, length);
				currentSample.setClearRange(clearRange);
			}
			
		}
		
		protected void _endElement(String name) throws SAXException
		{
			// The consensus text replaces any consensus taken from seqid at the opening tag.
			if (name.equals("consensus")) {
				NtSequence consensus = null;
				try {
					consensus = new NtSequence(getCurrentString());
				} catch (InvalidIubCodeException ex) {
					throw new SAXException(ex);
				}
				assembly.setConsensus(consensus);
			}
			else if (name.equals("alignedSample")) {
				assembly.addSample(currentSample);
				// Cleared so that an alignedSequence outside a sample is ignored.
				inSample = false;
			}
			else if (inSample && name.equals("alignedSequence")) {
				// The aligned sequence is parsed from the element text, and its bases come from
				// currentSample.getCrSequence().
				AlignedSequence alignedSequence = AlignedSequence.makeAlignedSequenceFromString(getCurrentString());
				alignedSequence.setSequence(currentSample.getCrSequence());
				
				currentSample.setAlignedSequence(alignedSequence);
			}
		}
		
		public SampleAssembly getAssembly() {
			return assembly;
		}
	}
