package com.nortaro.seqshared.wbcompatibility.mapping;

/***********************************************************************************************************************
 *
 * A position given by an index; the subclasses say which sequence it indexes.
 */
public class Coordinate {

  protected int index;

  public Coordinate(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  @Override
  public String toString() {
    return Integer.toString(index);
  }
}
