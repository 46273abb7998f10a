package com.ixnoto.sdk.jackie;

/**
 * Use an implementation of observer when you want to be notified of changes on a single {@link DataItem}. When the
 * state has changed you will receive an update through {@link ItemObserver#onNext(DataItem)} or if the observer has
 * been unsubscribed from a particular DataItem you will receive an update through {@link
 * ItemObserver#onComplete(boolean)}.
 *
 * @param <T> A subclass of {@link DataItem}
 * @see ItemObservation
 */
public abstract class ItemObserver<T extends DataItem> {

  /**
   * Notifies observers that a {@link DataItem} has changes state. Under the hood this is being used in
   * conjunction with {@link Jackie#update(DataItem)} to notify any observers of this {@link DataItem}.
   *
   * @param dataItem DataItem that has changed states
   */
  public void onNext(T dataItem) {
  }

  /**
   * Notifies observers that a {@link DataItem} has been removed. Under the hood this is being used in conjunction with
   * {@link Jackie#remove(DataItem)} to notify any observers of this {@link DataItem}.
   *
   * @param wasDestroyed From calling {@link ItemObservation#from(DataItem)} this will be false otherwise it will be
   *                     true when its from {@link Jackie#remove(DataItem)}.
   */
  public void onComplete(boolean wasDestroyed) {
  }
}
