/*
 * Index into aligned sample data, converted to unaligned forms through a SampleMapper.
 */
package com.nortaro.seqshared.wbcompatibility.mapping;

public class AlignedSampleCoordinate extends AlignedCoordinate {

  public AlignedSampleCoordinate(int index) {
    super(index);
  }

  /**
   * Overloads, not overrides, the SpecimenMapper version; the argument type picks which one runs.
   */
  public UnalignedConsensusCoordinate toUnalignedConsensus(SampleMapper sm) { return sm.toUnalignedConsensus(this); }

  public UnalignedSampleCoordinate toUnalignedSample(SampleMapper sm) { return sm.toUnalignedSample(this); }

}
