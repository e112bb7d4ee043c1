package com.nortaro.seqshared.model.analysis.assembly;

import com.nortaro.seqshared.model.analysis.alignment.AlignmentCleaner;
import com.nortaro.seqshared.model.analysis.alignment.InternalGapCleaner;
import com.nortaro.seqshared.model.analysis.alignment.JNIDPaligner;
import com.nortaro.seqshared.model.analysis.alignment.OrientTrimmingInfo;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSample;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.analysis.annotation.HFManswer;
import com.nortaro.seqshared.model.analysis.annotation.ReferenceAlignment;
import com.nortaro.seqshared.model.analysis.annotation.ReferenceData;
import com.nortaro.seqshared.model.analysis.annotation.SampleAssembly;
import com.nortaro.seqshared.model.analysis.annotation.SequencingData;
import com.nortaro.seqshared.model.analysis.annotation.variants.DeletionVariant;
import com.nortaro.seqshared.model.analysis.annotation.variants.InsertionVariant;
import com.nortaro.seqshared.model.analysis.annotation.variants.Variant;
import com.nortaro.seqshared.model.analysis.himdetection.HFMfinder;
import com.nortaro.seqshared.model.analysis.himdetection.MatchFilterHfmFinder;
import com.nortaro.seqshared.model.analysis.himdetection.PupChangeHimFinder;
import com.nortaro.seqshared.model.analysis.himdetection.SampleHimFinder;
import com.nortaro.seqshared.model.analysis.himdetection.SpecimenHimFinder;
import com.nortaro.seqshared.model.analysis.nibbler.AmbiguityNibbler;
import com.nortaro.seqshared.model.analysis.nibbler.AmbiguityNibblerParams;
import com.nortaro.seqshared.model.analysis.nibbler.CompositeNibbler;
import com.nortaro.seqshared.model.analysis.nibbler.CvNibbler;
import com.nortaro.seqshared.model.analysis.nibbler.CvNibblerParams;
import com.nortaro.seqshared.model.analysis.nibbler.MinMaxNibbler;
import com.nortaro.seqshared.model.analysis.nibbler.MinMaxNibblerParams;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSequenceMapping;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSet;
import com.nortaro.seqshared.model.analysis.sample.SampleFileHandle;
import com.nortaro.seqshared.model.analysis.util.FastaFileReader;
import com.nortaro.seqshared.model.biology.InvalidIubCodeException;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;
import com.nortaro.seqshared.model.core.analysis.IAnalysisProgressMonitor;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.primitives.Interval;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class launches the consensus calling pipeline, which operates as follows:
 * <p/>
 * <pre>
 * 1. all samples are clear-range'ed (trimmed)
 * 2. optionally, HIMs are detected in the samples
 * 3. if there is no reference sequence, the sample with the longest clear range is used as reference
 * 4. samples are filtered and the passing samples are assembled to the reference,
 * then trimmed and reoriented as determined by the assembly
 * 5. a no-call consensus and the final called consensus are computed
 * </pre>
 */
public class ConsensusCallingPipeline {

  private SampleAssembly assembly;
  private ConCallerPipelineParams params;
  private ReferenceData referenceData = null;
  private FastMultiAssembler assembler;
  private NoCall_ConCaller nocallConCaller;
  private ConsensusCallingAlgorithm conCaller;
  private CompositeNibbler nibbler;
  private HFMfinder hfmFinder;
  private SpecimenHimFinder specimenHimFinder;
  private static final boolean EDIT_SAMPLES = false;  // If files are to be edited
  /**
   * Because this is true, writeLog() also appends every message to debugBuffer.
   */
  private static final boolean DEBUG_OUT = true;  // Some debugging or diagnostic output
  private StringBuffer debugBuffer = new StringBuffer();

