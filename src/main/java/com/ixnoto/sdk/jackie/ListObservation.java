package com.ixnoto.sdk.jackie;

import java.util.ArrayList;
import java.util.List;

public class ListObservation<E extends DataItem> {

  private ListObserver<E> mListObserver;
  private Jackie mJackie;

  public ListObservation(ListObserver<E> listObserver, Jackie jackie) {
    mListObserver = listObserver;
    mJackie = jackie;
  }

  /**
   * Subscribes this observation to a specific list cursor id. You're observer will be notified from this point on as
   * {@param listObserver} when a similar {@param listcursorId} is being mutated via any method in {@link Jackie} except
   * for {@link Jackie#subscribe(ListObserver)} and {@link Jackie#unsubscribe(ListObserver)}.
   *
   * @param listCursorId A global unique id for the list
   */
  public void to(Object listCursorId) {
    // Null ids are ignored.
    if (listCursorId == null) {
      return;
    }

    // Only registers the observer: nothing is cached and no event is sent, even when the list is
    // already cached.
    mJackie.addListObserver(mListObserver, new ListCursor(listCursorId));
  }

  /**
   * Subscribes this observation to a specific list cursor id. The initial items should be a truth about the list that
   * is defined by the {@param listCursorId}. {@param initialItems} will be used to fill the cache.
   *
   * You're observer will be notified from this point on as {@param listObserver} when a similar {@param listCursorId}
   * is being mutated via any method in {@link Jackie} except for {@link Jackie#subscribe(ListObserver)} and
   * {@link Jackie#unsubscribe(ListObserver)}.
   *
   * @param listCursorId A global unique id for the list
   */
  public void to(Object listCursorId, List<E> initialItems) {
    if (listCursorId == null || initialItems == null) {
      return;
    }

    // The initial items replace any cached list for this id without passing through interceptors,
    // and other observers of the id are not notified.
    mJackie.cacheList(listCursorId, initialItems);
    boolean wasObserverAdded = mJackie.addListObserver(mListObserver, new ListCursor(listCursorId));

    if (wasObserverAdded) {
      // Every initial item is reported as inserted and none as removed. addListObserver also
      // returns true when the observer was already registered, so a repeated call notifies again.
      mListObserver.onNext(initialItems, initialItems, new ArrayList<E>());
    }
  }

  /**
   * Unsubscribes this observation from a specific list cursor id. The observer will from here on not receive any events
   * from an observable list cursor id.
   *
   * @param listCursorId A global unique id for the list
   */
  public void from(Object listCursorId) {
    if (listCursorId == null) {
      return;
    }

    boolean wasRemoved = mJackie.removeListObserver(mListObserver, new ListCursor(listCursorId));

    // onComplete(false) is sent only when the observer was registered.
    if (wasRemoved) {
      mListObserver.onComplete(false);
    }
  }
}
