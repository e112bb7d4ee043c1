/*
 * Assembles the AB1 samples of a folder, or a given file array, into one SampleAssembly and
 * returns an error message, or an empty string on success. Each sample's clear range is trimmed by
 * a composite nibbler built from the parameters, then samples are filtered and the passing ones
 * are oriented against a kit marker sequence. For the full bacterial kit with more than two
 * samples they are also reordered. The samples are aligned into a single contig whose gaps are
 * cleaned, two consensus callers run on it, and the primers are trimmed from the consensus and
 * from every sample. The assembly, the parameters, the nibbler and the debug buffer are instance
 * state shared by these steps, so setParams, if used, must come before run.
 */
package com.nortaro.seqshared.model.analysis.msidassembly;

import com.nortaro.seqshared.model.analysis.alignment.AlignmentCleaner;
import com.nortaro.seqshared.model.analysis.alignment.InternalGapCleaner;
import com.nortaro.seqshared.model.analysis.alignment.PairwiseJNIDPaligner;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSample;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.analysis.annotation.SampleAssembly;
import com.nortaro.seqshared.model.analysis.assembly.FivePrimeConCaller;
import com.nortaro.seqshared.model.analysis.assembly.NoCall_ConCaller;
import com.nortaro.seqshared.model.analysis.assembly.RQ_ConCaller;
import com.nortaro.seqshared.model.analysis.assembly.RQ_ConCallerParams;
import com.nortaro.seqshared.model.analysis.comparer.variants.DeletionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.InsertionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.Variant;
import com.nortaro.seqshared.model.analysis.nibbler.AmbiguityNibbler;
import com.nortaro.seqshared.model.analysis.nibbler.AmbiguityNibblerParams;
import com.nortaro.seqshared.model.analysis.nibbler.CompositeNibbler;
import com.nortaro.seqshared.model.analysis.nibbler.CvNibbler;
import com.nortaro.seqshared.model.analysis.nibbler.CvNibblerParams;
import com.nortaro.seqshared.model.analysis.nibbler.MinMaxNibbler;
import com.nortaro.seqshared.model.analysis.nibbler.MinMaxNibblerParams;
import com.nortaro.seqshared.model.analysis.primermatching.ConsensusPrimerMatcher;
import com.nortaro.seqshared.model.analysis.primermatching.MsidPrimerSequenceFactory;
import com.nortaro.seqshared.model.analysis.primermatching.PrimerHit;
import com.nortaro.seqshared.model.analysis.primermatching.PrimerSequence;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSequenceMapping;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSet;
import com.nortaro.seqshared.model.analysis.sample.SampleFileHandle;
import com.nortaro.seqshared.model.biology.CVsequence;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.core.analysis.IAnalysisProgressMonitor;
import com.nortaro.seqshared.model.core.primitives.Interval;
import com.nortaro.seqshared.wbcompatibility.mapping.SampleMapper;
import com.nortaro.seqshared.wbcompatibility.mapping.UnalignedConsensusCoordinate;
import com.nortaro.seqshared.wbcompatibility.mapping.UnalignedSampleCoordinate;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The MsidPipeline class defines the pipeline for assembling a set of AB1 samples:
 * clear-range trimming, filtering, orienting, aligning, consensus calling and
 * trimming of the primer sequences from the consensus and the samples.
 */

public class MsidPipeline {
    /**
     * One assembler per pipeline; assemble() adds each oriented clear-range sequence to it, in
     * list order, before asking it for contigs.
     */
    private JNIDPMultipleAssembler assembler = new JNIDPMultipleAssembler(new JNIDPMultipleAssemblerParams(), new JNIDPMultipleAligner());
    /**
     * Replaced by every run(File[], ...) call and null before the first one; getAssembly returns
     * whatever the last run left here.
     */
    private SampleAssembly assembly;
    /**
     * Null until setParams is called; assemble() falls back to default MsidPipelineParams when it
     * is still null.
     */
    private MsidPipelineParams params;
    /**
     * Rebuilt by createNibbler every time setParams is called, so it always matches the current
     * params.
     */
    private CompositeNibbler nibbler;