  /**
   * Creates a new ConsensusCallingPipeline object.
   */
  public ConsensusCallingPipeline() {
    // params stays null until setParams() is called. assemble() fills in defaults if it never was.
    assembler = new FastMultiAssembler(null);
    nocallConCaller = new NoCall_ConCaller();
    conCaller = new RQ_ConCaller();

    hfmFinder = new MatchFilterHfmFinder();
    specimenHimFinder = new SpecimenHimFinder();
  }

  /**
   * Runs the consensus calling pipeline, using the latest ConCallerParams argument that was passed to setParams().
   */
  public String run(File folder) {
    return run(folder, null);
  }

  private static File[] getSamples(File folder) {
    // A missing folder, or one that cannot be listed, gives an empty array, which run() turns into
    // an error message.
    if (!folder.exists()) return new File[0];
    File[] files = folder.listFiles(
        new FilenameFilter() {
          public boolean accept(File dir, String name) {
            // Case-insensitive, so both .ab1 and .AB1 files are accepted.
            return name.toUpperCase().endsWith(".AB1");
          }
        }
    );
    return files == null ? new File[0] : files;
  }

  /**
   * Runs the consensus calling pipeline, using the latest ConCallerParams argument that was passed to setParams().
   */
  public String run(File[] sampleFiles, NtSequence reference, IAnalysisProgressMonitor pm) {
    assembly = new SampleAssembly();
    for (int i = 0; i < sampleFiles.length; i++) {
      assembly.addSample(new SampleFileHandle(sampleFiles[i].getAbsolutePath()));
    }
    // A null reference is allowed. assemble() then picks one from the samples.
    assembly.setReference(reference);
    return assemble(pm);
  }

  public String run(File folder, NtSequence reference, IAnalysisProgressMonitor pm) {
    File[] sampleFiles = getSamples(folder);
    if (sampleFiles.length == 0) return "Can't find any sample files in " + folder.getAbsolutePath();
    return run(sampleFiles, reference, pm);
  }

  /**
   * Runs the consensus calling pipeline.
   *
   * @param folder The folder in which the samples and reference sequence reside.  The samples must all end in .ab1.
   *               The reference sequence is read from the file named in the parameters, if any.
   */
  public String run(File folder, IAnalysisProgressMonitor pm) {

    // Determine reference sequence, if any
    NtSequence refSeq = loadReference(folder);


    return run(folder, refSeq, pm);
  }

  /**
   * Loads the reference sequence named in the parameters (params != null).  If the filename ends with XML, the file
   * is read as SequencingData and its reference data is kept.  Otherwise it is read as a fasta file.  If there are no
   * parameters or the file does not exist, null is returned.
   */
  private NtSequence loadReference(File folder) {
    // Determine reference sequence, if any
    NtSequence refSeq = null;
    referenceData = null;
    if (params != null) {
      File refFile = new File(folder, params.getRefFileName());
      if (refFile.exists()) {
        // The name only has to end in XML, with no dot and in any case. Any other name is read as
        // fasta.
        if (params.getRefFileName().toUpperCase().endsWith("XML")) {
          SequencingData data = SequencingData.restore(refFile);
          // Only the XML path sets referenceData. A file that cannot be restored gives no
          // reference, as an unreadable fasta file does.
          if (data != null) {
            referenceData = data.getReferenceData();
            refSeq = data.getSequence("reference").getSequence();
          }
        } else {
          // A one-element array receives the sequence name as an out-parameter.
          String[] refName = new String[1];
          refSeq = FastaFileReader.readSummarySequence(refFile, refName);
        }
      }
    }
    return refSeq;
  }

