/*
 * Position on the unaligned reference, held as an index and sub-index, that a SpecimenMapper turns
 * into an aligned index.
 */
package com.nortaro.seqshared.wbcompatibility.mapping;

/***********************************************************************************************************************
 *
 * A coordinate that is in terms of the unaligned reference.
 */
public class UnalignedReferenceCoordinate extends UnalignedCoordinate {

  public UnalignedReferenceCoordinate(int index, int subIndex) {
    super(index, subIndex);
  }

  /**
   * Takes element 0 as the index and element 1 as the sub-index.
   */
  public UnalignedReferenceCoordinate(int[] semi) { super(semi); }

  public AlignedCoordinate toAligned(SpecimenMapper mapper) { return mapper.toAligned(this); }

}
