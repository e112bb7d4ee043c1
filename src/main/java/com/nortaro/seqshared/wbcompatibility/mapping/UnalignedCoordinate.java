package com.nortaro.seqshared.wbcompatibility.mapping;

/***********************************************************************************************************************
 *
 * An unaligned coordinate combines the index that is used for a coordinate along with a sub index.
 */
public class UnalignedCoordinate extends Coordinate {

  protected int subIndex;

  public UnalignedCoordinate(int index, int subindex) {
    super(index);
    subIndex = subindex;
  }

  /**
   * semi needs at least two elements, with the index at 0 and the sub index at 1.
   */
  public UnalignedCoordinate(int[] semi) {
    super(semi[0]);
    subIndex = semi[1];
  }

  public int getSubIndex() {
    return subIndex;
  }


  @Override
  public String toString() {
    // Appends "; " and the sub index to Coordinate's text, matching the pair toSemicolon gives.
    return super.toString() + "; " + Integer.toString(subIndex);
  }
}