    /**
     * Produces the plain consensus stored with setConsensus, while conCaller below produces the
     * called consensus and the per-sample edits.
     */
    private NoCall_ConCaller nocallConCaller = new NoCall_ConCaller();
    /**
     * Declared as RQ_ConCaller but built as a FivePrimeConCaller, which the constructor casts it
     * back to in order to install fpp.
     */
    private RQ_ConCaller conCaller = new FivePrimeConCaller();
    /**
     * Default five-prime parameters, printed and installed on conCaller by the constructor.
     */
    private FivePrimeConCaller.FivePrimeParameters fpp = new FivePrimeConCaller.FivePrimeParameters();
    /**
     * Constant true, so writeLog always prints and buffers, and every DEBUG_OUT block in this
     * class runs.
     */
    private static final boolean DEBUG_OUT = true;
    /**
     * Cleared at the start of each assemble() call, so getDebugInfo reports only the latest run.
     */
    private StringBuffer debugBuffer;

    public MsidPipeline() {
        // Prints the five-prime parameters to standard output before handing them to the consensus
        // caller.
        System.out.println("\n"+fpp+"\n");
        ((FivePrimeConCaller)conCaller).setParameters(fpp);
        // Created here so writeLog can append before any run; assemble() replaces it again per
        // run.
        debugBuffer = new StringBuffer();
    }

    /**
     * Stores the parameters and rebuilds both the nibbler and the consensus-caller settings from
     * them, so a later change of params takes effect only through another setParams call.
     */
    public void setParams(MsidPipelineParams params) {
        this.params = params;
        createNibbler();

        // A fresh RQ_ConCallerParams on which only the mixed-base threshold is set, narrowed from
        // the params value to float; every other field keeps the RQ_ConCallerParams defaults.
        RQ_ConCallerParams rqccp = new RQ_ConCallerParams();
        rqccp.setMixedBaseThreshold((float) params.getMinMbThreshold());
        conCaller.setParams(rqccp);
    }

    public SampleAssembly getAssembly() {
        return this.assembly;
    }

    public String getDebugInfo() {
        return debugBuffer.toString();
    }

    /**
     * Runs a new pipeline with default parameters, since setParams is never called here and
     * assemble() supplies them. It returns null both when the folder holds no AB1 files and when
     * run reports an error. The monitor may be null.
     */
    public static SampleAssembly createAssembly(File folder, IAnalysisProgressMonitor pm) {
        File[] samples = getSamples(folder);
        if (samples.length == 0) {
            return null;
        }

        MsidPipeline pipeline = new MsidPipeline();

        String errMsg = pipeline.run(folder, pm);
        // The message goes to standard error even on success, where it is the empty string.
        System.err.println("assemble() returned: " + errMsg);

        // Any non-empty message from run counts as failure.
        if (errMsg.length() > 0) {
            return null;
        }
        return pipeline.getAssembly();
    }

    /**
     * Adds up to three nibblers in a fixed order: min/max clear range, then confidence values,
     * then ambiguity calls. Each is added only when its params flag is set.
     */
    private void createNibbler() {
        this.nibbler = new CompositeNibbler();

        if (params.isUseClearRangeThreshold()) {
            MinMaxNibblerParams mmParams;
            // Without 3' trimming the two-argument params are used; otherwise the four-argument
            // form also carries the number of 3' bases to trim and the flag, which is always true
            // in that branch.
            if (!params.isTrimFrom3Prime()) {
                mmParams = new MinMaxNibblerParams(params.getFirstBase(), params.getLastBase());
            }
            else {
                mmParams = new MinMaxNibblerParams(params.getFirstBase(), params.getLastBase(), params.getBasesToTrimFrom3Prime(), params.isTrimFrom3Prime());
            }
            MinMaxNibbler mmNibbler = new MinMaxNibbler(mmParams);
            nibbler.add(mmNibbler);
        }
        if (params.isUseConfidenceRange()) {
            CvNibbler cvNibbler = new CvNibbler(new CvNibblerParams(params.getMaxLowQualityBases(), params.getLowQualityWindow(), params.getCvThreshold()));
            nibbler.add(cvNibbler);
        }
        if (params.isUseIdentificationOfNcalls()) {
            AmbiguityNibbler ambNibbler = new AmbiguityNibbler(new AmbiguityNibblerParams(params.getMaxAmbiguities(), params.getAmbiguityWindow()));
            nibbler.add(ambNibbler);
        }
    }

