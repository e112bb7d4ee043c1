package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.io.datainterface.IDataSource;
import com.nortaro.seqshared.model.analysis.sample.Electropherogram;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSequenceMapping;
import com.nortaro.seqshared.model.analysis.sample.ElectropherogramSet;
import com.nortaro.seqshared.model.analysis.sample.SampleFileHandle;
import com.nortaro.seqshared.model.biology.ConfidenceValue;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;
import com.nortaro.seqshared.model.core.primitives.Interval;
import com.nortaro.seqshared.wbcompatibility.mapping.SampleMapper;

import java.util.Iterator;

/**
 * Represents a single read which has been assigned to belong in an assembly. 
 * Does not contain any notion of edit history. The AlignedSample itself can be
 * modified to some degree, for example by the filtering process.
 */
public class AlignedSample  implements Cloneable, DeepCloneable {
  /**
   * These limits are read at each filter() call, so changing them affects later calls.
   */
  public static float MAX_MIXED_BASES = 0.2f;   // max 20% ambiguity codes.
  public static float MAX_NCALLS = 0.05f;     // max 5% of samples can be Ns.
  public static int MIN_CLEAR_RANGE = 50;        // less than this, flag the whole sample.
  public static int MIN_SAMPLE_SCORE = 25;
  
  // required of each AlignedSample
  private String name;  // redundant info
  private NtSequence sequence;
  private String fwoString;
  private ElectropherogramSequenceMapping ploc;
  private ElectropherogramSet epg;
  private boolean isReversed;
  private int analyzedScanLength;
  private boolean passFilter = true;
  private HFManswer hfmAnswer;
  
  // this info is required at each AlignedSample, but not established at the time of the 
  // AlignedSample's construction.
  private Interval clearRange;
  private AlignedSequence alignedSequence;
  
  // onward references from AlignedSamples
  private SampleMapper sampleMapper;
  private SampleAssembly assembly;
  
  private SampleFileHandle handle;

  // when set, getXmlRepresentation() writes the sample's absolute path rather than
  // just the filename.
  private boolean writeAbsolutePath = false;

  public AlignedSample(String name, SampleAssembly parent) {
    this.name = name;
    sequence = null;
    ploc = null;
    epg = null;
    clearRange = null;
    isReversed = false;
    sampleMapper = null;
    assembly = parent;
  }
  
  public AlignedSample(SampleFileHandle file, SampleAssembly parent) {
    handle = file;
    setName(file.getFileName());
    clearRange = null;
    isReversed = false;
    sampleMapper = null;
    assembly = parent;
    
    refresh();
  }

  public void refresh() {
    IDataSource dataSource = null;
    try {
      dataSource = handle.getDataSource();
      dataSource.openDataSource(true);

      String seq = new String(dataSource.getCharValues("PBAS1"));
      int [] pcon = dataSource.getIntValues("PCON1");
      
      short [] sPcon = null;

      // Without PCON1, every base gets a confidence of 0, so that the sequence still has one value
      // per base.
      if ( pcon == null ) {
        sPcon = new short[seq.length()];
        for (int i=0; i<sPcon.length; i++) sPcon[i] = 0;  // fake it
      } else {
        sPcon = new short[pcon.length];
        for (int i=0; i<pcon.length; i++)
          sPcon[i] = (short)pcon[i];
      }
      sequence = new NtSequence(seq, sPcon, sPcon.length);

      ploc = new ElectropherogramSequenceMapping( dataSource.getIntValues("PLOC1") );
      
      fwoString = new String(dataSource.getCharValues("FWO_1"));

      epg = new ElectropherogramSet();
      for (int i=9; i<=12; i++) {
        // FWO_1 supplies one dye letter per channel, so its first four characters label DATA9
        // through DATA12 in order.
        char dyeName = fwoString.charAt(i-9);
        int [] signal = dataSource.getIntValues("DATA" + i);
        Electropherogram ep = new Electropherogram(signal, dyeName);
        epg.add(ep);
      }
      analyzedScanLength = epg.getScanLength();
      
      dataSource.closeDataSource();

    } catch (Exception ex) {
      // something went horribly wrong
      if (dataSource != null) dataSource.closeDataSource();
      throw new IllegalStateException("Cannot read sample " + handle.getLocation(), ex);
    }
  }
  
  
  //
  // getters/setters
  //

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setSequence(NtSequence sequence) {
    this.sequence = sequence;
  }

  public NtSequence getSequence() {
    return sequence;
  }
  
  public void setPloc(ElectropherogramSequenceMapping esm) {
    ploc = esm;
  }
  
  public ElectropherogramSequenceMapping getPloc() {
    return ploc;
  }

  public void setEpg(ElectropherogramSet epg) {
    this.epg = epg;
    // The scan length always follows the set, because reverseComplement and getTrueScan depend on
    // it.
    analyzedScanLength = epg.getScanLength();
  }

