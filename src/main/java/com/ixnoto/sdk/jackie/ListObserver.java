package com.ixnoto.sdk.jackie;

import java.util.List;

/**
 * Use an implementation of observer when you want to be notified of changes on a list of {@link DataItem}.
 *
 * @param <E> A implementation of {@link DataItem}
 */
public abstract class ListObserver<E extends DataItem> {

  /**
   * Notifies observers that the {@link DataItem} list has been update. Under the hood this is being used in the
   * conjunction with {@link Jackie#update(Object, List)} to notify any observers of this {@link DataItem} list.
   *
   * @param items          Items that are in the list after the DataItems have been update
   * @param insertedItems  Items that were originally not in the list but are now, which makes it incorrect to assume
   *                       they were last.
   * @param removedItems   Items that were removed from the list as a result of the update.
   */
  public void onNext(List<E> items, List<E> insertedItems, List<E> removedItems) {
  }

  /**
   * Notifies observers that the {@link DataItem} list has been appended to. This is more trusted then {@link
   * ListObserver#onNext(List, List, List)} because we know it was added last.
   *
   * @param items         Items that are in the list after the DataItems have been appended
   * @param appendedItems Items that were appended to the end of the list
   */
  public void onItemsAppended(List<E> items, List<E> appendedItems) {
  }

  /**
   * Notifies observers that the {@link DataItem} list has been inserted to. This is more trusted then {@link
   * ListObserver#onNext(List, List, List)} because we know it was added at a specific point.
   *
   * @param items         Items that are in the list after the items are inserted.
   * @param insertedItems Items that were inserted to list
   * @param index         Index that items were inserted at
   */
  public void onItemsInserted(List<E> items, List<E> insertedItems, int index) {
  }

  /**
   * Notifies observers that items have been removed from the {@link DataItem} list.
   *
   * @param items        List of DataItems that are part of the list after an event has occurred
   * @param removedItems Items that were removed from the list as a result of the removal.
   * @see Jackie#remove(Object, List)
   * @see Jackie#remove(DataItem)
   */
  public void onItemsRemoved(List<E> items, List<E> removedItems) {
  }

  /**
   * Signals that a list has been removed and there should be no further changes to a list. <b>No more events will be
   * received</b> for a particular observer unless re-observed via {@link Jackie#subscribe(ListObserver)}.
   *
   * @param wasDestroyed List was completely removed as a result of being destroyed. If false, then it is calling from
   *                     unsubscribing from the list.
   * @see Jackie#removeList(Object)
   */
  public void onComplete(boolean wasDestroyed) {
  }

}