    /**
     * Finds all of the AB1 files in the folder.
     * @param folder folder to search
     * @return array of AB1 files, empty if none are found
     */
    private static File[] getSamples(File folder) {
        // A missing folder yields an empty array rather than null, so callers can test length
        // alone.
        if (folder.exists() == false) {
            return new File[0];
        }
        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Upper-casing the name makes the suffix test case-insensitive.
                return name.toUpperCase().endsWith(".AB1"); //.ab1, .AB1, .Ab1 ...
            }
        });
        // File.listFiles returns null when the path is not a directory or cannot be read, which is
        // mapped to an empty array as well.
        if (files == null) {
            return new File[0];
        }
        return files;
    }

    /**
     * Same as run(folder, pm) without a progress monitor.
     */
    public String run(File folder) {
        return run(folder, null);
    }

    /**
     * Reports a message naming the folder's absolute path when no AB1 file is found, otherwise
     * assembles the files found.
     */
    public String run(File folder, IAnalysisProgressMonitor pm) {
        File[] sampleFiles = getSamples(folder);
        if (sampleFiles.length == 0) {
            return "Can't find any sample files in " + folder.getAbsolutePath();
        }
        return run(sampleFiles, pm);
    }

    /**
     * Starts a new SampleAssembly on each call, adding one SampleFileHandle per file by absolute
     * path in the array's order, which becomes the sample order for the whole pipeline.
     */
    public String run(File[] sampleFiles, IAnalysisProgressMonitor pm) {
        this.assembly = new SampleAssembly();
        for (int i = 0; i < sampleFiles.length; i++) {
            assembly.addSample(new SampleFileHandle(sampleFiles[i].getAbsolutePath()));
        }

        return assemble(pm);
    }

    /**
     * Each message is written to standard output and also appended to debugBuffer with a "[DEBUG]"
     * prefix.
     */
    private void writeLog(String msg) {
        if (!DEBUG_OUT) {
            return;
        }
        System.out.println(msg);
        debugBuffer.append("  [DEBUG] " + msg + "\n");
    }

    /**
     * Gives every sample, filtered or not, a clear range. The nibbler starts from the whole
     * sequence as Interval(start, length), e.g. Interval(0, 800) for an 800-base read, and returns
     * the trimmed interval. The method returns true in every case.
     */
    private boolean nibble() {
        Iterator i = assembly.iterator();
        while (i.hasNext()) {
            AlignedSample sample = (AlignedSample)i.next();
            NtSequence sequence = sample.getSequence();
            Interval currentClearRange = new Interval(0, sequence.size());
            Interval newClearRange = nibbler.trim(sequence, currentClearRange);
            sample.setClearRange(newClearRange);
            if (DEBUG_OUT) {
                writeLog("Sample=" + sample.getName() + "; new clear range = " + newClearRange);
            }
        }
        return true;
    }

    private boolean filter() {
        Iterator i = assembly.iterator();
        while (i.hasNext()) {
            AlignedSample sample = (AlignedSample)i.next();
            // The thresholds are max mixed bases, min clear-range length and min sample score. The
            // verdict is kept by the sample and read back through passedFilter, here and in
            // doOrientation, and the returned message explains a failure.
            String filterMsg = sample.filter(params.getMaxMixedBases(), params.getMinClearRange(), params.getMinSampleScore());
            if (DEBUG_OUT) {
                writeLog("Sample " + sample.getName()
                        + (sample.passedFilter() ? " PASSED " : " FAILED ")
                        + "filtering" + (sample.passedFilter() ? "" : (": " + filterMsg)));
            }
        }
        return true;
    }

    /**
     * The marker is chosen by kit: the two bacterial kit codes use the bacterial marker and any
     * other code uses the fungal one. sShouldBeRC is a one-element array that alignAndOrient
     * writes its answer into.
     */
    private void orientSamples(List samplesToOrient) {
        NtSequence markerSequence = null;
        PairwiseJNIDPaligner aligner = new PairwiseJNIDPaligner();
        boolean[] sShouldBeRC = new boolean[1]; // byref
        try {
            int kitCode = params.getKitCode();
            if (kitCode == MsidConstants.BACTERIAL500_KIT || kitCode == MsidConstants.BACTERIALFULL_KIT)
                markerSequence = new NtSequence(MsidConstants.MARKER_BACTERIAL);
            else
                markerSequence = new NtSequence(MsidConstants.MARKER_FUNGAL);
        }
        catch (Exception ex) {
        }

        Iterator sampleIter = samplesToOrient.iterator();
        while (sampleIter.hasNext()) {
            AlignedSample sample = (AlignedSample) sampleIter.next();
            NtSequence clearRangeNtSequence = sample.getCrSequence();
            // Each clear-range sequence is aligned against the marker; when the flag comes back
            // true the sample is reverse-complemented in place, which later steps see through
            // getIsReversed.
            aligner.alignAndOrient(clearRangeNtSequence, markerSequence, sShouldBeRC);
            if (sShouldBeRC[0])
                sample.reverseComplement();
        }
    }

    /**
     * Fills the caller's list with the samples that passed filtering, in assembly order, then
     * orients them. That list is what assemble() aligns from then on.
     */
    private void doOrientation(ArrayList samplesToOrient) {
        Iterator i = assembly.iterator();
        while (i.hasNext()) {
            AlignedSample sample = (AlignedSample)i.next();
            if (sample.passedFilter()) {
                samplesToOrient.add(sample);
            }
        }
        orientSamples(samplesToOrient);
    }

    /*
     * Reorders the samples into assembly order. First, the reversed sample with
     * the best scoring 0005F primer hit is placed first (a later sample only
     * replaces it with a strictly higher score at a position no further from
     * the 5' end).
     *
     * Then each following position is filled with the remaining sample that has
     * the highest alignment cost against the running consensus, and the consensus
     * of that pairwise alignment is used for the next position.
     */
    private void reorderSamplesByAssemblyOrder(List samplesToAssemble) {

        // find the reversed sample with the best scoring 0005F primer hit

        List primerList = new ArrayList();
        // Only the 0005F primer is searched for here, so primerList holds exactly one entry.
        System.out.println("\nAnalyzing Full Gene kit samples ...\n");
        primerList.add(MsidPrimerSequenceFactory.getPrimerSequence("0005F"));

        ConsensusPrimerMatcher primerMatcher = new ConsensusPrimerMatcher();
        PrimerHit bestHit = null;
        double bestScore = 0;
        // Starting bound for the hit position; a hit counts only when its position is no greater
        // than the best one so far.
        int minPos = 9999;
        // Stays 0 when no reversed sample has a qualifying hit, in which case the first sample
        // keeps the first place.
        int bestSampleIndex = 0;
        // Counts every sample, reversed or not, so bestSampleIndex is a true index into
        // samplesToAssemble.
        int k = -1;

        PrimerSequence primerSeq = (PrimerSequence)primerList.get(0); // only one primer
        Iterator sampleIter = samplesToAssemble.iterator();
        while (sampleIter.hasNext()) {
            k++;
            AlignedSample se = (AlignedSample) sampleIter.next();
            NtSequence crSequence = se.getCrSequence();
            if (se.getIsReversed()) {
                bestHit = primerMatcher.findPrimerAtFivePrimeEnd(crSequence, primerSeq, false);
                if (bestHit.isFound()) {
                    // Example: a hit with score 20 at position 3 followed by one with score 25 at
                    // position 5 keeps the first, because 5 > 3 even though the score is higher.
                    if (bestHit.getScore() > bestScore && bestHit.getPosition() <= minPos) {
                        bestScore = bestHit.getScore();
                        minPos = bestHit.getPosition();
                        bestSampleIndex = k;
                    }
                }
            }
        }

        // put this sample first
        AlignedSample bestSample = (AlignedSample)samplesToAssemble.remove(bestSampleIndex);
        // The chosen sample moves to position 0 and the others shift up, keeping their relative
        // order.
        samplesToAssemble.add(0, bestSample);


        // order the remaining samples against the running consensus

        NtSequence firstSequence = bestSample.getCrSequence();

        // this sample as string
        String firstString = firstSequence.toString();
        // Works on plain strings here; alignAndGetCost returns the gap arrays of both strings and
        // writes the cost into cost[0].
        PairwiseJNIDPaligner aligner = new PairwiseJNIDPaligner();

        // pick the remaining sample with the highest alignment cost for each position
        int[] cost = new int[1]; // holds the alignment cost calculated by the JNIDP aligner
        int[][] spaces = null;
        // Starting at -1 means the first candidate with a non-negative cost is always taken.
        int maxCost = -1;
        NtSequence closestSequence = null;
        int[][] closestSpaces = null;
        // Position i is filled from the candidates at positions i onward, since earlier positions
        // are already placed. Example: [A, B, C, D] with A first; if C costs most against A the
        // list becomes [A, C, B, D], and B and D are then compared with the consensus of A and C.
        for (int i=1; i < samplesToAssemble.size(); i++) {
            maxCost = -1;
            bestSampleIndex = -1;
            closestSpaces = null;
            for (int j=i; j < samplesToAssemble.size(); j++) {
                AlignedSample nextSample = (AlignedSample) samplesToAssemble.get(j);
                NtSequence nextSequence = nextSample.getCrSequence();
                String nextString = nextSequence.toString();
                spaces = aligner.alignAndGetCost(firstString, nextString, cost);
                // The strict comparison keeps the earlier candidate on a tie.
                if (cost[0] > maxCost) {
                    closestSequence = nextSequence;
                    maxCost = cost[0];
                    bestSampleIndex = j;
                    closestSpaces = spaces;
                }
            }
            // found the next sequence for alignment and to place in the ordering
            AlignedSequence firstAlignedSequence = new AlignedSequence(firstSequence, closestSpaces[0]);
            // Rows 0 and 1 of the spaces array are the gap arrays for the running consensus and
            // the candidate, in the order passed to the aligner.
            AlignedSequence closestAlignedSequence = new AlignedSequence(closestSequence, closestSpaces[1]);
            Alignment alignment = new Alignment();
            alignment.add(firstAlignedSequence);
            alignment.add(closestAlignedSequence);

            // continue with the consensus of this pair
            firstSequence = (NtSequence)alignment.getConsensus();
            // The pairwise consensus becomes the reference for the next position, so later choices
            // depend on all samples placed so far.
            firstString = firstSequence.toString();
            // Removing and reinserting at i moves the chosen sample to position i and shifts the
            // samples between up by one.
            bestSample = (AlignedSample)samplesToAssemble.remove(bestSampleIndex);
            samplesToAssemble.add(i, bestSample);
        }
    }

    /**
     * Sums the length change of a sample's edits: insertions add, deletions subtract and any other
     * variant counts zero. Example: a 2-base insertion, a 1-base deletion and a substitution give
     * +1.
     */
    private int getSequenceLengthDelta(List edits) {
        Iterator editIter = edits.iterator();
        int delta = 0;
        while (editIter.hasNext()) {
            Variant edit = (Variant)editIter.next();
            if (edit instanceof InsertionVariant)
                delta += edit.getNumPositions();
            else if (edit instanceof DeletionVariant)
                delta -= edit.getNumPositions();
        }
        return delta;
    }

    private String assemble(IAnalysisProgressMonitor pm) {
        // Cleared first, so getDebugInfo never mixes messages from two runs.
        debugBuffer = new StringBuffer();  // clean out last run
        ArrayList samples = this.assembly.getSamples();
        if (samples.size() == 0) {
            return "No samples to assemble";
        }
        // Defaults are set before nibble(), which needs the nibbler that setParams builds.
        if (params == null) {
            setParams(new MsidPipelineParams());
        }
        if (pm != null) {
            // Two units of work: one after filtering, one before consensus calling.
            pm.beginTask("In assembly pipeline", 2);
        }
        if (!nibble()) {
            return "Clear-range algorithms failed during assemble()";
        }
        if (!filter()) {
            return "Filtering algorithms failed during assembly()";
        }
        if (pm != null) {
            pm.subTask("Assembling");
            pm.worked(1);
        }

        // The capacity is only a hint; doOrientation fills the list with the passing, oriented
        // samples.
        ArrayList samplesToUseForAssembly = new ArrayList(this.assembly.getNumSamples()); // samples that passed filtering, oriented
        doOrientation(samplesToUseForAssembly);
        if (samplesToUseForAssembly.size() == 0)
            return "No samples available for assembly";

        // Reordering is done only for the full bacterial kit and only with more than two samples;
        // otherwise the file order is kept.
        if (samplesToUseForAssembly.size() > 2) {
            if (params.getKitCode() == MsidConstants.BACTERIALFULL_KIT) {
                reorderSamplesByAssemblyOrder(samplesToUseForAssembly);
            }
        }

        // The order samples are added in is relied on below, where contig sequences are matched to
        // samples by walking both in step.
        Iterator sampleIter = samplesToUseForAssembly.iterator();
        while (sampleIter.hasNext()) {
            AlignedSample sample = (AlignedSample) sampleIter.next();
            assembler.add(sample.getCrSequence());
        }

        List contigs = null;
        try {
            // Any exception from the assembler is reported as a message and ends the run.
            contigs = assembler.assemble();
        } catch (Exception e) {
            e.printStackTrace();
            writeLog("Assembly failed");
            return "assembler.assemble() failed";
        }

        // Exactly one contig is required; zero or several are both reported as failure.
        if (contigs.size() != 1) {
            writeLog("Assembly failed");
            return "assembler.assembleAndOrientAndTrim() failed";
        }

        Alignment contig = (Alignment)contigs.get(0);
        if (DEBUG_OUT)
            System.out.println("\n>before cleaner"+contig);

        // sequence cleanup
        AlignmentCleaner cleaner = new InternalGapCleaner();
        // The cleaner changes the contig in place, so the printed contig and everything after see
        // the cleaned alignment.
        cleaner.cleanup(contig);
        if (DEBUG_OUT)
            System.out.println("\n>after cleaner"+contig+"\n");

        // These four arrays are parallel, indexed by each sample's position in
        // samplesToUseForAssembly.
        int numContigSequences = contig.getNumSequences();
        ElectropherogramSet[] epSets = new ElectropherogramSet[numContigSequences];
        ElectropherogramSequenceMapping[] epSeqMaps = new ElectropherogramSequenceMapping[numContigSequences];
        boolean[] seqIsReversed = new boolean[numContigSequences];
        int[] clearRangeStarts = new int[numContigSequences];
        int k = 0;

        // The contig iterator is advanced once per sample, which assumes the contig lists its
        // sequences in the order the samples were added.
        Iterator algnSeqIter = contig.iterator();
        sampleIter = samplesToUseForAssembly.iterator();
        while (sampleIter.hasNext()) {
            AlignedSample sample = (AlignedSample) sampleIter.next();
            AlignedSequence sampleSequence = (AlignedSequence)algnSeqIter.next();
            sample.setAlignedSequence(sampleSequence); // lets the primer trimming work on the sample's aligned sequence
            epSets[k] = sample.getEpg();
            seqIsReversed[k] = sample.getIsReversed();
            // The clear-range start on the full read lets the consensus callers map aligned bases
            // back to electropherogram positions.
            clearRangeStarts[k] = sample.getClearRange().getLocOnParent();
            epSeqMaps[k] = sample.getPloc();
            k++;
        }

        if (pm != null) {
            pm.subTask("Consensus calling");
            pm.worked(1);
        }

        // The no-call consensus is stored as the plain consensus for now; the two consensus fields
        // are overwritten together after primer trimming.
        AlignedSequence superConsensus = nocallConCaller.getCalledConsensus(contig, epSets, epSeqMaps, seqIsReversed, clearRangeStarts);
        assembly.setConsensus((NtSequence)superConsensus.getSequence());
        AlignedSequence calledConsensus = conCaller.getCalledConsensus(contig, epSets, epSeqMaps, seqIsReversed, clearRangeStarts);
        NtSequence ntConsensus = (NtSequence)calledConsensus.getSequence();
        assembly.setCalledConsensus(ntConsensus);

        // one list of edits per sample
        List editsList = conCaller.getEdits(calledConsensus, contig);
        // One list of edits per sample, matched to the samples by walking both lists in the same
        // order.
        Iterator editsIter = editsList.iterator();
        sampleIter = samplesToUseForAssembly.iterator();
        while (sampleIter.hasNext()) {
            AlignedSample sample = (AlignedSample) sampleIter.next();
            List edits = (List)editsIter.next();
            int delta = getSequenceLengthDelta(edits);
            // The length delta is only printed; nothing uses it further.
            System.out.println("sample="+sample.getName()+"; delta="+delta);
        }

        // After trimming, both the called consensus and the plain consensus are set to the same
        // trimmed called consensus.
        ntConsensus = doPrimerTrimming(params.getKitCode(), ntConsensus, samplesToUseForAssembly);
        assembly.setCalledConsensus(ntConsensus);
        assembly.setConsensus(ntConsensus);

        // The empty string is the success signal that createAssembly and other callers test for.
        return "";
    }

    /*
     * Determines the primer sequences for the requested kit and attempts to find
     * a consensus primer match at either end of the consensus. The consensus, and
     * the clear range and aligned sequence of each sample, are trimmed to the
     * region between the primers.
     */
    private NtSequence doPrimerTrimming(int kitCode, NtSequence ntConsensus, ArrayList samplesToTrim) {
        // Primer names are looked up in MsidPrimerSequenceFactory; each kit gives one forward and
        // one reverse name.
        String fwdPrimer = null;
        String revPrimer = null;

        // With more than six samples the full-gene code is raised by two, so the primer pair of
        // whichever case has that code is used, or the default pair if none matches.
        if (kitCode == MsidConstants.BACTERIALFULL_KIT && samplesToTrim.size() > 6)
            kitCode += 2;

        List primerList = new ArrayList();
        switch (kitCode) {
            case MsidConstants.BACTERIAL500_KIT:
                fwdPrimer = "0005F";
                revPrimer = "0535R";
                break;
            case MsidConstants.BACTERIALFULL_KIT:
                fwdPrimer = "0005F New FullGene";
                revPrimer = "1515R";
                break;
            case MsidConstants.FUNGAL_KIT:
                fwdPrimer = "3334F";
                revPrimer = "3626R";
                break;
            case 3:
                fwdPrimer = "0005F Old FullGene";
                revPrimer = "1540R";
                break;
            default:
                fwdPrimer = "0005F";
                revPrimer = "0535R";
                break;
        }
        primerList.add(MsidPrimerSequenceFactory.getPrimerSequence(fwdPrimer));
        primerList.add(MsidPrimerSequenceFactory.getPrimerSequence(revPrimer));

        ConsensusPrimerMatcher primerMatcher = new ConsensusPrimerMatcher();
        // Both searches use the same two-primer list, the forward one at the 5' end and the
        // reverse one at the 3' end of the consensus.
        PrimerHit fwdPrimerHit = primerMatcher.findPrimerAtFivePrimeEnd(ntConsensus, primerList, false);
        PrimerHit revPrimerHit = primerMatcher.findPrimerAtThreePrimeEnd(ntConsensus, primerList, true);
        // The defaults keep the whole consensus on a side whose primer is not found; numFound
        // counts the hits.
        int startAfterFwdPrimer = 0;
        int endBeforeRevPrimer = ntConsensus.size()-1;
        int numFound = 2;
        // Example: a forward hit at 19 and a reverse hit at 1480 keep consensus positions 20
        // through 1479.
        if (fwdPrimerHit.isFound())
            startAfterFwdPrimer = fwdPrimerHit.getPosition() + 1; // get 3' end of position found at 5' end
        else
            numFound--;
        if (revPrimerHit.isFound())
            endBeforeRevPrimer = revPrimerHit.getPosition()-1;
        else
            numFound--;
        // With no hit at all the consensus is returned unchanged and no sample is touched.
        if (numFound == 0) // no primer was found
            return ntConsensus;

        int newCRStart;
        int newCREnd;
        // The cut points are consensus coordinates; SampleMapper converts them into each sample's
        // own unaligned coordinates.
        UnalignedConsensusCoordinate uccStart = new UnalignedConsensusCoordinate(startAfterFwdPrimer, 0);
        UnalignedConsensusCoordinate uccEnd = new UnalignedConsensusCoordinate(endBeforeRevPrimer, 0);
        Iterator sampleIter = samplesToTrim.iterator();
        while (sampleIter.hasNext()) {
            AlignedSample sample = (AlignedSample) sampleIter.next();
            SampleMapper sm = new SampleMapper(sample.getAlignedSequence(), ntConsensus, sample);
            UnalignedSampleCoordinate uscStart = uccStart.toUnalignedSample(sm);
            UnalignedSampleCoordinate uscEnd = uccEnd.toUnalignedSample(sm);

            // crEnd is inclusive. Example: start 30, length 700 gives crEnd 729; mapped cuts at 45
            // and 700 give a new range 45 to 700, i.e. Interval(45, 656), with offsetStart 15 and
            // offsetEnd 29. A clear range only shrinks here, never grows.
            int crStart = sample.getClearRange().getLocOnParent();
            int crEnd = sample.getClearRange().getLocOnParent() + sample.getClearRange().getLength()-1;
            int offsetStart = 0;
            int offsetEnd = 0;
            if (crStart < uscStart.getIndex()) {
                newCRStart = uscStart.getIndex();
                offsetStart = newCRStart - crStart;
            }
            else {
                newCRStart = crStart;
            }
            if (crEnd > uscEnd.getIndex()) {
                newCREnd = uscEnd.getIndex();
                offsetEnd = crEnd - newCREnd;
            }
            else {
                newCREnd = crEnd;
            }

            sample.setClearRange(new Interval(newCRStart, newCREnd - newCRStart + 1));

            // These indexes are compared directly with consensus positions below, so they are
            // taken as column indexes in the alignment.
            int firstMnmStart = sample.getAlignedSequence().getFirstMonomerIndex();
            int lastMnmEnd = sample.getAlignedSequence().getLastMonomerIndex();

            System.out.println("\nAligned sample sequence: ");
            System.out.println(sample.getAlignedSequence().toString());

            // trim the 5' end of the aligned sequence
            if (firstMnmStart >= startAfterFwdPrimer) {
                // The sample's first base lies at or after the cut, so only startAfterFwdPrimer
                // leading spaces are removed.
                sample.getAlignedSequence().deleteBeginningSpaces(startAfterFwdPrimer);
            } else if (firstMnmStart > 0) {
                // The sample starts inside the primer region: its leading spaces go first, then
                // the remaining columns are removed one at a time at index 0. Example: first base
                // 5 and cut 20 give 5 spaces and 15 deletions.
                sample.getAlignedSequence().deleteBeginningSpaces(firstMnmStart);
                for (int n=0; n<startAfterFwdPrimer-firstMnmStart; n++) {
                    sample.getAlignedSequence().indexAt(0);
                    sample.getAlignedSequence().dealWithDelete(0);
                }
            } else {
                // The sample starts at column 0, so all startAfterFwdPrimer columns are removed by
                // deletions at index 0.
                for (int n=0; n<startAfterFwdPrimer-firstMnmStart; n++) { // firstMnmStart == 0
                    sample.getAlignedSequence().indexAt(0);
                    sample.getAlignedSequence().dealWithDelete(0);
                }
            }

            System.out.println("\nFive primer adjusted aligned sample sequence: ");
            System.out.println(sample.getAlignedSequence().toString());

            // trim the 3' end of the aligned sequence
            lastMnmEnd = lastMnmEnd - startAfterFwdPrimer;
            int adjustedEndBeforeRevPrimer = endBeforeRevPrimer - startAfterFwdPrimer;
            int alignedLength = ntConsensus.size() - startAfterFwdPrimer;
            // The sample ends before the cut, so only trailing spaces go, e.g. 1480 - 1459 - 1 =
            // 20.
            if (lastMnmEnd < adjustedEndBeforeRevPrimer)
                sample.getAlignedSequence().deleteEndSpaces(alignedLength - adjustedEndBeforeRevPrimer - 1);
            else if (lastMnmEnd < alignedLength-1) {
                // The sample ends past the cut but before the last column: trailing spaces after
                // its last base go first, then columns are deleted downward from that base.
                sample.getAlignedSequence().deleteEndSpaces(alignedLength - lastMnmEnd-1);
                for (int n=0; n<lastMnmEnd - adjustedEndBeforeRevPrimer; n++) {
                    int lastIndex = lastMnmEnd - n;
                    sample.getAlignedSequence().indexAt(lastIndex);
                    sample.getAlignedSequence().dealWithDelete(lastIndex);
                }
            }
            else { // lastMnmEnd == alignedLength-1
                // The sample reaches the last column. In the example, 1479 - 1459 = 20 deletions
                // remove columns 1479 down to 1460.
                for (int n=0; n<lastMnmEnd - adjustedEndBeforeRevPrimer; n++) {
                    int lastIndex = lastMnmEnd - n;
                    sample.getAlignedSequence().indexAt(lastIndex);
                    sample.getAlignedSequence().dealWithDelete(lastIndex);
                }
            }

            System.out.println("\nThree primer adjusted aligned sample sequence: ");
            System.out.println(sample.getAlignedSequence().toString());

            // adjust subsequence
            CVsequence sampleSequence = sample.getAlignedSequence().getSequence();
            // The view starts at offsetStart and spans the new clear-range length, so the aligned
            // sequence holds only the bases of the trimmed clear range.
            Sequence sampleSubsequence = ((NtSequence) sampleSequence).viewSubsequence(offsetStart, offsetStart+newCREnd-newCRStart+1);
            sample.getAlignedSequence().setSequence((CVsequence)sampleSubsequence);
        }

        // The end argument is one past endBeforeRevPrimer, so the bases from startAfterFwdPrimer
        // through endBeforeRevPrimer are kept.
        return (NtSequence)ntConsensus.getSubsequence(startAfterFwdPrimer, endBeforeRevPrimer+1);
    }

}
