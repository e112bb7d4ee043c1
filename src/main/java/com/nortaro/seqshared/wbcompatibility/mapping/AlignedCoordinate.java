package com.nortaro.seqshared.wbcompatibility.mapping;

/***********************************************************************************************************************
 *
 * Internal coordinate which is an index into the user's aligned data.
 */

public class AlignedCoordinate extends Coordinate {

  /**
   * Holds the index as given; no range check is made here.
   */
  public AlignedCoordinate(int index) {
    super(index);
  }

  @Override
  public int getIndex() {
    return index;
  }

  // toXXXX: convert from an aligned coordinate
  public UnalignedConsensusCoordinate toUnalignedConsensus(SpecimenMapper mapper) { return mapper.toUnalignedConsensus(this); }

  /**
   * Uses the specimen's reference alignment, while the overload above uses its consensus
   * alignment.
   */
  public UnalignedReferenceCoordinate toUnalignedReference(SpecimenMapper mapper) { return mapper.toUnalignedReference(this); }
}