  private void createNibbler() {

    // Nibblers run in the order they are added: confidence range, then clear-range threshold, then
    // ambiguity calls.
    nibbler = new CompositeNibbler();

    if (params.isUseConfidenceRange()) {
      MinMaxNibblerParams mmParams = new MinMaxNibblerParams(
          params.getFirstBase(),
          params.getLastBase(),
          params.getBaseToTrimFrom3primeEnd(),
          !params.isUseLastBase());
      MinMaxNibbler mmNibbler = new MinMaxNibbler(mmParams);
      nibbler.add(mmNibbler);
    }

    if (params.isUseClearRangeThreshold()) {
      CvNibbler cvNibbler = new CvNibbler(
          new CvNibblerParams(
              params.getMaxLowQualityBases(),
              params.getLowQualityWindow(),
              params.getCvThreshold()));
      nibbler.add(cvNibbler);
    }

    if (params.isUseIdentificationOfNcalls()) {
      AmbiguityNibbler ambNibbler = new AmbiguityNibbler(
          new AmbiguityNibblerParams(
              params.getMaxAmbiguities(),
              params.getAmbiguityWindow()));
      nibbler.add(ambNibbler);
    }

  }

  private boolean nibble() {
    // Apply all of the clear-range algorithms to the samples
    Iterator i = assembly.iterator();
    while (i.hasNext()) {
      AlignedSample sample = (AlignedSample) i.next();
      NtSequence sequence = sample.getSequence();
      // Each sample starts again from its full length, so any earlier clear range is replaced.
      Interval currentClearRange = new Interval(0, sequence.size());
      Interval newClearRange = nibbler.trim(sequence, currentClearRange);

      sample.setClearRange(newClearRange);
      writeLog("Sample=" + sample.getName() + "; new clear range = " + newClearRange);
    }
    // This always returns true. The failure branch in assemble() is never taken.
    return true;
  }

  private void writeLog(String msg) {
    System.out.println(msg);
    if (DEBUG_OUT) {
      debugBuffer.append("  [DEBUG] " + msg + "\n");
    }
  }

