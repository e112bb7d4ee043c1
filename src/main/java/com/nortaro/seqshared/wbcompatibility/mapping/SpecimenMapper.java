package com.nortaro.seqshared.wbcompatibility.mapping;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;

/***********************************************************************************************************************
 *
 * The purpose of this class is to provide a translation between the cooridinates that are used by the white box
 * and the coordinates that are actually used internally by Avocado.
 */
public class SpecimenMapper {

  private AlignedSequence alignedRef;
  private AlignedSequence alignedCons;

  /**
   * Argument order is consensus first, then reference.
   */
  public SpecimenMapper(AlignedSequence alignedCons, AlignedSequence alignedRef) {
    this.alignedCons = alignedCons;
    this.alignedRef = alignedRef;
  }

  // toXXXX: converts from an external coordinate to an internal avocado aligned coordinate
  public AlignedCoordinate toAligned(UnalignedConsensusCoordinate ucc) {
    // toNormal turns the index and sub index pair back into one aligned index.
    return new AlignedCoordinate(alignedCons.toNormal(ucc.getIndex(), ucc.getSubIndex()));
  }

  public AlignedCoordinate toAligned(UnalignedReferenceCoordinate urc) { return new AlignedCoordinate(alignedRef.toNormal(urc.getIndex(), urc.getSubIndex())); }

  // toUnaxxxx: converts from an avocado aligned coordnate to an external unaligned coordinate
  public UnalignedReferenceCoordinate toUnalignedReference(AlignedCoordinate ac) {
    int[] semi = new int[2];
    // toSemicolon writes the index to semi[0] and the sub index to semi[1], which is how the
    // constructor reads them.
    alignedRef.toSemicolon(ac.getIndex(), semi);
    return new UnalignedReferenceCoordinate(semi);
  }

  public UnalignedConsensusCoordinate toUnalignedConsensus(AlignedCoordinate ac) {
    int[] semi = new int[2];
    alignedCons.toSemicolon(ac.getIndex(), semi);
    return new UnalignedConsensusCoordinate(semi);
  }
}
