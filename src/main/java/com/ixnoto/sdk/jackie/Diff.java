package com.ixnoto.sdk.jackie;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Equality and hash use the operation, the index and the item's id, never the item instance.
 */
@EqualsAndHashCode(exclude = "dataItem")
public class Diff {

  @Getter
  private final DataItem dataItem;
  @Getter
  private final Operation.List operation;
  @Getter
  private final int index;

  /**
   * The id of the data item. This is similar to a foreign key to uniquely the identify the dataItem in the list.
   * Mainly used for equality and hashCode
   */
  private final Object dataItemId;

  public Diff(DataItem dataItem, Operation.List operation, int index) {
    this.dataItem = dataItem;
    this.operation = operation;
    this.index = index;
    // The id is captured once, at construction.
    this.dataItemId = dataItem.getId();
  }
}
