/*
 * Unaligned consensus position that converts to sample coordinates through a SampleMapper and to
 * aligned or reference coordinates through a SpecimenMapper.
 */
package com.nortaro.seqshared.wbcompatibility.mapping;

public class UnalignedConsensusCoordinate extends UnalignedCoordinate {

  public UnalignedConsensusCoordinate(int index, int subIndex) {
    super(index, subIndex);
  }

  public UnalignedConsensusCoordinate(int[] semi) { super(semi); }

  // toXXXX: convert from an unaligned consensus coordinate
  public AlignedSampleCoordinate toAlignedSample(SampleMapper sm) { return sm.toAlignedSample(this); }

  /**
   * Only the index survives the first step; the sub-index is dropped before the sample conversion.
   */
  public UnalignedSampleCoordinate toUnalignedSample(SampleMapper sm) { return sm.toUnalignedSample(sm.toAlignedSample(this)); }

  public AlignedCoordinate toAligned(SpecimenMapper sm) { return sm.toAligned(this); }

  public UnalignedReferenceCoordinate toUnalignedReference(SpecimenMapper sm) { return sm.toUnalignedReference(sm.toAligned(this)); }
}
