/*
 * Unaligned sample position that a SampleMapper maps to an aligned index, or -1 when out of range.
 */
package com.nortaro.seqshared.wbcompatibility.mapping;

public class UnalignedSampleCoordinate extends UnalignedCoordinate {

  public UnalignedSampleCoordinate(int index, int subIndex) {
    super(index, subIndex);
  }

  public AlignedSampleCoordinate toAlignedSample(SampleMapper sm) { return sm.toAlignedSample(this); }

}
