package com.ixnoto.sdk.jackie;

import java.util.ArrayList;
import java.util.List;

/**
 * All calculations for lists using hashcode and equality based off of provided {@link DataItem#getId()}.
 */
public class ListHelper {

  /**
   * Calculates the items inserted into and removed from the old list as diffs.
   */
  public static List<Diff> calculateDiffs(List<DataItem> oldItems, List<DataItem> newItems) {
    // Inserted items are added first, then removed ones.
    List<DataItem> insertedItems = calculateInsertedItems(oldItems, newItems);
    List<DataItem> removedItems = calculateRemovedItems(oldItems, newItems);

    List<Diff> diffs = new ArrayList<>(insertedItems.size() + removedItems.size());

    for (DataItem dataItem : insertedItems) {
      // Inserted items carry their index in the new list, and removed ones their index in the old
      // list. indexOf returns the first element equal by equals().
      int index = newItems.indexOf(dataItem);
      // Insertions are tagged APPENDED.
      diffs.add(new Diff(dataItem, Operation.List.APPENDED, index));
    }

    for (DataItem dataItem : removedItems) {
      int index = oldItems.indexOf(dataItem);
      diffs.add(new Diff(dataItem, Operation.List.REMOVED, index));
    }

    return diffs;
  }

  /**
   * Calculates the items of the new list whose ids are not in the old list.
   */
  public static <E extends DataItem> List<E> calculateInsertedItems(List<E> oldItems, List<E> newItems) {
    List<DataItemEq> newItemWrappers = DataItemEq.wrap((List<DataItem>) (List) newItems);
    List<DataItemEq> oldItemWrappers = DataItemEq.wrap((List<DataItem>) (List) oldItems);

    List<DataItemEq> insertedItems = new ArrayList<>(newItemWrappers);
    List<DataItemEq> removedItems = new ArrayList<>(oldItemWrappers);

    // Wrappers compare by id alone, ignoring class. Every new item whose id is in the old list is
    // dropped, while repeated new ids missing from the old list all stay. The result follows
    // new-list order.
    insertedItems.removeAll(oldItemWrappers);
    removedItems.removeAll(newItemWrappers);

    return (List<E>) (List) DataItemEq.unwrap(insertedItems);
  }

  /**
   * Calculates the items of the old list whose ids are not in the new list.
   */
  public static <E extends DataItem> List<E> calculateRemovedItems(List<E> oldItems, List<E> newItems) {
    List<DataItemEq> newItemWrappers = DataItemEq.wrap((List<DataItem>) (List) newItems);
    List<DataItemEq> oldItemWrappers = DataItemEq.wrap((List<DataItem>) (List) oldItems);

    List<DataItemEq> insertedItems = new ArrayList<>(newItemWrappers);
    List<DataItemEq> removedItems = new ArrayList<>(oldItemWrappers);

    insertedItems.removeAll(oldItemWrappers);
    removedItems.removeAll(newItemWrappers);

    // The result keeps old-list order; for example, old [1, 2, 3] and new [3, 4] give [1, 2].
    return (List<E>) (List) DataItemEq.unwrap(removedItems);
  }
}
