package com.ixnoto.sdk.jackie;

import java.util.Collections;

/**
 * A ItemObservation represents an observerable state from the perspective of a {@link Jackie} instance.
 *
 * @param <T> A subclass of {@link DataItem}
 */
public class ItemObservation<T extends DataItem> {

  private ItemObserver<T> mItemObserver;
  private Jackie mJackie;

  public ItemObservation(ItemObserver<T> itemObserver, Jackie jackie) {
    mItemObserver = itemObserver;
    mJackie = jackie;
  }

  /**
   * Subscribes this observation to a dataItem. From this point on if you attempt to {@link Jackie#update(DataItem)} or
   * {@link Jackie#remove(DataItem)} on a a similar item you will receive notification through this registered item
   * observer.
   *
   * Preferably, you should use this method rather than {@link ItemObservation#to(ItemCursor)} to subscribe, because
   * the item object passed in gets cached along with its cursor, and as a result is returned when a
   * {@link ItemObserver} is notified.
   *
   * @param item Instance of a data item that you want to observe
   */
  public void to(T item) {
    to(item, true);
  }

  /**
   * Subscribes this observation to a dataItem, optionally without notifying you. From this point on if you attempt to
   * {@link Jackie#update(DataItem)} or {@link Jackie#remove(DataItem)} on a a similar item you will receive
   * notification through this registered item observer.
   *
   * Preferably, you should use this method rather than {@link ItemObservation#to(ItemCursor)} to subscribe,
   * because the item object passed in gets cached along with its cursor, and as a result is returned when a {@link
   * ItemObserver} is notified.
   *
   * @param item       Instance of a data item that you want to observe
   * @param notifyNow  Boolean to determine if you want to be notified when you subscribe.
   */
  public void to(T item, boolean notifyNow) {
    // Null items are ignored without any callback.
    if (item == null) {
      return;
    }

    ItemCursor cursor = new ItemCursor(item);
    // The cursor carries the runtime class, so a hit has the same class as item.
    T cachedItem = (T) mJackie.getItem(cursor);

    // An instance that is already cached wins: the passed item is not stored, and the observer
    // receives the cached version.
    if (cachedItem == null) {
      mJackie.cacheItem(item);
    } else {
      item = cachedItem;
    }

    // addItemObserver also returns true when the observer was already registered, so calling this
    // again with notifyNow sends SUBSCRIBED again.
    boolean wasObserverAdded = mJackie.addItemObserver(mItemObserver, cursor);

    if (wasObserverAdded && notifyNow) {
      mJackie.dispatchItemEvent(Collections.singletonList(mItemObserver), item, Operation.Item.SUBSCRIBED);
    }
  }

  /**
   * Same as {@link ItemObservation#to(DataItem)} except it involves you passing in a cursor.
   *
   * @param cursor Cursor for a data item you are trying to observe.
   * @see ItemCursor
   */
  public void to(ItemCursor cursor) {
    // Nothing is cached here, so an observer can be registered for an item that is not in the
    // cache.
    T dataItem = (T) mJackie.getItem(cursor);
    boolean wasObserverAdded = mJackie.addItemObserver(mItemObserver, cursor);

    // With no cached item there is nothing to pass to onNext, so registration happens silently.
    if (wasObserverAdded && dataItem != null) {
      mJackie.dispatchItemEvent(Collections.singletonList(mItemObserver), dataItem, Operation.Item.SUBSCRIBED);
    }
  }

  /**
   * Removes this observer from being notified when the particular dataItem changes.
   *
   * @param dataItem Instance of data item that you want to remove from notifying you of updates.
   */
  public void from(T dataItem) {
    if (dataItem == null) {
      return;
    }

    // The UNSUBSCRIBED event reaches onComplete(false); the dispatch does not read the item passed
    // here.
    boolean wasRemoved = mJackie.removeItemObserver(mItemObserver, new ItemCursor(dataItem));

    if (wasRemoved) {
      mJackie.dispatchItemEvent(Collections.singletonList(mItemObserver), dataItem, Operation.Item.UNSUBSCRIBED);
    }
  }

  /**
   * Same as {@link ItemObservation#from(DataItem)} except it involves you passing in a cursor.
   *
   * @param cursor Cursor for a data item you that is no longer being observed
   * @see ItemCursor
   */
  public void from(ItemCursor cursor) {
    T dataItem = (T) mJackie.getItem(cursor);
    // The item is looked up before removal. If it is not cached, the observer is still removed but
    // gets no onComplete call.
    boolean wasObserverRemoved = mJackie.removeItemObserver(mItemObserver, cursor);

    if (wasObserverRemoved && dataItem != null) {
      mJackie.dispatchItemEvent(
          Collections.singletonList(mItemObserver),
          dataItem,
          Operation.Item.UNSUBSCRIBED
      );
    }
  }
}