  /**
   * Performs the resequencing assembly using the samples present in assembly.  If assembly has no reference, the
   * clear-range sequence of the sample with the longest clear range is used.
   *
   * @return "" if no error; if there is an error, returns error message
   */
  private String assemble(IAnalysisProgressMonitor pm) {
    // The buffer is reset on every run, so getDebugInfo() reports only the latest assembly.
    debugBuffer = new StringBuffer();

    ArrayList samples = assembly.getSamples();
    // The empty check runs before any defaults are set. A default params object is created only
    // when none was set, and setParams() must run before nibble() because it builds the nibbler.
    if (samples.size() == 0) return "No samples to assemble";
    if (params == null) {
      setParams(new ConCallerPipelineParams());
    }

    if (pm != null) {
      // Two units of work are declared, matching the worked(1) calls before assembly and before
      // consensus calling.
      pm.beginTask("In assembly pipeline", 2);
    }

    // Apply the clear-range algorithms to the samples
    if (!nibble()) return "Clear-range algorithms failed during assemble()";


    // Select the best sample to use as the reference
    if (assembly.getReference() == null) {
      // Starting at -1 lets even a zero-length clear range be chosen. The strict comparison keeps
      // the first sample on ties.
      int maxClearRange = -1;
      AlignedSample bestSample = (AlignedSample) samples.get(0);
      Iterator i = samples.iterator();
      while (i.hasNext()) {
        AlignedSample sample = (AlignedSample) i.next();
        if (sample.getClearRange().getLength() > maxClearRange) {
          maxClearRange = sample.getClearRange().getLength();
          bestSample = sample;
        }
      }
      // The reference is chosen from all samples, before filtering, using only its clear-range
      // part.
      assembly.setReference(bestSample.getCrSequence());
      writeLog("Using sequence from " + bestSample.getName() + " for reference");
    }

    // Apply the HFM algorithm to the samples
    if (params.isDetectHims()) {

      // First, look at the raw heterozygote mobility shifts
      SampleHimFinder himFinder = new PupChangeHimFinder();

      Iterator i = samples.iterator();
      while (i.hasNext()) {
        AlignedSample sample = (AlignedSample) i.next();
        // HIM detection works on the full sequence, not the clear range. The finder must return a
        // non-null answer, because getShift() is called on it.
        HFManswer him = himFinder.findHim(sample.getSequence(), sample.getEpg(), sample.getPloc());
        sample.setHfmAnswer(him);

        if (him.getShift() > 0) {
          writeLog("Using PUP change algorithm: Sample " + sample.getName() + " has " + him.toString());
        }
      }
    }

    // Filter the samples
    Iterator i = samples.iterator();
    while (i.hasNext()) {
      AlignedSample sample = (AlignedSample) i.next();
      String filterMsg = sample.filter(
          params.getMaxMixedBases(),
          params.getMinClearRange(),
          params.getMinSampleScore());
      writeLog("Sample " + sample.getName() + (sample.passedFilter() ? " PASSED " : " FAILED ") + "filtering" + (sample.passedFilter() ? "" : ": " + filterMsg));
    }

    // Assemble the samples.
    if (pm != null) {
      pm.subTask("Assembling");
      pm.worked(1);
    }

    String[] refName = new String[1];
    ArrayList referenceSequences = new ArrayList(1);

    // In bisulfite mode the assembler gets a Y/R reference and a bisulfite cost matrix. assembly
    // keeps the original reference.
    if (params.getDoBisulfiteAnalysis()) {
      writeLog("Doing bisulfite analysis");
      NtSequence bisulfiteReference = getBisulfiteReference(assembly.getReference());
      referenceSequences.add(bisulfiteReference);

      System.err.println("original  ref: " + assembly.getReference());
      System.err.println("bisulfite ref: " + bisulfiteReference);
    } else {
      referenceSequences.add(assembly.getReference());
    }
    assembler.setReferenceSequences(referenceSequences);
    // setReferenceSequences makes new aligners, so the bisulfite cost matrix is set after it.
    if (params.getDoBisulfiteAnalysis()) {
      assembler.setCostMatrix("BISULFITE_MATRIX");
    }

    ArrayList samplesToUseForAssembly = new ArrayList(samples.size()); // Samples passed by filter
    Iterator samplesIter = samples.iterator();
    while (samplesIter.hasNext()) {
      AlignedSample sample = (AlignedSample) samplesIter.next();
      if (sample.passedFilter()) {
        samplesToUseForAssembly.add(sample);
        assembler.add(sample.getCrSequence());
      }
    }

    // All samples may fail filtering even though the earlier emptiness check passed.
    if (samplesToUseForAssembly.size() == 0) return "No samples available for assembly";

    // Assemble the samples
    OrientTrimmingInfo[] sampleOrientTrimmingInfo = new OrientTrimmingInfo[samplesToUseForAssembly.size()];
    // Every entry is true, so every assembled sample is trimmed to its aligned part.
    boolean[] doReferenceTrimming = new boolean[samplesToUseForAssembly.size()];
    for (int index = 0; index < samplesToUseForAssembly.size(); index++) {
      doReferenceTrimming[index] = true;
    }
    List contigs = null;
    try {
      contigs = assembler.assembleAndOrientAndTrim(doReferenceTrimming, sampleOrientTrimmingInfo);
    } catch (Exception e) {
      e.printStackTrace();
      writeLog("Assembly failed");
      return "assembler.assembleAndOrientAndTrim() failed";
    }
    // Only a single contig is accepted. If the samples split into several contigs, the run is
    // treated as a failed assembly.
    if (contigs.size() != 1) {
      writeLog("Assembly failed");
      return "assembler.assembleAndOrientAndTrim() failed";
    }

    Alignment contig = (Alignment) contigs.get(0);

    // Update samples with assembled sequences, clear ranges, and orientation
    {
      Iterator sampleIter = samplesToUseForAssembly.iterator();
      Iterator algnSeqIter = contig.iterator();
      int sampleIndex = 0;
      while (sampleIter.hasNext()) {

        AlignedSample sample = (AlignedSample) sampleIter.next();
        // Contig sequences are paired with samples by position. This relies on the contig listing
        // them in the order they were added to the assembler.
        AlignedSequence anAssemblySequence = (AlignedSequence) algnSeqIter.next();
        if (doReferenceTrimming[sampleIndex]) {
          // The assembler's trim start is relative to the clear-range sequence it was given, so
          // the old clear-range offset is added to map it back to raw-sequence coordinates. For
          // example, an old clear range starting at 20 and an assembler start of 5 give a new
          // start of 25, with the assembler's length.
          final Interval trimmedClearRange = new Interval(
              (sampleOrientTrimmingInfo[sampleIndex].getClearRange().getStart() + sample.getClearRange().getLocOnParent()),
              sampleOrientTrimmingInfo[sampleIndex].getClearRange().getLength());
          sample.setClearRange(trimmedClearRange);
          // The clear range just changed, so the aligned sequence is replaced with the newly
          // trimmed clear-range sequence to keep the two in step.
          anAssemblySequence.setSequence(sample.getCrSequence());
        }
        // Trimming is applied first, in the sample's original orientation, and the reverse
        // complement comes after it.
        if (sampleOrientTrimmingInfo[sampleIndex].isReversed()) {
          sample.reverseComplement();
          anAssemblySequence.setSequence(sample.getCrSequence());
        }
        sampleIndex++;
      }
    }

    // Clean up the alignment
    AlignmentCleaner cleaner = new InternalGapCleaner();
    // Gaps are cleaned after all sequences have been replaced and reoriented, and before the
    // sequences are mapped to electropherograms.
    cleaner.cleanup(contig);

    // Build data structures for consensus calling.  Order of sequences in contig == order of samples
    final int numContigSequences = contig.getNumSequences();
    ElectropherogramSet[] epSets = new ElectropherogramSet[numContigSequences];
    ElectropherogramSequenceMapping[] epSeqMaps = new ElectropherogramSequenceMapping[numContigSequences];
    boolean[] seqIsReversed = new boolean[numContigSequences];
    int[] clearRangeStarts = new int[numContigSequences];

    // Associate each sequence in the contig with an ElectropherogramSet
    int seqIndex = 0;

    Iterator algnSeqIter = contig.iterator();
    Iterator sampleIter = samplesToUseForAssembly.iterator();
    while (sampleIter.hasNext()) {
      AlignedSample sample = (AlignedSample) sampleIter.next();
      AlignedSequence sampleSequence = (AlignedSequence) algnSeqIter.next();
      sample.setAlignedSequence(sampleSequence);
      epSets[seqIndex] = sample.getEpg();
      seqIsReversed[seqIndex] = sample.getIsReversed();
      // These values are read after trimming and reversal, so they describe each sample's final
      // state.
      clearRangeStarts[seqIndex] = sample.getClearRange().getLocOnParent();
      epSeqMaps[seqIndex] = sample.getPloc();
      seqIndex++;
    }

    if (pm != null) {
      pm.subTask("Consensus calling");
      pm.worked(1);
    }

    // Compute the no-call consensus, then the final called consensus
    AlignedSequence superConsensus = nocallConCaller.getCalledConsensus(contig, epSets, epSeqMaps, seqIsReversed, clearRangeStarts);

    // Might as well set the new consensus back into assembly
    assembly.setConsensus((NtSequence) superConsensus.getSequence());

    AlignedSequence calledConsensus = conCaller.getCalledConsensus(contig, epSets, epSeqMaps, seqIsReversed, clearRangeStarts);
    assembly.setCalledConsensus((NtSequence) calledConsensus.getSequence());

    if (params.isDetectHims()) {
      // This runs last, after both consensuses have been stored on the assembly it receives.
      ArrayList specimenHims = specimenHimFinder.findHimVariants(assembly);
      assembly.setSpecimenHims(specimenHims);
    }

    return "";
  }


