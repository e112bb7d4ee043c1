/*
 * Converts between aligned sample indexes and unaligned sample or consensus coordinates. Sample
 * conversions use the aligned sequence's semicolon form, shifted by the sample's clear-range
 * offset on its parent; consensus conversions copy the index.
 */
package com.nortaro.seqshared.wbcompatibility.mapping;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSample;
import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.biology.NtSequence;

public class SampleMapper {

  private AlignedSequence alignedSequence;
  private NtSequence consensus;
  private AlignedSample sample;

  public SampleMapper(AlignedSequence alignedSequence, NtSequence consensus, AlignedSample sample) {
    this.alignedSequence = alignedSequence;
    this.consensus = consensus;
    this.sample = sample;
  }

  /**
   * The index passes through unchanged and the sub-index is fixed at 0.
   */
  public UnalignedConsensusCoordinate toUnalignedConsensus(AlignedSampleCoordinate asc) { return new UnalignedConsensusCoordinate(asc.getIndex(), 0); }

  public UnalignedSampleCoordinate toUnalignedSample(AlignedSampleCoordinate asc) {

    int[] semi = new int[2];
    alignedSequence.toSemicolon(asc.getIndex(), semi);
    // Moves the index from clear-range to parent positions: with the clear range at 10, semicolon
    // index 5 becomes 15.
    semi[0] = semi[0] + sample.getClearRange().getLocOnParent();
    return new UnalignedSampleCoordinate(semi[0], semi[1]);
  }

  public AlignedSampleCoordinate toAlignedSample(UnalignedSampleCoordinate usc) {
    int crIndex = usc.getIndex() - sample.getClearRange().getLocOnParent();

    // Indexes before the clear range or past the sequence length yield -1 without calling
    // toNormal.
    if (crIndex >= 0 && crIndex < alignedSequence.getSequence().size())
      return new AlignedSampleCoordinate(alignedSequence.toNormal(crIndex, usc.getSubIndex()));
    else return new AlignedSampleCoordinate(-1);
  }


  public AlignedSampleCoordinate toAlignedSample(UnalignedConsensusCoordinate ucc) { return new AlignedSampleCoordinate(ucc.getIndex()); }



}
