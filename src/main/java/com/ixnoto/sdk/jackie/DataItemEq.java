package com.ixnoto.sdk.jackie;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;

/**
 * Instances of this class are meant for internal use.
 *
 * DataItemEq is a wrapper class around different implementations of {@link DataItem} that has a overridden
 * equals/hashCode implementation based on the wrapped instances {@link DataItem#getId()}.
 */
@EqualsAndHashCode(exclude = "mDataItem")
public class DataItemEq {

  /**
   * The original {@link DataItem} that was wrapped.
   */
  private DataItem mDataItem;

  /**
   * The id retrieved by {@link DataItem#getId()} on the wrapped instance.
   */
  private Object mId;

  /**
   * The id is read once here, so a later change to the item's id does not change this wrapper's
   * equality or hash. Equality covers only the id, so wrappers around items of different classes
   * with the same id are equal. A null item throws NullPointerException.
   */
  public DataItemEq(DataItem dataItem) {
    mDataItem = dataItem;
    mId = mDataItem.getId();
  }

  /**
   * Wraps a instance of a {@link DataItem} in a DataItemEq instance.
   *
   * @param item Instance that implements {@link DataItem} to be wrapped.
   * @return DataItemEq instance
   */
  public static DataItemEq wrap(DataItem item) {
    return new DataItemEq(item);
  }

  /**
   * Wraps a list of {@link DataItem} in a list of DataItemEq.
   *
   * @param items Input list to be wrapped
   * @return List of DataItemEq instances
   */
  public static List<DataItemEq> wrap(List<DataItem> items) {
    // Order and duplicates of the input are kept; equal ids are not merged.
    List<DataItemEq> dataItemEqs = new ArrayList<>(items.size());

    for (DataItem dataItem : items) {
      dataItemEqs.add(wrap(dataItem));
    }

    return dataItemEqs;
  }

  /**
   * Unwraps a list of DataItemEq instances with the original instances contained within them.
   *
   * @param dataItemEqs DataItemEq instances to be un-wrapped
   * @return List of DataItem
   */
  public static List<DataItem> unwrap(List<DataItemEq> dataItemEqs) {
    List<DataItem> dataItems = new ArrayList<>(dataItemEqs.size());

    for (DataItemEq dataItemEq : dataItemEqs) {
      dataItems.add(unwrap(dataItemEq));
    }

    return dataItems;
  }

  /**
   * Unwraps a single DataItemEq instance with the original instance contained within them.
   *
   * @param dataItemEq DataItemEq to be un-wrapped
   * @return Original DataItem
   */
  public static DataItem unwrap(DataItemEq dataItemEq) {
    // Returns the very instance that was wrapped.
    return dataItemEq.mDataItem;
  }
}