  /**
   * Returns the net change in sequence length caused by the insertions and deletions in the list of Variants.
   */

  private int getSequenceLengthDelta(List edits) {
    Iterator editIter = edits.iterator();
    int delta = 0;
    while (editIter.hasNext()) {
      Variant edit = (Variant) editIter.next();
      if (edit instanceof InsertionVariant) {
        // Insertions add to the length and deletions subtract from it. All other variant types are
        // ignored. For example, a 3-base insertion and a 1-base deletion give +2.
        delta += edit.getNumPositions();
      } else if (edit instanceof DeletionVariant) {
        delta -= edit.getNumPositions();
      }
    }
    return delta;
  }


  /**
   * Sets the parameters of this pipeline.
   */
  public void setParams(ConCallerPipelineParams params) {
    // The nibbler reads its settings from params when it is built. Later changes to the params
    // object take effect only through another setParams() call.
    this.params = params;

    // Create nibblers
    createNibbler();

  }

  public SampleAssembly getAssembly() {
    return assembly;
  }

  /**
   * Aligns the called consensus and the consensus to the reference sequence of the assembly.
   */
  public Alignment alignRefConsensus() {

    JNIDPaligner aligner = new JNIDPaligner();
    // The original reference is used here, not the bisulfite one. This needs a completed run,
    // because assembly is null before that.
    ReferenceAlignment alignment = new ReferenceAlignment(assembly.getReference());
    aligner.add(assembly.getCalledConsensus());
    aligner.add(assembly.getConsensus());
    aligner.align(alignment);
    System.err.println(alignment);

    return alignment;
  }