  public ElectropherogramSet getEpg() {
    return epg;
  }
  
  public void setClearRange(Interval i) {
    clearRange = i;
  }

  public Interval getClearRange() {
    return clearRange;
  }

  /**
   * Returns the clear range of this sample as it lies on the reference
   * sequence. If no aligned sequence has been set yet, an empty interval
   * at location 0 is returned.
   * @return Interval
   */
  public Interval getRangeOnConsensus() {
    // Once an aligned sequence is set, clearRange must also be set, or the next line fails.
    if(alignedSequence==null)
      return new Interval(0,0);
    return clearRange.withLocOnParent(alignedSequence.getFirstMonomerIndex());
  }

  // full extent of the sample on the consensus, clipped to the consensus bounds
  public Interval getFullRangeOnConsensus() {
    Interval rangeOnCons = getRangeOnConsensus();

    // Begin is where read base 0 lands on the consensus: the clear range's consensus position
    // minus its offset in the read. For example, a clear range at 30 starting at consensus 100
    // puts the read start at 70. A 500-base read then ends at 570, which is clipped to 400 on a
    // 400-base consensus, giving Interval(70, 330).
    int begin = rangeOnCons.getLocOnParent()-clearRange.getLocOnParent();
    int end = begin+sequence.size();
    
    begin = begin<0 ? 0 : begin;
    end = end>assembly.getConsensus().size() ? assembly.getConsensus().size() : end;
    
    return new Interval(begin, end-begin);
  }
  
  public boolean passedFilter() {
    return passFilter;
  }

  public boolean getIsReversed() {
    return isReversed;
  }
  
  public void setAlignedSequence(AlignedSequence as) {
    alignedSequence = as;
    updateMapper();
  }

  public AlignedSequence getAlignedSequence() {
    return alignedSequence;
  }

  public void filter() {
    filter(MAX_MIXED_BASES, MIN_CLEAR_RANGE, MIN_SAMPLE_SCORE);
  }

  /** Filters the AlignedSample based on the parameters provided. 
   * @param maxMixedBases Float between 0.0 and 1.0, the fraction of bases in the 
   * sequence, ignoring "gaps," which are termed "Mixed" or "IUB"
   * @param minClearRange any AlignedSample whose clear range length is less than
   * this number will be rejected.
   * @param minSampleScore any AlignedSample whose average clear range QV is less than this
   * number will be rejected.
   * @return the reason for rejection, or an empty string if the sample passed
   */
  public String filter(double maxMixedBases, int minClearRange, int minSampleScore) {
    float pct;      
    
    // The checks run in a fixed order (mixed bases, clear range length, score), and only the first
    // failing reason is returned.
    if ((pct = calcMixedBasePct()) > maxMixedBases) {
      passFilter = false;
      return "Mixed base %: " + pct + ">" + maxMixedBases;
    } 
    
    if(clearRange.getLength() < minClearRange) {
      passFilter = false;
      return "Clear range length: " + clearRange.getLength() + "<" + minClearRange;
    }
    
    pct = calcSampleScore();
    // A score of 0.7 or lower never rejects. This covers an empty clear range, which scores 0, and
    // reads whose confidence values were all filled with zeros.
    if((pct > 0.7) && (pct < minSampleScore)) {
      passFilter = false;
      return "Sample score: " + pct + "<" + minSampleScore;
    }
    
    // Passing resets the flag, so a sample rejected earlier can pass a later call with looser
    // limits.
    passFilter = true;
    return "";
  }
  
  public void reverseComplement() {

    sequence.reverseComplement();
    if (clearRange != null) {
      // This mirrors the clear range onto the reversed read. For example, size 500, loc 30 and
      // length 400 give a new start of 70.
      int newStart = sequence.size() - clearRange.getLocOnParent() - clearRange.getLength();
      clearRange = clearRange.withLocOnParent(newStart);
    }
    isReversed = !isReversed;
    if(epg != null)
      epg = epg.getReverseComplement();
    
    if(ploc != null) {
    	// The scan mapping is reversed only when the scan length is known. Samples built by name
    	// without setEpg keep it at 0, so their ploc stays unreversed.
    	if(analyzedScanLength > 0)
    		ploc = ploc.getReverseMapping(analyzedScanLength - 1);
    }
  }

  public NtSequence getCrSequence() {
    int crEnd = clearRange.getLocOnParent() + clearRange.getLength();    
    
    // Only the end is clamped to the read length; the start is used as stored.
    if(crEnd <= sequence.size())
    	return sequence.viewSubsequence(clearRange.getLocOnParent(), crEnd);
    else 
    	return sequence.viewSubsequence(clearRange.getLocOnParent(), sequence.size());
  }