  public String getDebugInfo() {
    return this.debugBuffer.toString();
  }

  /**
   * If a .XML reference was named in the parameters, the nt sequence it contains is the reference for this assembly.
   * This method returns the ReferenceData read from that file (which may be null).
   *
   * @return the ReferenceData of the XML reference file, or null if none was read.
   */
  public ReferenceData getReferenceData() {
    return referenceData;
  }

  /**
   * Static utility method to create an assembly from the samples in a folder.
   */
  public static SampleAssembly createAssembly(File folder, String refFileName, IAnalysisProgressMonitor pm) {

    // Get the sample files
    File[] samples = getSamples(folder);
    if (samples.length == 0) return null;  // No files to assemble

    // Set up the assembly parameters
    ConCallerPipelineParams params = new ConCallerPipelineParams();
    params.setRefFileName(refFileName);
    // HIM detection is turned off for this utility.
    params.setDetectHims(false);

    // Perform the assembly
    ConsensusCallingPipeline ccCaller = new ConsensusCallingPipeline();
    ccCaller.setParams(params);
    String errMsg = ccCaller.run(folder, pm);
    System.err.println("assemble() returned: " + errMsg);
    // An empty string means success. Any message makes this return null.
    if (errMsg.length() > 0) return null;

    // Read the assembly
    return ccCaller.getAssembly();
  }


  /**
   * Returns a copy of the sequence in which every pure C is replaced by Y and every pure G by R.
   */
  private NtSequence getBisulfiteReference(NtSequence originalSeq) {

    // The changes are made on a clone, so the assembly's reference is left as it was.
    NtSequence bisulfiteReference = (NtSequence) CloneUniquenessManager.makeClone(originalSeq);
    // The position counter advances in step with the iterator, including for bases that are left
    // unchanged.
    int position = 0;
    MixedNt cNt, yNt, gNt, rNt;
    try {
      cNt = MonomerFactory.getMixedNt('C');
      yNt = MonomerFactory.getMixedNt('Y');
      gNt = MonomerFactory.getMixedNt('G');
      rNt = MonomerFactory.getMixedNt('R');
    } catch (InvalidIubCodeException e) {
      e.printStackTrace();
      // If a code can't be resolved, the unmodified clone is returned.
      return bisulfiteReference;
    }

    Iterator i = originalSeq.iterator();
    while (i.hasNext()) {
      MixedNt nt = (MixedNt) i.next();
      // Only pure bases are converted, and ambiguity codes are left alone. For example, ACGT
      // becomes AYRT.
      if (nt.isPure()) {
        if (nt.contains(cNt)) {
          bisulfiteReference.set(position, yNt);
        } else if (nt.contains(gNt)) {
          bisulfiteReference.set(position, rNt);
        }
      }
      position++;
    }

    return bisulfiteReference;
  }

}