  public float calcMixedBasePct() {
    NtSequence crSequence = getCrSequence();
    // An empty clear range counts as 0% mixed, so it passes the mixed-base check.
    if (crSequence.size() == 0)
      return 0.0f;
    int mixedCount = 0;

    for(Iterator i=crSequence.iterator(); i.hasNext(); ) {
      MixedNt mixedNt = (MixedNt) i.next();
      if (!mixedNt.isPure())
          mixedCount++;
    }    
    
    return (float)mixedCount / (float)crSequence.size();
  }
  
  public float calcSampleScore() {
    float qvSum = 0.0f;
    
    NtSequence crSequence = getCrSequence();
    if (crSequence.size() == 0)
      return 0.0f;
    
    for (Iterator i=crSequence.cvIterator(); i.hasNext(); ) {
      ConfidenceValue qv = (ConfidenceValue) i.next();
      qvSum += (float)qv.getValue();
    }
    
    return qvSum / (float)crSequence.size();
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer(500);
    buffer.append("AlignedSample { ");
    buffer.append("name = " + name);
    buffer.append("; clear range = " + getClearRange() + "; ");
    buffer.append("isReversed=" + getIsReversed() + "; ");
    buffer.append("range on ref=" + getRangeOnConsensus());
    buffer.append(" }");
    return buffer.toString();
  }

  public SampleMapper getSampleMapper() {
    return sampleMapper;
  }

  /**
   * This requires both the assembly and its consensus to be present.
   */
  void updateMapper() {
    sampleMapper = new SampleMapper(alignedSequence, assembly.getConsensus(), this);
  }
 
  public SampleFileHandle getSampleFile() {
    return handle;
  }

  public String getFwoString() {
    return fwoString;
  }

  
  public int getTrueSampleIndex(int index) {
    if (isReversed) {
      // This returns a 1-based position in the original read orientation. For example, index 0 of
      // a reversed 500-base read is base 500, and forward it is base 1.
      return (sequence.size() - index);
    } else {
      return index + 1;
    }
  }
    
  public int getTrueScan(int scan) {
    if (isReversed) {
      // Scans stay 0-based. For example, with 10000 analyzed scans, scan 0 of a reversed read is
      // scan 9999.
      return analyzedScanLength - scan - 1;
    } else {
      return scan;
    }
        
  }
  
  private String quoteString(String str) {
    return AnnotationModelElement.quoteString(str);
  }
  public String getXmlRepresentation() {
    // Samples without an aligned sequence produce no XML at all.
    if (alignedSequence == null)
      return ""; // scorched earth for null sequences.

    /*
     * print format:
     * <alignedSample fileName="" orientation="f">
     * <clearRange loc="" length="" />
     * <alignedSequence>...</alignedSequence></alignedSample>
     */
    StringBuffer buffer =
      new StringBuffer(80 + alignedSequence.getNumChars());

    buffer.append("<alignedSample fileName=");
    
    if(writeAbsolutePath)
      buffer.append(quoteString(handle.getLocation()));
    else
      buffer.append(quoteString(handle.getFileName()));
    
    buffer.append(" orientation=");
    buffer.append(isReversed ? "\"r\"" : "\"f\"");
    buffer.append(">\n");
    buffer.append("<clearRange loc=");
    buffer.append(
      quoteString(Integer.toString(clearRange.getLocOnParent())));
    buffer.append(" length=");
    buffer.append(
      quoteString(Integer.toString(clearRange.getLength())));
    buffer.append(" />\n<alignedSequence>");
    buffer.append(alignedSequence.toString());
    buffer.append("</alignedSequence></alignedSample>");
    return buffer.toString();
  }

  public HFManswer getHfmAnswer() {
    return hfmAnswer;
  }

  public void setHfmAnswer(HFManswer hfmAnswer) {
    this.hfmAnswer = hfmAnswer;
  }

  protected Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException ex) {
      // This class is Cloneable, so this branch is not reached.
      return null;
    }
  }

  public DeepCloneable deepCloneUsing(CloneUniquenessManager manager) {
    // clone myself
    AlignedSample copy = (AlignedSample) clone();

    // clone sequence
    copy.sequence = (NtSequence) manager.getClone(sequence);
    // Going through the setter rebuilds the copy's mapper against the copied aligned sequence.
    copy.setAlignedSequence((AlignedSequence) manager.getClone(alignedSequence));
    
    //update alignedSequence
    NtSequence crSequence = copy.sequence.
	viewSubsequence( clearRange.getLocOnParent(), 
			 Math.min(clearRange.getLocOnParent()+clearRange.getLength(), copy.sequence.size()));
    // This rebinds the copied aligned sequence to a view of the copy's own read, not the
    // original's. Other fields, including clearRange and handle, stay shared with the original.
    copy.alignedSequence.setSequence(crSequence);
    
    return copy;
  }
  
  public void setHandle(SampleFileHandle handle) {
    this.handle = handle;
  }

  public void setWriteAbsolutePath(boolean writeAbsolutePath) {
    this.writeAbsolutePath = writeAbsolutePath;
  }
  
}
